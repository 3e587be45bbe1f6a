/*
 * The same banner page setup as the Int version, but for String data such as image URLs. Each page
 * is a full-size, center-cropped ImageView that Coil fills asynchronously.
 */
package ixledor.luftraveler.lxm.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter2(imageUrls: List<String>) :
    BannerAdapter<String, BannerImageAdapter2.ImageHolder>(imageUrls) {

    /**
     * holder.imageView is only valid because onCreateHolder supplies a plain ImageView as the item
     * view.
     */
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val context: Context = parent!!.context
        val imageView = ImageView(context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    /**
     * Each bind enqueues a new request with the view as its target. Coil's shared loader for the
     * context runs it off the main thread and sets the result into the view.
     */
    override fun onBindView(holder: ImageHolder?, data: String?, position: Int, size: Int) {
        val imageView = holder!!.imageView
        val imageLoader = Coil.imageLoader(imageView.context)

        val request = ImageRequest.Builder(imageView.context).data(data)
            .target(imageView)
            .build()
        imageLoader.enqueue(request)
    }
}
