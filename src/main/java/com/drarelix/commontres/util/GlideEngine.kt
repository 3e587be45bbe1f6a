/*
 * Loads images for the picture picker through Glide: grid cells, folder covers, GIFs and full-size
 * previews. Each method starts its own Glide request bound to the given context, and
 * createGlideEngine hands out one shared instance that holds no state of its own. The two preview
 * overloads that take a longImageView decode to a Bitmap and pass it to showBitmap. showBitmap
 * picks either the plain view or the tiling view from the bitmap's proportions. The overload with
 * a callback also reports load start, failure and success, so the caller can show and hide a
 * loading indicator.
 */
package com.drarelix.commontres.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.R
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 的图片加载引擎，用 Glide 加载相册列表、文件夹封面、预览大图（长图交给
 * SubsamplingScaleImageView 分块显示）和 GIF。
 */
class GlideEngine private constructor() : ImageEngine {

    /**
     * 预览大图。
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        // Glide picks the decoded type and fits it into imageView itself, so no long-image check
        // happens here.
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    /**
     * 预览大图，长图用 longImageView 显示；加载开始、结束时通知 callback 显示 / 隐藏加载框。
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView, callback: OnImageCompleteCallback
    ) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap>(imageView) {
                // Calling super keeps the base target's placeholder handling before the callback
                // is told that loading has begun.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    callback.onShowLoading()
                }

                // The base target puts errorDrawable into imageView; the indicator is hidden, and
                // longImageView is not touched.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onHideLoading()
                }

                // Overriding setResource replaces the base target's drawing, so the bitmap reaches
                // the screen only through showBitmap. The indicator is hidden first, even when
                // resource is null.
                override fun setResource(resource: Bitmap?) {
                    callback.onHideLoading()
                    showBitmap(resource, imageView, longImageView)
                }
            })
    }

    /**
     * 预览大图，长图用 longImageView 显示。
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView
    ) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap>(imageView) {
                // This is the same routing as the callback overload, with no load-state reporting.
                override fun setResource(resource: Bitmap?) {
                    showBitmap(resource, imageView, longImageView)
                }
            })
    }

    /**
     * 长图（高远大于宽）放进可缩放的 longImageView，普通图直接放进 imageView，另一个隐藏。
     */
    private fun showBitmap(
        resource: Bitmap?, imageView: ImageView, longImageView: SubsamplingScaleImageView
    ) {
        // A null bitmap leaves both views exactly as they were.
        if (resource == null) return
        // The choice rests on width and height alone, and exactly one of the two views ends up
        // visible.
        val isLongImage = MediaUtils.isLongImg(resource.width, resource.height)
        longImageView.visibility = if (isLongImage) View.VISIBLE else View.GONE
        imageView.visibility = if (isLongImage) View.GONE else View.VISIBLE
        if (isLongImage) {
            longImageView.setQuickScaleEnabled(true)
            longImageView.setZoomEnabled(true)
            longImageView.setDoubleTapZoomDuration(100)
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
            longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
            // The bitmap Glide already decoded is handed over as it is, so the url is not read a
            // second time.
            longImageView.setImage(
                ImageSource.cachedBitmap(resource),
                ImageViewState(0f, PointF(0f, 0f), 0)
            )
        } else {
            imageView.setImageBitmap(resource)
        }
    }

    /**
     * 相册文件夹封面：小图、圆角。
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // override(180, 180) with sizeMultiplier(0.5f) requests the cover at about 90 by 90
        // pixels, which is then centre-cropped.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .placeholder(R.drawable.picture_image_placeholder)
            .into(object : BitmapImageViewTarget(imageView) {
                // Replaces the default bitmap setter so the cover is shown as a rounded drawable
                // with an 8-pixel corner radius. A null bitmap leaves the placeholder in place.
                override fun setResource(resource: Bitmap?) {
                    if (resource == null) return
                    val rounded = RoundedBitmapDrawableFactory.create(context.resources, resource)
                    rounded.cornerRadius = 8f
                    imageView.setImageDrawable(rounded)
                }
            })
    }

    /**
     * GIF 动图。
     */
    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .asGif()
            .load(url)
            .into(imageView)
    }

    /**
     * 相册列表的格子图。
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Each cell is decoded at 200 by 200 and centre-cropped, and the placeholder shows until
        // the image arrives.
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .placeholder(R.drawable.picture_image_placeholder)
            .into(imageView)
    }

    /**
     * sInstance is built on the first createGlideEngine call. The default synchronized lazy means
     * concurrent first calls still get the same object.
     */
    companion object {
        private val sInstance: GlideEngine by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = sInstance
    }
}
