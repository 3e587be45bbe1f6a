/*
 * Immediately starts SplashActivity and finishes itself, using layout id 0.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.base.BaseActivity

import android.content.Intent

class SplashActivity1 : BaseActivity() {
    override fun layoutId(): Int = 0

    override fun initView() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    override fun initData() {

    }
}
