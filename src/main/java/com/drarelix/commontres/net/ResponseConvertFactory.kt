package com.drarelix.commontres.net

import com.drarelix.commontres.util.Logger
import com.drarelix.commontres.util.RxBus2
import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 应答预处理：先读出信封中的 code 和 msg。登录失效（LOGIN_INVALID_CODE）或未办理会员
 * （NOT_MEMBER_CODE）时，把 msg 发到 RxBus2（BaseActivity 在那里弹出登录框或开通会员框），
 * 然后把同一段文本交给后面的转换器（Gson）解析成接口声明的模型。
 *
 * Added before GsonConverterFactory, so it sees every model-typed body first. The body is read
 * once and handed on as a fresh ResponseBody with the same content type. A body that is not a
 * JSON object is passed on untouched. Retrofit converts only 2xx bodies, so the server answers
 * these two cases with HTTP 200 and the code in the envelope.
 */
class ResponseConvertFactory : Converter.Factory() {

    private val mGson = Gson()

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val next: Converter<ResponseBody, Any> = retrofit.nextResponseBodyConverter(this, type, annotations)
        return Converter<ResponseBody, Any> { value ->
            val contentType = value.contentType()
            val text = value.use { it.string() }
            checkEnvelope(text)
            next.convert(ResponseBody.create(contentType, text))
        }
    }

    private fun checkEnvelope(text: String) {
        val envelope = try {
            mGson.fromJson(text, Envelope::class.java)
        } catch (e: JsonParseException) {
            null
        } catch (e: IllegalStateException) {
            null
        } ?: return
        when (envelope.code) {
            LOGIN_INVALID_CODE, NOT_MEMBER_CODE -> {
                val msg = envelope.msg
                if (msg.isNullOrEmpty()) {
                    Logger.d("应答 ${envelope.code} 没有 msg，未通知界面")
                } else {
                    RxBus2.get().send(msg)
                }
            }
        }
    }

    /**
     * The fields of BaseResponseBean this factory reads, both nullable because the body may lack
     * them.
     */
    private class Envelope(
        val code: Int? = null,
        val msg: String? = null
    )

    companion object {
        /**
         * 登录失效（未登录、token 过期或在其他设备登录）
         */
        const val LOGIN_INVALID_CODE = 401

        /**
         * 未办理会员，msg 为 "请先办理会员"
         */
        const val NOT_MEMBER_CODE = 403

        fun create(): ResponseConvertFactory = ResponseConvertFactory()
    }
}
