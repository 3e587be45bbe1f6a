/*
 * Reads single values out of JSON text with org.json and turns JSON arrays into typed lists with
 * Gson. The text-taking readers pass their input through toObject or getJSONArray. Those turn
 * null, blank or malformed text into null, logging any parse error, so callers get a default value
 * instead of an exception.
 */
package com.drarelix.commontres.util

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 商品详情里几段 JSON 文本（componentJson、harmfulnessJson、reportJson 等）的读取。
 * 文本为空或格式不对时都给默认值（0、""、null、空列表），不抛异常。
 */
object JsonParseUtils {

    private val mGson = Gson()

    /**
     * Blank text is checked first, so "" and "   " give null without a logged exception.
     */
    private fun toObject(json: String?): JSONObject? {
        if (json.isNullOrBlank()) return null
        return try {
            JSONObject(json)
        } catch (e: JSONException) {
            Logger.d(e.message)
            null
        }
    }

    /**
     * 对象里 key 的整数值（数字或数字文本），没有或不是数字时为 0。
     */
    fun getInt(json: String?, key: String): Int {
        // optInt also converts numeric strings and truncates decimals: {"a":"12"} gives 12, and
        // {"a":3.9} gives 3.
        return toObject(json)?.optInt(key, 0) ?: 0
    }

    /**
     * 对象里 key 的文本值，没有时为 ""。
     */
    fun getString(json: String?, key: String): String {
        val obj = toObject(json) ?: return ""
        // This check must come before optString, because optString turns a JSON null value into
        // the text "null".
        if (obj.isNull(key)) return ""
        return obj.optString(key, "")
    }

    /**
     * 把 JSON 数组文本转成 JSONArray，不是数组时为 null。
     */
    fun getJSONArray(json: String?): JSONArray? {
        if (json.isNullOrBlank()) return null
        return try {
            JSONArray(json)
        } catch (e: JSONException) {
            Logger.d(e.message)
            null
        }
    }

    /**
     * JSONArray 的每个元素转成 clazz 对象；转不了的元素跳过。
     */
    fun <T> parseJsonArray2List(jsonArray: JSONArray?, clazz: Class<T>): List<T> {
        val list = ArrayList<T>()
        if (jsonArray == null) return list
        for (i in 0 until jsonArray.length()) {
            val element = jsonArray.opt(i)
            // Null entries are skipped before Gson sees them, so the list never holds null items.
            if (element == null || element == JSONObject.NULL) continue
            try {
                // Each element is reserialised and parsed on its own, so a bad element loses only
                // itself. For [{"a":1}, 5] the object is kept and the 5 is logged.
                val item = mGson.fromJson(element.toString(), clazz)
                if (item != null) list.add(item)
            } catch (e: Exception) {
                Logger.d(e.message)
            }
        }
        return list
    }

    /**
     * JSON 数组文本直接转成 clazz 对象列表；不是数组时为空列表，转不了的元素跳过。
     */
    fun <T> parseJsonArray2ListFastJson(json: String?, clazz: Class<T>): List<T> {
        return parseJsonArray2List(getJSONArray(json), clazz)
    }
}
