/*
 * Stores one string-to-string map as Gson JSON under a single key and reads it back through a
 * cache. setMap overwrites the stored text. getMap reads the stored text on every call but parses
 * it only when it differs from the text it parsed last time.
 */
package com.drarelix.commontres.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 品牌 id → 品牌名 的对照表。MainActivity 启动时整表写入，筛选页按 id 查名字。
 * 以 JSON 存进 SharedPreferences，下次启动在新表到达前也能查到。
 * 筛选页每行都要查一次，所以解析结果按 JSON 文本留一份，文本没变就不再解析。
 */
object SaveMapUtils {
    private const val KEY_MAP = "brand_map"

    private var mCacheJson: String? = null
    private var mCacheMap: Map<String, String> = emptyMap()

    private val mSp: SharedPreferences
        get() = AppHelper.mContext!!.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)

    fun setMap(map: HashMap<String, String>) {
        mSp.edit().putString(KEY_MAP, Gson().toJson(map)).apply()
    }

    /**
     * 没存过或存的内容读不出时为空表。
     */
    @Synchronized
    fun getMap(): Map<String, String> {
        val json = mSp.getString(KEY_MAP, null)
        // This also matches when nothing is stored and nothing has been parsed yet, since both are
        // null; the initial empty map is then returned.
        if (json == mCacheJson) return mCacheMap
        val map: Map<String, String> = if (json.isNullOrEmpty()) {
            emptyMap()
        } else {
            try {
                Gson().fromJson<HashMap<String, String>>(
                    json, object : TypeToken<HashMap<String, String>>() {}.type
                ) ?: emptyMap()
            } catch (e: Exception) {
                Logger.d(e.message)
                emptyMap()
            }
        }
        mCacheJson = json
        mCacheMap = map
        return map
    }
}
