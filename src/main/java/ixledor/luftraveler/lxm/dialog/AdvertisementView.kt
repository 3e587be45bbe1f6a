/*
 * Inflates a banner layout into itself, sets its image and wires two taps: the image calls
 * UmClick.onEvent and then opens an external page, and the delete icon hides the banner's inner
 * container. When isMobileHw returns true, the page opens through openHwAppMarKet; otherwise a
 * VIEW intent on a fixed link goes through a browser chooser, with a toast if nothing can handle
 * it.
 */
package ixledor.luftraveler.lxm.dialog

import ixledor.luftraveler.lxm.R

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.drarelix.commontres.util.UmClick
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.gone
import com.drarelix.commontres.util.isMobileHw
import com.drarelix.commontres.util.openHwAppMarKet

import java.util.Random

class AdvertisementView : RelativeLayout {

    /**
     * This is the only constructor, so the view is meant to be inflated from XML rather than built
     * in code from a context alone.
     */
    constructor(mContext: Context, mAttrs: AttributeSet) : super(mContext, mAttrs) {
        LayoutInflater.from(mContext).inflate(R.layout.banner_advertisement, this)
        // The delete button hides this inner container, not this view itself, so the outer view
        // keeps its place in the parent.
        val layout = findViewById<RelativeLayout>(R.id.ll)
        val jumpImage = findViewById<ImageView>(R.id.jump_image)
        // nextInt(3) gives 0 to 2, and every branch sets the same image.
        when (Random().nextInt(3)) {
            0 -> jumpImage.setImageResource(R.mipmap.banner2)
            1 -> jumpImage.setImageResource(R.mipmap.banner2)
            2 -> jumpImage.setImageResource(R.mipmap.banner2)
            3 -> jumpImage.setImageResource(R.mipmap.banner2)
        }

        findViewById<ImageView>(R.id.jump_image).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                UmClick.onEvent(mContext, 6)
                openBrowser(mContext)
            }
        })
        findViewById<ImageView>(R.id.jump_del).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                gone(layout)
            }
        })
    }

    /***
     * 打开浏览器
     * @param context
     */
    private fun openBrowser(context: Context) {
        if (isMobileHw()) {
            openHwAppMarKet(context)
        } else {
            // The chooser wrapper lets the user pick which browser opens the link.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri: Uri = Uri.parse("https://www.wandoujia.com/apps/8120630")
            intent.data = uri

            // resolveActivity returns null when no app can handle the intent, and starting it
            // anyway would throw ActivityNotFoundException, so a toast is shown instead.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
            } else {
                AppShowToast("链接错误或无浏览器")
            }
        }
    }
}
