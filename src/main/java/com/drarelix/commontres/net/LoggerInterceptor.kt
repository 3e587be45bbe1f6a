package com.drarelix.commontres.net

import com.drarelix.commontres.util.Logger

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response

import okio.Buffer

/**
 * 网络日志：打印请求方法、地址和文本请求体，以及应答码、耗时；showResponse 为 true 时再打印应答体。
 *
 * The response body is read through peekBody, so the caller still receives it whole. Bodies that
 * are not text (images, multipart uploads) are logged by size only.
 *
 * @param tag prefix of every line, to tell this client's lines apart
 */
class LoggerInterceptor(private val tag: String, private val showResponse: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        val requestText = StringBuilder("$tag --> ${request.method()} ${request.url()}")
        if (requestBody != null) {
            val contentType = requestBody.contentType()
            // A one-shot or duplex body can be written only once, by the real call.
            if (isText(contentType) && !requestBody.isOneShot && !requestBody.isDuplex) {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                requestText.append('\n').append(buffer.readString(contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8))
            } else {
                requestText.append("\n(").append(contentType).append(", ").append(requestBody.contentLength()).append(" bytes)")
            }
        }
        Logger.d(requestText.toString())

        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Logger.d("$tag <-- ${request.method()} ${request.url()} failed: ${e.message}")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val responseText = StringBuilder("$tag <-- ${response.code()} ${request.method()} ${request.url()} (${tookMs}ms)")
        if (showResponse) {
            val body = response.body()
            if (body != null) {
                val contentType = body.contentType()
                if (isText(contentType)) {
                    responseText.append('\n').append(response.peekBody(MAX_LOGGED_BYTES).string())
                } else {
                    responseText.append("\n(").append(contentType).append(", ").append(body.contentLength()).append(" bytes)")
                }
            }
        }
        Logger.d(responseText.toString())
        return response
    }

    /**
     * JSON, text, XML and form bodies are logged; a body without a content type is taken as text.
     */
    private fun isText(contentType: MediaType?): Boolean {
        if (contentType == null) return true
        val subtype = contentType.subtype().lowercase()
        return contentType.type().equals("text", true) || subtype.contains("json") ||
            subtype.contains("xml") || subtype.contains("x-www-form-urlencoded")
    }

    private companion object {
        /**
         * Longer bodies are cut at this many bytes in the log only.
         */
        const val MAX_LOGGED_BYTES = 1024L * 1024L
    }
}
