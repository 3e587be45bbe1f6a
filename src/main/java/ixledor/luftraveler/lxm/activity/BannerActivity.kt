/*
 * Shows a download page in an embedded web view and lets the user save a bundled image to the
 * photo gallery. A popup from the top-right button starts the save. The save runs only after both
 * storage permissions are granted. saveBitmap2Album writes the bitmap as a PNG under DCIM/Camera.
 * When the write succeeds it calls insertImage, which registers the file with MediaStore and
 * broadcasts a media scan so galleries pick it up.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.just.library.AgentWeb
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.asDrawable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import pub.devrel.easypermissions.EasyPermissions

class BannerActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_banner
    }

    override fun initData() {
        val linearLayout = bindId<LinearLayout>(R.id.web)

        // Attaches the web view inside the layout's LinearLayout, filling it, with the default
        // progress indicator, and loads the fixed page address.
        AgentWeb.with(this)
            .setAgentWebParent(linearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .defaultProgressBarColor()
            .createAgentWeb()
            .ready()
            .go("http://downloads.example/download.png")
    }

    override fun initView() {
        bindId<TextView>(R.id.title).text = "飞包下载"
        bindId<ImageView>(R.id.back).setOnClickListener { finish() }
        val tight = bindId<ImageView>(R.id.tight)
        // Each tap inflates and shows a new 300 by 250 pixel popup, anchored below the button.
        tight.setOnClickListener { v ->


            val pupView: View = LayoutInflater.from(this).inflate(R.layout.pop_vip2, null)
            //创建PopupWindow对象
            val popupWindow = PopupWindow(pupView, 300, 250, true)
            //以View的左下角为起始点显示PopupWindow
            popupWindow.showAsDropDown(tight)
            val tv1: TextView = pupView.findViewById(R.id.tv1)
            tv1.setOnClickListener {
                // Saving proceeds only if both read and write storage permissions are held.
                // Otherwise they are requested with request code 0 and the popup stays open, so
                // the user must tap again after granting.
                if (EasyPermissions.hasPermissions(
                        this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // The cast assumes the resource decodes to a BitmapDrawable and throws
                    // ClassCastException otherwise.
                    val drawable = asDrawable(R.drawable.download_app)
                    var bitmap = (drawable as BitmapDrawable).bitmap
                    // A copy is saved, because saving recycles its bitmap and this one is shared by
                    // the drawable resource.
                    saveBitmap2Album(bitmap.copy(bitmap.config, false))
                    popupWindow.dismiss()
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.app_name) + "应用需要以下权限，请允许", 0,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }


            }


        }

    }


    /***
     * 保存指定的bitmap到外部存储的 DCIM/Camera 目录，并登记到相册
     * @param bitmap
     */
    fun saveBitmap2Album(
        bitmap: android.graphics.Bitmap
    ) {
        // Saving targets DCIM/Camera under the external storage root.
        val folder =
            Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM" + File.separator + "Camera"
        // The file name is the current time in milliseconds plus .png, so two saves in the same
        // millisecond would share a name.
        val name = System.currentTimeMillis().toString() + ".png"
        val dir = File(folder)
        // mkdir creates only the last directory level. If DCIM itself is absent, the directory is
        // not created, and opening the stream then throws FileNotFoundException.
        if (!dir.exists()) {
            dir.mkdir()
        }
        val destFile = File(dir, name)

        var fos: FileOutputStream? = null
        try {
            // On success the bitmap is recycled after writing, so the caller must not use it
            // afterwards.
            fos = FileOutputStream(destFile)
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            bitmap.recycle()
        } catch (e: FileNotFoundException) {
            Logger.d(e.message)
            return
        } catch (e: IOException) {
            Logger.d(e.message)
            return
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    Logger.d(e.message)
                }

            }

        }
        // Reached only when the write completed without an exception.
        insertImage(destFile)

    }

    /***
     *
     * 参数说明 photo 要添加到相册的图片
     *
     * @param photo
     */
    private fun insertImage(photo: File) {

        // The gallery row records the file's absolute path, name, byte size, time added and PNG
        // type.
        val values = ContentValues()
        val dateAdded = System.currentTimeMillis()
        val filePath = photo.absolutePath
        val fileName = photo.name
        val size = photo.length()
        values.put(MediaStore.Images.Media.DATA, filePath)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.SIZE, size)
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        var res: Uri? = null
        // The external images table is used when storage reports MEDIA_MOUNTED, and the internal
        // table otherwise.
        res = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
        } else {
            contentResolver.insert(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                values
            )
        }

        // The scan broadcast carries the URI returned by the insert. The success toast is shown
        // regardless of that URI.
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, res)
        sendBroadcast(scanIntent)
        AppShowToast("二维码保存成功")
    }

}
