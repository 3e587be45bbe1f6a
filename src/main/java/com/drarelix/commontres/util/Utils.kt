/*
 * Small helpers for display text and a cache path: number formatting, membership expiry text,
 * de-duplicating brands by id and masking phone numbers. isVipTime relies on parseTime. parseTime
 * first tries the text as a numeric timestamp, then tries each pattern in VIP_TIME_PATTERNS in
 * order, and gives null when nothing matches.
 */
package com.drarelix.commontres.util

import com.drarelix.commontres.model.BrandModel2
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    /** 会员过期、没有到期时间或到期时间读不出时的文字，调用方按这句判断是否会员 */
    private const val VIP_EXPIRED = "会员已过期"

    /** 后台可能给出的到期时间格式，依次尝试 */
    private val VIP_TIME_PATTERNS = arrayOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy/MM/dd"
    )

    /**
     * 百分比数字的显示：最多两位小数，去掉末尾的 0（75f → "75"，33.333f → "33.33"）。
     */
    fun parseNum(num: Float): String {
        // NaN and infinity would otherwise print as symbols, so they are shown as "0".
        if (num.isNaN() || num.isInfinite()) return "0"
        // Locale.US fixes the decimal point as "." whatever the device locale is. With HALF_UP,
        // 0.125f prints as "0.13".
        val format = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US))
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(num.toDouble())
    }

    /**
     * 会员状态文字：到期时间晚于现在时为 "会员到期时间：yyyy-MM-dd"，
     * 否则（已过期、为空、读不出）为 "会员已过期"。
     */
    fun isVipTime(time: String?): String {
        val expire = parseTime(time) ?: return VIP_EXPIRED
        // An expiry time equal to now counts as expired.
        if (!expire.after(Date())) return VIP_EXPIRED
        return "会员到期时间：" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(expire)
    }

    private fun parseTime(time: String?): Date? {
        val text = time?.trim()
        if (text.isNullOrEmpty()) return null
        // 纯数字按毫秒（13 位）或秒（10 位）时间戳
        if (text.all { it.isDigit() }) {
            val value = text.toLongOrNull() ?: return null
            // Ten digits or fewer are read as seconds, so "1700000000" becomes 1700000000000
            // milliseconds.
            return Date(if (text.length <= 10) value * 1000 else value)
        }
        for (pattern in VIP_TIME_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.CHINA)
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                format.isLenient = false
                return format.parse(text) ?: continue
            } catch (e: ParseException) {
                // 换下一种格式
            }
        }
        return null
    }

    /**
     * 压缩图片的输出目录（应用缓存下的 compress），不存在时先建好。
     */
    fun getPath(): String {
        val dir = File(AppHelper.mContext!!.cacheDir, "compress")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    /**
     * 按品牌 id 去重，保留每个 id 第一次出现的那条，顺序不变。返回新列表，传入的列表不动。
     */
    fun delRepeat(list: MutableList<BrandModel2>): MutableList<BrandModel2> {
        val ids = HashSet<String>()
        val result = ArrayList<BrandModel2>()
        for (item in list) {
            // HashSet.add returns false for an id already seen, so the later item with that id is
            // dropped.
            if (ids.add(item.id)) result.add(item)
        }
        return result
    }

    /**
     * 手机号中间打码：前 3 位和后 4 位保留，中间换成 *（13812341234 → 138****1234）。
     * 不足 8 位的原样返回，null 为 ""。
     */
    fun setMobile(phone: String?): String {
        val text = phone?.trim() ?: return ""
        if (text.length < 8) return text
        // The mask keeps the length. An 11-character number gets 11 - 7 = 4 stars, and an
        // 8-character one gets one star.
        return text.substring(0, 3) + "*".repeat(text.length - 7) + text.substring(text.length - 4)
    }
}
