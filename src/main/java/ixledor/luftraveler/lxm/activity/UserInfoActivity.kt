/*
 * Shows the user's avatar and nickname loaded from the server, opens a screen to change the name,
 * and replaces the avatar. Tapping the avatar opens the picker through Picture.goImgToHeaderLogo
 * if storage and camera permissions are held, and otherwise asks for them. The picked image
 * returns in onActivityResult, is compressed with Luban and uploaded with upFile. The returned URL
 * is then saved with byUserIcon, shown, and broadcast as "BY_USER_IMG". The callbacks in initData,
 * onActivityResult and onShopInfoModel all rely on the views bound in initView.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.util.Picture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.luck.picture.lib.PictureSelector
import com.drarelix.commontres.model.UserModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.util.loadImage
import com.drarelix.commontres.util.loadUserIcon

import io.reactivex.functions.Consumer

import java.io.File
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@BindEventBus
class UserInfoActivity : BaseActivity(){
    /**
     * Being lateinit, reading this before initView binds it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mByUserTv :TextView
    /**
     * Nullable, but the network callbacks dereference it with !!, so they need initView to have
     * run.
     */
    private var mUserLogo: ImageView? = null

    override fun layoutId(): Int {
        return R.layout.activity_userinfo
    }

    override fun initData() {
        NetManger.mService.getUserInfo()
            .compose(RxSchedulers.ioToMain<UserModel>())
            .subscribe(Consumer { userModel ->
                mUserLogo!!.loadUserIcon(userModel.data.headPic)
                // An empty nickname shows the default_usr_name string instead.
                if (userModel.data.nickname.isNotEmpty()){
                    mByUserTv.text = userModel.data.nickname
                }else{
                    mByUserTv.text = this.getString(R.string.default_usr_name)
                }
            }, Consumer {})
    }
    override fun initView() {
        setBar(bindId(R.id.title), "个人信息", bindId(R.id.back), true )
        mUserLogo = bindId(R.id.userLogo)
        mByUserTv = bindId(R.id.by_user_name)
        // The new name does not come back as an activity result. It arrives as a "BY_USER_NAME"
        // bus event in onShopInfoModel.
        bindId<RelativeLayout>(R.id.rlChangeName).setOnClickListener { startActivity(Intent(this@UserInfoActivity, ChangeNameActivity::class.java)) }
        mUserLogo?.setOnClickListener{
            //检查应用权限
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                // All three permissions must be held. If any one is missing, checkPermission asks
                // for all three again.
                Picture.goImgToHeaderLogo(this)
            } else {
                checkPermission()
            }
        }

    }
    /**
     * 检查用户权限
     */
    private fun checkPermission(){
        val params = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Uses request code 0 and a prompt built from the app name.
        EasyPermissions.requestPermissions(this, resources.getString(R.string.app_name) + "应用需要以下权限，请允许",0 ,*params)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Ignores cancelled results and results for any other request code.
        if (resultCode == Activity.RESULT_OK && requestCode == Picture.PictureSelector_HAADER) {
            val medias =  PictureSelector.obtainMultipleResult(data)

            try{
                // Only the first selected item, medias[0], is compressed. Files at or under 100 KB
                // are not shrunk.
                Luban.with(this@UserInfoActivity)
                    .load(medias[0].realPath)
                    .ignoreBy(100)
                    .setTargetDir(Utils.getPath())
                    .filter { path ->
                        !(TextUtils.isEmpty(path) || path.lowercase(Locale.ROOT).endsWith(".gif"))
                    }
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            // Every exit path below (server error, failed request or compression
                            // error) calls hideLoading to match this.
                            showLoading()
                        }
                        override fun onSuccess(file: File) {
                            val mediaType = MediaType.parse("multipart/form-data")
                            // Sends the compressed file as the multipart part "file", keeping the
                            // file's own name.
                            val mediaFile = MultipartBody.Part.createFormData("file", File(file.path).name, RequestBody.create(mediaType, File(file.path)))
                            NetManger.mService
                                .upFile(mediaFile)
                                .compose(RxSchedulers.ioToMain())
                                .subscribe(Consumer {
                                    // Chained inside the upload's success callback, so the avatar
                                    // is only updated with a URL the upload returned.
                                    NetManger.mService
                                        .byUserIcon(it.data.url)
                                        .compose(RxSchedulers.ioToMain())
                                        .subscribe(Consumer { userModel ->
                                            if (userModel.code == 200){
                                                hideLoading()
                                                mUserLogo!!.loadImage(this@UserInfoActivity, userModel.data.headPic)
                                                // Lets other subscribers of the bus pick up the new
                                                // avatar URL.
                                                SendBus.sendBus("BY_USER_IMG", userModel.data.headPic)
                                                AppShowToast(getString(R.string.change_img))
                                            }else{
                                                hideLoading()
                                                AppShowToast(userModel.msg)
                                            }
                                        }, Consumer {
                                            hideLoading()
                                            val  message = it.message
                                            // A throwable with no message hides the loading state
                                            // without showing a toast.
                                            if (message != null) {
                                                AppShowToast(message)
                                            }
                                        })
                                }, Consumer {
                                    val  message = it.message
                                    if (message != null) {
                                        AppShowToast(message)
                                    }
                                    hideLoading()
                                })
                        }
                        override fun onError(e: Throwable) {
                            hideLoading()
                            val  message = e.message
                            if (message != null) {
                                AppShowToast(message)
                            }
                        }
                    }).launch()
            }catch (e:Exception){
                // If setting up or launching the compression throws, for example when medias is
                // empty and index 0 fails, the error is only logged.
                Logger.d(e.message)
                // Each picked item's local path is then loaded into the avatar without uploading.
                // With three items the last one stays visible, and with none nothing changes.
                for (media in medias) {
                    mUserLogo!!.loadImage(this, media.path)
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShopInfoModel(mSendBusManger: SendBusManger) {
        // Every other event type is ignored. The payload is cast to String, so a different payload
        // type for this event would throw ClassCastException.
        if (mSendBusManger.type == "BY_USER_NAME"){
            mByUserTv.text = mSendBusManger.t as String
        }
    }
}
