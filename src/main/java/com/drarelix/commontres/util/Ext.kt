/*
 * Collects app-wide helpers for view visibility, toasts, pinyin conversion, lazy reading of
 * Activity extras and Fragment arguments, resource lookup and app-market checks. pkgList, asColor
 * and asDrawable dereference AppHelper.mContext with !!, so it must be set before they are first
 * used. The installed-package list is read once, when this file's top-level properties are
 * initialized, and both market checks scan that same list.
 */
package com.drarelix.commontres.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

private const val MARKET_PKG_NAME_BAO = "com.tencent.android.qqdownloader"
private const val MARKET_PKG_NAME_MI = "com.xiaomi.market"
private const val MARKET_PKG_NAME_HW = "com.huawei.appmarket"
private const val MARKET_PKG_NAME_OPPO = "com.oppo.market"
private const val MARKET_PKG_NAME_VIVO = "com.bbk.appstore"
private const val MARKET_PKG_NAME_360 = "com.qihoo.appstore"
private const val MARKET_PKG_NAME_MEIZU = "com.meizu.mstore"
private const val MARKET_PKG_NAME_LIQU = "com.liqucn.android"
private const val MARKET_PKG_NAME_SOUGOU = "com.sougou.androidtool"
private const val MARKET_PKG_NAME_BAIDU = "com.baidu.appsearch"


/**
 * Read once with the file's other top-level properties, so packages installed afterwards are not
 * seen by isMobileQQ or isMobileHw.
 */
private val pkgList = AppHelper.mContext!!.packageManager.getInstalledPackages(0)


fun View.gone() {
    this.visibility = View.GONE
}

fun View.visibility() {
    this.visibility = View.VISIBLE
}

fun View.invisibility() {
    this.visibility = View.INVISIBLE
}

fun View.isGone(): Boolean{
    return this.visibility == View.GONE
}

/**
 * gone(view) / visibility(view) 的写法，与上面的扩展函数相同。JvmName 避免与扩展函数的
 * JVM 签名 (View) 冲突。
 */
@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibilityView")
fun visibility(view: View) = view.visibility()





/**
 * Shared by getPinYin, which clears it at the start of every call.
 */
var mStringBuffer = StringBuffer()
fun TextView.str(): String {
    return this.text.toString().trim()
}

fun AppShowToast(message: Any) {
    ToastUtils.show(message)
}

/**
 * "文字".AppShowToast() 的写法。
 */
fun String.AppShowToast() = AppShowToast(message = this)


/**
 * Keeps characters up to 128 unchanged and replaces each higher one with its first lowercase,
 * toneless pinyin reading, e.g. "中a" becomes "zhonga".
 */
fun getPinYin(mString: String): String {
    mStringBuffer.setLength(0)
    val ch = mString.toCharArray()
    val defaultFormat = HanyuPinyinOutputFormat()
    defaultFormat.caseType = HanyuPinyinCaseType.LOWERCASE
    defaultFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE

    for (i in ch.indices) {
        if (ch[i] > 128.toChar()) {
            try {
                // If the lookup throws, the message is logged and that character is left out of
                // the result.
                mStringBuffer.append(PinyinHelper.toHanyuPinyinStringArray(ch[i], defaultFormat)[0])
            } catch (e: Exception) {
                Logger.d(e.message)
            }

        } else {
            mStringBuffer.append(ch[i])
        }
    }
    return mStringBuffer.toString()
}


/**
 * The extra is read on first access of the delegate; a value whose type is not T falls back to
 * defaultValue.
 */
inline fun <reified T> Activity.getValue(key: String, defaultValue: T? = null) =
    lazy { intent?.extras?.get(key) as? T ?: defaultValue }

inline fun <reified T> Activity.getValueNonNull(key: String, defaultValue: T? = null) =
    lazy {
        val value = intent?.extras?.get(key) as? T ?: defaultValue
        // Throws with the key as its message when the extra is absent or mistyped and no default
        // was given.
        value ?: throw IllegalArgumentException(key)
    }

inline fun <reified T> Fragment.getValue(key: String, defaultValue: T? = null) =
    lazy { arguments?.get(key) as? T ?: defaultValue }

inline fun <reified T> Fragment.getValueNonNull(key: String, defaultValue: T? = null) =
    lazy {
        val value = arguments?.get(key) as? T ?: defaultValue
        value ?: throw IllegalArgumentException(key)
    }

/**
 * Resolves the resource through AppHelper.mContext, which must be non-null here.
 */
fun Int.asColor() = ContextCompat.getColor(AppHelper.mContext!!, this)

fun Int.asDrawable() = ContextCompat.getDrawable(AppHelper.mContext!!, this)

/**
 * asColor(R.color.x) / asDrawable(R.drawable.x) 的写法，与上面的扩展函数相同。
 */
@JvmName("asColorOf")
fun asColor(res: Int) = res.asColor()

@JvmName("asDrawableOf")
fun asDrawable(res: Int) = res.asDrawable()


/**
 * setPackage keeps other stores from handling the intent, and NEW_TASK lets a non-Activity context
 * start it; any failure, such as no matching store, is printed and swallowed.
 */
fun openHwAppMarKet(context: Context) {
    try {
        val uri = Uri.parse("market://details?id=com.example.shopapp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage(MARKET_PKG_NAME_HW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Case-insensitive match against the pkgList snapshot; isMobileHw works the same way with the
 * Huawei market package.
 */
fun isMobileQQ(): Boolean {
    var isQQ=false
    for (i in pkgList.indices) {
        if (pkgList[i].packageName.equals(MARKET_PKG_NAME_BAO,true))
            isQQ=true
    }
    return isQQ
}

fun isMobileHw(): Boolean {
    var isHw=false
    for (i in pkgList.indices) {
        if (pkgList[i].packageName.equals(MARKET_PKG_NAME_HW,true))
            isHw=true
    }
    return isHw
}
