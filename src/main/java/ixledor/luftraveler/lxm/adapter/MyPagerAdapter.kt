package ixledor.luftraveler.lxm.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per fragment, in list order. The single-argument FragmentPagerAdapter constructor keeps
 * setUserVisibleHint calls, which BaseFragment's lazy load waits for.
 */
@Suppress("DEPRECATION")
class MyPagerAdapter(fm: FragmentManager?, private val mFragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm!!) {

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size
}
