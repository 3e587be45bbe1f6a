/*
 * Launch screen that asks for consent once and then counts down to MainActivity. If
 * AppHelper.getIsShowDialog is false, a non-cancelable CompAppDialog is shown; otherwise
 * landActivity starts the countdown at once. Accepting stores "IS_SHOW_CMMP_DIALOG" as true and
 * then starts the countdown. Exiting kills the process, and the two link buttons open WebActivity
 * with WEB_JUMP_TYPE 2 or 1.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.dialog.CompAppDialog

import android.content.Intent

import com.luck.picture.lib.tools.SPUtils
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.view.JumpView

import kotlin.system.exitProcess

class SplashActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_splash

    private lateinit var mJumpView: JumpView

    private val mDialog: CompAppDialog by lazy {
        val dialog = CompAppDialog(this)
        // Not cancelable, so back or an outside tap cannot close it; the user must choose exit or
        // accept.
        dialog.setCancelable(false)

        dialog
    }

    override fun initView() {
        mJumpView = bindId(R.id.jumpView)

        if (!AppHelper.getIsShowDialog) {
            mDialog.show()

        } else {
            landActivity()
        }

        // The listener is attached after show(), but clicks can only arrive later, so no click is
        // missed.
        mDialog.setOnClickInterface(object : CompAppDialog.IOnClickInterface {
            override fun onExitClick() {
                mDialog.dismiss()
                // exitProcess ends the whole app process, not just this screen.
                exitProcess(0)
            }

            override fun onComeClick() {
                SPUtils.getInstance().put("IS_SHOW_CMMP_DIALOG", true)

                mDialog.dismiss()
                landActivity()
            }

            override fun onUserClick() {
                startActivity(Intent().apply {
                    putExtra("WEB_JUMP_TYPE", 2)
                    setClass(this@SplashActivity, WebActivity::class.java)
                })
            }

            override fun onYinSiClick() {
                startActivity(Intent().apply {
                    putExtra("WEB_JUMP_TYPE", 1)
                    setClass(this@SplashActivity, WebActivity::class.java)
                })
            }
        })
    }

    private fun landActivity() {
        mJumpView.startCountDown()
        mJumpView.setAddCountDownListener(object : JumpView.OnCountDownFinishListener {
            override fun countDownFinished() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                // Finishing the splash keeps back from MainActivity from returning here.
                finish()
            }
        })
    }

    override fun initData() {

    }
}
