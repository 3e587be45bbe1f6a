/*
 * Shows banner pages from a list of Int image data. Each page is an ImageView created in code that
 * fills its parent and is center-cropped, and Coil loads the image into it asynchronously.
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

class BannerImageAdapter(imageIds: List<Int>) : BannerAdapter<Int, BannerImageAdapter.ImageHolder>(imageIds) {

    /**
     * The cast assumes the view came from onCreateHolder, which always passes a bare ImageView.
     */
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }

    /**
     * parent!! throws if the banner passes a null parent.
     */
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
     * Coil treats an Int as an Android resource id. The request targets the view, so the loaded
     * image is set into it when ready.
     */
    override fun onBindView(holder: ImageHolder?, data: Int?, position: Int, size: Int) {
        val imageView = holder!!.imageView
        val imageLoader = Coil.imageLoader(imageView.context)

        val request = ImageRequest.Builder(imageView.context).data(data)
            .target(imageView)
            .build()
        imageLoader.enqueue(request)
    }
}
