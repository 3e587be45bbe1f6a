/*
 * Runs plain GET requests through one shared OkHttpClient and delivers each outcome on the main
 * thread. getOk builds the request and enqueues it. Each path then posts exactly one listener call
 * through a Handler on the main looper. A url that OkHttp rejects while building the request is
 * reported the same way, and no request is sent.
 */
package com.drarelix.commontres.util

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 不走 Retrofit 的简单 GET（微信换取 openid 用）。请求在 OkHttp 的线程池里执行，
 * 结果切回主线程交给监听，回调里可以直接操作 View。
 */
class OkUtil private constructor() {

    interface OnNetListener {
        /** HTTP 成功时的响应正文 */
        fun onSuccess(result: String?)

        /** 网络失败、HTTP 非 2xx、地址不合法时 */
        fun onError()
    }

    /**
     * The client is built once per OkUtil, and there is a single lazy instance, so all calls share
     * one connection pool and the 30-second timeouts.
     */
    private val mClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    fun getOk(url: String, listener: OnNetListener) {
        val mainHandler = Handler(Looper.getMainLooper())
        val request = try {
            Request.Builder().url(url).get().build()
        } catch (e: IllegalArgumentException) {
            Logger.d(e.message)
            mainHandler.post { listener.onError() }
            return
        }
        mClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.d(e.message)
                mainHandler.post { listener.onError() }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path. The body is read only for 2xx codes, and
                // a read failure becomes null, which is reported as an error.
                val body: String? = try {
                    response.use { if (it.isSuccessful) it.body()?.string() else null }
                } catch (e: IOException) {
                    Logger.d(e.message)
                    null
                }
                // isSuccessful depends only on the status code, so it can still be read after the
                // response has been closed.
                val ok = response.isSuccessful && body != null
                mainHandler.post { if (ok) listener.onSuccess(body) else listener.onError() }
            }
        })
    }

    companion object {
        private val sInstance: OkUtil by lazy { OkUtil() }

        @JvmStatic
        fun getInstance(): OkUtil = sInstance
    }
}
