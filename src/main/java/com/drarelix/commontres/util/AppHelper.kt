/*
 * Stores the logged-in user's profile in one private SharedPreferences file opened through
 * mContext, so every profile getter gives null, false or an empty string until mContext is set.
 * setUserInfo fills the file, logout removes only the eight user keys, and isLogin depends on the
 * stored token. The object also strips emoji from EditText input and reads two flags kept
 * elsewhere, in SPUtils and MkvHelper.
 */
package com.drarelix.commontres.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import com.drarelix.commontres.model.UserModel
import com.luck.picture.lib.tools.SPUtils

/**
 * 当前登录用户。登录、刷新用户信息时由 setUserInfo 写入 SharedPreferences（SHARED_NAME），
 * 退出登录时由 logout 清掉；token 为空即未登录。
 */
@SuppressLint("StaticFieldLeak")
object AppHelper {

    /**
     * Application 在 onCreate 里设置，整个进程都用它读写本地数据。
     */
    var mContext: Context? = null

    /**
     * These are the profile keys, and logout removes exactly this list, so a key added here must
     * also be removed there.
     */
    private const val KEY_TOKEN = "user_token"
    private const val KEY_PHONE = "user_phone"
    private const val KEY_NICK_NAME = "user_nick_name"
    private const val KEY_NICK_IMG = "user_nick_img"
    private const val KEY_OPEN_ID = "user_open_id"
    private const val KEY_VIP_TIME = "user_vip_time"
    private const val KEY_BIND_PHONE = "user_bind_phone"
    private const val KEY_BIND_WX = "user_bind_wx"

    /** SplashActivity 同意隐私协议后用 SPUtils 存的标记 */
    private const val KEY_SHOW_DIALOG = "IS_SHOW_CMMP_DIALOG"

    /** 微信授权回来后做什么：BingWxActivity 存 "BingWx"（绑定），LoginFragment 存 "NoBingWx"（登录） */
    private const val KEY_WX_PURPOSE = "is_bind_wx"
    private const val WX_PURPOSE_BIND = "BingWx"

    /**
     * Opened on each access rather than kept, so it is null until mContext is set, and each caller
     * then returns early or falls back to its default.
     */
    private val mSp: SharedPreferences?
        get() = mContext?.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)

    /**
     * Without a context the token reads as "", so this also returns false before the Application
     * has set mContext.
     */
    fun isLogin(): Boolean = getUserToken.isNotEmpty()

    /**
     * 保存接口返回的用户信息。没有 data 的返回（失败）不改动已存的信息；
     * 返回里 token 为空时保留原 token（刷新用户信息的接口不一定带 token）。
     */
    fun setUserInfo(mUserModel: UserModel) {
        // Gson 不管 Kotlin 的非空声明，失败的返回里 data 以及其中的字段都可能是 null
        val data: UserModel.Data? = mUserModel.data
        if (data == null) return
        val sp = mSp ?: return
        val editor = sp.edit()
        val token: String? = data.token
        if (!token.isNullOrEmpty()) editor.putString(KEY_TOKEN, token)
        val headPic: Any? = data.headPic
        // Unlike the token, these are written even when null, and SharedPreferences treats
        // putString with null as removing the key, so no stale value from an earlier user remains.
        editor.putString(KEY_PHONE, data.mobile)
        editor.putString(KEY_NICK_NAME, data.nickname)
        // headPic is untyped, so its string form is stored.
        editor.putString(KEY_NICK_IMG, headPic?.toString())
        editor.putString(KEY_OPEN_ID, data.weixinOpenid)
        editor.putString(KEY_VIP_TIME, data.memberTimeExp)
        // Only the value 1 counts as bound; 0, null or any other value stores false.
        editor.putBoolean(KEY_BIND_PHONE, data.isMobile == 1)
        editor.putBoolean(KEY_BIND_WX, data.isWeixin == 1)
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply()
    }

    /**
     * 清掉登录用户的信息；同意协议、品牌表等与用户无关的数据保留。
     */
    fun logout() {
        val sp = mSp ?: return
        sp.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_PHONE)
            .remove(KEY_NICK_NAME)
            .remove(KEY_NICK_IMG)
            .remove(KEY_OPEN_ID)
            .remove(KEY_VIP_TIME)
            .remove(KEY_BIND_PHONE)
            .remove(KEY_BIND_WX)
            .apply()
    }

    /**
     * 输入框不接受表情符号：输入（或粘贴）的内容里表情被去掉，其余字符照常输入。
     * 输入框原有的过滤器保留。
     */
    fun setEmiliFilter(mEditText: EditText) {
        val emojiFilter = object : InputFilter {
            override fun filter(
                source: CharSequence, start: Int, end: Int,
                dest: Spanned, dstart: Int, dend: Int
            ): CharSequence? {
                // Only the inserted range start..end is examined; dest and the text already in the
                // field are left untouched.
                val input = source.subSequence(start, end).toString()
                val out = StringBuilder()
                var hasEmoji = false
                var i = 0
                while (i < input.length) {
                    // Stepping by code point keeps surrogate pairs together, so U+1F600, which
                    // takes two chars, is tested as one value and dropped whole.
                    val codePoint = input.codePointAt(i)
                    if (isEmoji(codePoint)) {
                        hasEmoji = true
                    } else {
                        out.appendCodePoint(codePoint)
                    }
                    i += Character.charCount(codePoint)
                }
                // null 表示原样接受
                return if (hasEmoji) out.toString() else null
            }
        }
        // Appends to the existing filters, so calling this twice on one field adds a second copy.
        mEditText.filters = mEditText.filters + emojiFilter
    }

    private fun isEmoji(codePoint: Int): Boolean {
        // Plain letters and CJK characters lie outside every range, so only these symbol blocks
        // and the emoji joiners and selectors are removed.
        return codePoint in 0x1F000..0x1FAFF      // 各类表情、符号、国旗
                || codePoint in 0x2600..0x27BF     // 杂项符号、装饰符号
                || codePoint in 0x2B00..0x2BFF     // 箭头、星形等
                || codePoint in 0xFE00..0xFE0F     // 变体选择符
                || codePoint == 0x200D             // 表情连接符
                || codePoint == 0x20E3             // 键帽组合符
                || codePoint in 0xE0020..0xE007F   // 标签字符
    }

    /**
     * 微信授权回调是否用于绑定微信（否则用于微信登录），见 KEY_WX_PURPOSE。
     */
    fun isBindWx(): Boolean = MkvHelper.getString(KEY_WX_PURPOSE) == WX_PURPOSE_BIND

    /** 会员到期时间，未登录为 null */
    val getUserTime: String?
        get() = mSp?.getString(KEY_VIP_TIME, null)

    val getUserPhone: String?
        get() = mSp?.getString(KEY_PHONE, null)

    val getIsBindWx: Boolean
        get() = mSp?.getBoolean(KEY_BIND_WX, false) ?: false

    val getIsBindPhone: Boolean
        get() = mSp?.getBoolean(KEY_BIND_PHONE, false) ?: false

    /** 请求头 Authorization 的值，未登录为 "" */
    val getUserToken: String
        get() = mSp?.getString(KEY_TOKEN, null) ?: ""

    val getUserOpenId: String?
        get() = mSp?.getString(KEY_OPEN_ID, null)

    val getNickName: String?
        get() = mSp?.getString(KEY_NICK_NAME, null)

    /** 头像地址 */
    val getNickImg: String?
        get() = mSp?.getString(KEY_NICK_IMG, null)

    /** 是否已同意过隐私协议（同意后启动页不再弹窗） */
    val getIsShowDialog: Boolean
        get() = SPUtils.getInstance().getBoolean(KEY_SHOW_DIALOG, false)
}
