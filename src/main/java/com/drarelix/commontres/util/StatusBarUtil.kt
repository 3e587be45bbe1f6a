/*
 * Changes an Activity window's status bar through window flags and decor-view system UI flags. The
 * methods are independent of each other. On API 21 and later, setTranslucentStatus and
 * setStatusBarColor both set the bar colour, so whichever runs last decides it.
 */
package com.drarelix.commontres.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏：透明、沉浸（内容延伸到状态栏下），以及深色 / 浅色文字。
 */
object StatusBarUtil {

    /**
     * 状态栏透明，页面内容从屏幕顶部开始绘制。
     */
    fun setTranslucentStatus(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared, and drawing system bar backgrounds is turned on, so
            // that the statusBarColor set below takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val decorView = window.decorView
            // The existing flags are kept with or; the added pair lets content lay out under the
            // bar.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * dark 为 true 时状态栏文字、图标用深色（浅色背景用），false 时用浅色。
     * 系统不支持（Android 6.0 以下）时返回 false，调用方改用半透明状态栏颜色。
     */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Only the light-status-bar bit is cleared, and the other visibility flags stay as
            // they were.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = color
        }
    }
}
