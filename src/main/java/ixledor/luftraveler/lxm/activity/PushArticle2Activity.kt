/*
 * Lets the user edit an existing article: it loads the article by id, fills the title, content and
 * image grid, and on submit sends the edited article back under the same id. Images arrive from
 * the server as one comma-separated URL string and from the picker as local files. On submit,
 * remote URLs are kept as they are, while local files are compressed and uploaded one by one. The
 * article is sent only once every URL is collected. zip and upImg2QiNiu share mSendListImg and
 * mCurrSize, which zip resets at each submit.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.adapter.ShowImgAdapter
import ixledor.luftraveler.lxm.base.BaseActivity
import ixledor.luftraveler.lxm.util.Picture
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.drarelix.commontres.model.UpWenZhangModel
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppHelper
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.BindEventBus
import com.drarelix.commontres.util.SendBusManger
import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.Utils
import io.reactivex.functions.Consumer
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@BindEventBus
class PushArticle2Activity : BaseActivity() {
    private lateinit var mRecyclerView: RecyclerView
    lateinit var mEdTitle: EditText
    lateinit var mEdContent: EditText

    /**
     * Built on first use with the same limit of 9 that onEventBus passes to the picker.
     */
    private val mShowImgAdapter: ShowImgAdapter by lazy { ShowImgAdapter(this, 9) }
    /**
     * Holds both remote images (paths starting with http) and picked local files; onActivityResult
     * replaces it whole.
     */
    private var mList: MutableList<LocalMedia> = ArrayList()

    override fun layoutId(): Int = R.layout.activity_article2

    /**
     * Falls back to "0" when the "id" extra is missing or not a String; initData and both submit
     * paths need it to parse as an Int or to be sent as is.
     */
    val id: String by lazy {
        val extra = intent?.extras?.get("id")
        if (extra is String) {
            extra
        } else {
            "0"
        }
    }

    override fun initData() {
        showLoading()
        // Loading stays shown until either callback hides it.
        NetManger.mService.getWen(id.toInt())
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                hideLoading()
                mEdTitle.setText(it.data.title)
                mEdContent.setText(it.data.content)
                mImgs = it.data.image
                // Each comma-separated URL becomes a LocalMedia whose path starts with http, which
                // is how zip later tells it apart from a picked file; e.g. "u1,u2" gives two grid
                // items.
                it.data.image.split(",").forEach {
                    mList.add(LocalMedia(it, 0, false, 0, 0, 0))
                }
                mShowImgAdapter.setListData(mList)
            }, Consumer {
                hideLoading()
                it.message?.AppShowToast()
            })
    }

    override fun initView() {
        setBar(bindId(R.id.title), "编辑文章", bindId(R.id.back), true)

        mEdTitle = bindId(R.id.mEdTitle)
        mEdContent = bindId(R.id.mEdContent)

        mRecyclerView = bindId(R.id.rvImgFragment)
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.adapter = mShowImgAdapter

        AppHelper.setEmiliFilter(mEdContent)
        AppHelper.setEmiliFilter(mEdTitle)

        // Checks run in order title, content, images, and the first empty one stops the submit
        // with its own toast.
        bindId<TextView>(R.id.sub).setOnClickListener {
            UmClick.onEvent(this, 25)
            if (mEdTitle.text.toString().isEmpty()) {
                "请填写标题".AppShowToast()
                return@setOnClickListener
            }
            if (mEdContent.text.toString().isEmpty()) {
                "请填写内容".AppShowToast()
                return@setOnClickListener
            }
            if (mList.isEmpty()) {
                "请上传图片".AppShowToast()
                return@setOnClickListener
            }
            zip(mList)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(mSendBusManger: SendBusManger) {
        when (mSendBusManger.type) {
            "ADAPTER_TO_IMG" -> {
                // Passes the current list, so the picker can start from what is already shown.
                Picture.goImgToMultipleImgs(this, 9, mList)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == RESULT_OK && requestCode == Picture.PictureSelector_MULTIPLE -> {

                //返回选中的图片
                mList = PictureSelector.obtainMultipleResult(data)
                // Remote images that were not picked again drop out of the grid here.
                mShowImgAdapter.setListData(mList)
            }
        }
    }

    /**
     * Last joined URL string: set from the server in initData, cleared by zip, rebuilt before each
     * send.
     */
    var mImgs: String? = null
    /**
     * URLs collected for the next send. Remote ones are added as zip walks the list and uploaded
     * ones as each upload returns, so the joined order can differ from the grid order.
     */
    var mSendListImg = mutableListOf<String>()
    /**
     * Count of successful uploads in this submit, compared against mSize in upImg2QiNiu.
     */
    var mCurrSize = 0
    private fun zip(mList: MutableList<LocalMedia>) {
        runBlocking {
            // Reset first so URLs and counts from an earlier, failed submit do not leak into this
            // one.
            mSendListImg.clear()
            mCurrSize = 0
            mImgs = null
            mList.forEach { data ->
                if (data.path.startsWith("http", true)) {
                    mSendListImg.add(data.path)
                    // True only when every item is remote, e.g. 2 of 2 URLs; then nothing is
                    // uploaded and the article is sent straight away from here.
                    if (mList.size == mSendListImg.size) {
                        mImgs = joinWithCommas(mSendListImg)
                        val mWenZhangModel = UpWenZhangModel(
                            mEdTitle.text.toString(), id, mImgs, mEdContent.text.toString()
                        )
                        NetManger.mService.addArticle(mWenZhangModel)
                            .compose(RxSchedulers.ioToMain())
                            .subscribe(Consumer {
                                hideLoading()
                                if (it.code == 200) {
                                    this@PushArticle2Activity.finish()
                                } else {
                                    it.msg.AppShowToast()
                                }
                            }, Consumer {
                                hideLoading()
                                it.message?.AppShowToast()
                            })
                    }
                    return@forEach
                }
                // Each local file gets its own compression job. ignoreBy(100) leaves files under
                // Luban's 100 KB threshold uncompressed, and the filter keeps empty paths and GIFs
                // out of compression.
                Luban.with(this@PushArticle2Activity)
                    .load(data.realPath)
                    .ignoreBy(100)
                    .setTargetDir(Utils.getPath())
                    .filter { path ->
                        !TextUtils.isEmpty(path) && !path.lowercase().endsWith(".gif")
                    }
                    .setCompressListener(object : OnCompressListener {

                        override fun onStart() {
                            showLoading()
                        }

                        override fun onSuccess(file: File) {
                            // mSize is the count of local images, whatever has been uploaded by
                            // the time this compression finishes. For example, with 3 images, 1 of
                            // them remote, every success passes 2.
                            upImg2QiNiu(file.path, mList.count { !it.path.startsWith("http", true) })
                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                            e.message?.AppShowToast()
                        }
                    }).launch()
            }
        }
    }

    /**
     * Uploads one file as a multipart part named "file" under its own file name, then adds the
     * returned URL to the shared list. For example, with 3 images of which 1 is remote, zip adds
     * the remote URL, and its size of 1 never equals 3, so nothing is sent there. Each of the 2
     * uploads then passes mSize 2, and after the second, mCurrSize reaches 2, so all 3 URLs are
     * joined and sent.
     */
    fun upImg2QiNiu(mFile: String, mSize: Int) {
        val type = MediaType.parse("multipart/form-data")
        val file = File(mFile)
        val requestBody = RequestBody.create(type, file)
        val part: MultipartBody.Part =
            MultipartBody.Part.createFormData(
                "file",
                File(mFile).name, requestBody
            )
        NetManger.mService.upFile(
            part
        ).compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.code == 200) {
                    // Only successful uploads count, so one failed upload keeps mCurrSize below
                    // mSize and the article is not sent.
                    mCurrSize++
                    mSendListImg.add(it.data.url)
                    if (mSize == mCurrSize) {
                        mImgs = joinWithCommas(mSendListImg)
                        val mWenZhangModel = UpWenZhangModel(
                            mEdTitle.text.toString(), id, mImgs, mEdContent.text.toString()
                        )
                        NetManger.mService.addArticle(mWenZhangModel)
                            .compose(RxSchedulers.ioToMain())
                            .subscribe(Consumer {
                                hideLoading()
                                if (it.code == 200) {
                                    this@PushArticle2Activity.finish()
                                } else {
                                    it.msg.AppShowToast()
                                }
                            }, Consumer {
                                hideLoading()
                                it.message?.AppShowToast()
                            })
                    }
                } else {
                    it.msg.AppShowToast()
                    hideLoading()
                }
            }, Consumer {
                it.message?.AppShowToast()
                hideLoading()
            })
    }

    /**
     * 将字符串数组转换成一个字符串
     *
     * @param mDataString 字符串列表
     * @return 以逗号分隔的字符串
     */
    private fun joinWithCommas(mDataString: List<String>): String {
        // A comma goes before every item except the first, e.g. ["a","b","c"] gives "a,b,c"; an
        // empty list gives "".
        val stringBuilder = StringBuilder()
        for (i in mDataString.indices) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(",")
            }
            stringBuilder.append(mDataString[i])
        }
        return stringBuilder.toString()
    }
}
