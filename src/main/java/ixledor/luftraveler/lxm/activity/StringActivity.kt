/*
 * Settings screen where each row opens another screen or a dialog. The rows lead to password, user
 * info, account closing, cache clearing and logout. Two rows open WebActivity with WEB_JUMP_TYPE 2
 * (tvUser) or 1 (tvYinsi). Only the tvNum and logout rows report a UmClick event, with ids 27 and
 * 26.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.CleanMDialog
import ixledor.luftraveler.lxm.dialog.LogOutDialog

import android.content.Intent
import android.widget.TextView

import com.drarelix.commontres.util.UmClick

class StringActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_seting

    override fun initView() {
        setBar(findViewById<TextView>(R.id.title), "设置", null, false)

        bindId<TextView>(R.id.tvNum).setOnClickListener {
            // The event is recorded before SetPwdActivity starts, so every tap is counted.
            UmClick.onEvent(this, 27)
            startActivity(Intent(this, SetPwdActivity::class.java))
        }

        bindId<TextView>(R.id.tvUserInfo).setOnClickListener {
            startActivity(Intent(this, UserInfoActivity::class.java))
        }

        bindId<TextView>(R.id.tvClean).setOnClickListener {
            CleanMDialog(this).show()
        }

        bindId<TextView>(R.id.logout).setOnClickListener {
            // Here the event is sent after the dialog is shown, so it counts taps on logout, not
            // confirmed logouts.
            LogOutDialog(this).show()
            UmClick.onEvent(this@StringActivity, 26)
        }

        bindId<TextView>(R.id.tvUser).setOnClickListener {
            // This row and the next open the same WebActivity; only the WEB_JUMP_TYPE value
            // chooses which page it shows.
            startActivity(Intent().apply {
                putExtra("WEB_JUMP_TYPE", 2)
                setClass(this@StringActivity, WebActivity::class.java)
            })
        }

        bindId<TextView>(R.id.tvYinsi).setOnClickListener {
            startActivity(Intent().apply {
                putExtra("WEB_JUMP_TYPE", 1)
                setClass(this@StringActivity, WebActivity::class.java)
            })
        }

        bindId<TextView>(R.id.tvPhone).setOnClickListener {
            startActivity(Intent(this, CloseAccountActivity::class.java))
        }
    }

    override fun initData() {

    }
}
