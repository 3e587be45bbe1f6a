/*
 * Loads images into an ImageView: plain images through Glide with an error drawable, and SVGs and
 * circle-cropped user avatars through Coil requests enqueued on a loader built for each call.
 */
package com.drarelix.commontres.util

import android.content.Context
import android.widget.ImageView
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drarelix.commontres.R

fun ImageView.loadImage(context: Context, path: Any?) {
    val options = RequestOptions().error(R.drawable.picture_icon_placeholder)
    Glide.with(context).load(path).apply(options).into(this)
}

/**
 * loadImage(imageView, context, path) 的写法，与上面的扩展函数相同。JvmName 避免与扩展函数的
 * JVM 签名冲突。
 */
@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, context: Context, path: Any?) = imageView.loadImage(context, path)


fun ImageView.loadSvg(url: String) {
    // A new ImageLoader with an SVG decoder is built on every call, so no loader instance is
    // shared between calls.
    val mImageLoader = ImageLoader
        .Builder(this.context)
        .componentRegistry(ComponentRegistry.Builder().add(
            SvgDecoder(this.context)
        ).build()).build()
    // The second crossfade call sets the fade duration to 500 ms.
    val request = ImageRequest.Builder(this.context).crossfade(true).crossfade(500)
        .data(url)
        .target(this)
        .build()
    mImageLoader.enqueue(request)
}

fun ImageView.loadUserIcon(url: Any) {
    val mImageLoader = ImageLoader.Builder(this.context).build()
    // The default avatar is shown while loading and on failure, and the loaded image is cropped to
    // a circle.
    val request = ImageRequest.Builder(this.context)
        .crossfade(true).crossfade(500)
        .data(url)
        .target(this)
        .placeholder(R.mipmap.toux)
        .error(R.mipmap.toux)
        .transformations(CircleCropTransformation())
        .build()
    mImageLoader.enqueue(request)
}

/**
 * loadUserIcon(imageView, url) 的写法。url 为 null（没有头像）时显示默认头像。
 */
@JvmName("loadUserIconInto")
fun loadUserIcon(imageView: ImageView, url: Any?) = imageView.loadUserIcon(url ?: R.mipmap.toux)
