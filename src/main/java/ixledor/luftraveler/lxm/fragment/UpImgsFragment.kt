/*
 * Lets the user pick images, compresses them with Luban, uploads each one and reports the
 * resulting URLs to the host activity over the event bus. onAttach sets the image cap from the
 * host activity's class and builds the adapter, which initView then attaches to a three-column
 * grid. An adapter event on the bus opens the picker once storage and camera permissions are
 * granted. The picker result replaces mList, refreshes the adapter and starts compression, and
 * each compressed file is uploaded. Upload replies count successes in mCurrSize and collect URLs
 * in mSendListImg, which is how the fragment decides what to send and when.
 */
package ixledor.luftraveler.lxm.fragment

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.activity.FeedBackActivity
import ixledor.luftraveler.lxm.activity.PushArticleActivity
import ixledor.luftraveler.lxm.adapter.ShowImgAdapter
import ixledor.luftraveler.lxm.base.BaseFragment
import ixledor.luftraveler.lxm.util.Picture
import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.Utils
import com.drarelix.commontres.model.FileModel
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@BindEventBus
class UpImgsFragment : BaseFragment() {
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Created in onAttach, so it already exists when initView assigns it to the grid.
     */
    private lateinit var mShowImgAdapter: ShowImgAdapter

    /**
     * Shared with the adapter and passed to the picker so earlier choices show as selected; it is
     * replaced on each picker result.
     */
    private var mList: MutableList<LocalMedia> = ArrayList()

    /**
     * Caps both picker selection and adapter size: 1 when hosted by FeedBackActivity, otherwise 9.
     */
    private var mMaxNum = 9

    /**
     * Host activity class, which decides the image cap and how upload results are sent.
     */
    private var mActivity: Class<*>? = null

    //将单张图片添加到list
    internal var mSendListImg: MutableList<String> = ArrayList()

    //记录上传成功图片的个数
    internal var mCurrSize = 0

    override fun initView() {
        checkPermission()

        // The cast throws if the layout has no rvImgFragment view.
        mRecyclerView = view?.findViewById<RecyclerView>(R.id.rvImgFragment) as RecyclerView
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.adapter = mShowImgAdapter
    }

    /**
     * 需要申请的权限：读写存储与相机
     */
    private val perms: Array<String>
        get() {
            return arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }

    private fun checkPermission() {
        EasyPermissions.requestPermissions(
            this, resources.getString(R.string.app_name) + "应用需要以下权限，请允许",
            0, *perms
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as AppCompatActivity
        mActivity = activity.javaClass
        if (mActivity == FeedBackActivity::class.java) {
            mMaxNum = 1
        }
        mShowImgAdapter = ShowImgAdapter(context, mMaxNum)
        mShowImgAdapter.setListData(mList)
    }

    //监听adapter跳转过来的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        // Only ADAPTER_TO_IMG events open the picker; if the fragment is detached, context is null
        // and the event is dropped.
        if (mSendBusManger.type == "ADAPTER_TO_IMG") {
            val ctx = context ?: return
            if (EasyPermissions.hasPermissions(
                    ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            ) {
                Picture.goImgToMultipleImgs(this, mMaxNum, mList)
            } else {
                checkPermission()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful return from the multiple-image picker request.
        if (resultCode == RESULT_OK && requestCode == Picture.PictureSelector_MULTIPLE) {
            mList = PictureSelector.obtainMultipleResult(data)
            mShowImgAdapter.setListData(mList)
            zip(mList)
        }
    }

    /**
     * 鲁班压缩图片
     */

    private fun zip(mList: List<LocalMedia>) {
        // Both counters are reset before any upload of the new batch starts, because the upload
        // callbacks compare against them.
        runBlocking {
            mSendListImg.clear()
            mCurrSize = 0
            for (media in mList) {

                // Files under 100 KB are not compressed. The filter keeps empty paths and GIFs out
                // of compression.
                Luban.with(context).load(media.realPath)
                    .ignoreBy(100)
                    .setTargetDir(Utils.getPath())
                    .filter { path -> !TextUtils.isEmpty(path) && !path.lowercase(Locale.ROOT).endsWith(".gif") }
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            // Runs for each file, so the loading view is shown once per image.
                            showLoading()

                        }

                        // Passes the batch size so the upload callback can tell when the last
                        // upload has succeeded.
                        override fun onSuccess(file: File) {
                            //成功后，上传
                            upImg2QiNiu(file.path, mList.size)

                        }

                        // Hides the loading view and shows a toast; nothing is uploaded for this
                        // file.
                        override fun onError(e: Throwable) {
                            hideLoading()
                            AppShowToast("图片压缩失败!")

                        }

                    }).launch()
            }
        }

    }

    // 上传七牛云
    internal fun upImg2QiNiu(mFile: String, mSize: Int) {
        val type: MediaType? = MediaType.parse("multipart/form-data")
        val part = MultipartBody.Part.createFormData(
            "file",
            File(mFile).name,
            RequestBody.create(type, File(mFile))
        )

        // The upload runs on the IO thread, and its result is handled on the main thread.
        NetManger.mService.upFile(part).compose(RxSchedulers.ioToMain())
            .subscribe({ model: FileModel ->
                if (model.code == 200) {
                    // Only replies with code 200 count toward the batch.
                    mCurrSize++
                    //发表意见
                    if (mActivity == FeedBackActivity::class.java) {
                        // For feedback, each URL is sent on its own as soon as it arrives.
                        SendBus.sendBus("FEED_IMG", model.data.url)
                        hideLoading()
                    }

                    mSendListImg.add(model.data.url)
                    //发表文章
                    if (mSize == mCurrSize && mActivity == PushArticleActivity::class.java) {
                        SendBus.sendBus("FEED_IMG", mSendListImg)
                        hideLoading()
                    }
                } else {
                    // A non-200 reply shows the server message and hides the loading view; the
                    // count is not increased.
                    AppShowToast(model.msg)
                    hideLoading()
                }
            }) { e: Throwable ->
                e.message?.let { AppShowToast(it) }
                Logger.d(e.message)
                hideLoading()
            }
    }

    /**
     * Intentionally empty; the work starts from events and picker results, not from lazy loading.
     */
    override fun lazyLoad() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_up_imgs
    }

}
