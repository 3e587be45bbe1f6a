/*
 * Builds the one shared ApiService: on first access mService creates a Retrofit whose OkHttp
 * client runs a logger, a query interceptor and an Authorization header interceptor, with
 * 60-second timeouts.
 */
package com.drarelix.commontres.net

import com.drarelix.commontres.util.AppHelper

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetManger{
    private fun getOkHttpClient(): OkHttpClient {
        // Application interceptors run in the order they are added, so LoggerInterceptor receives
        // each request before HeadIntercept adds Authorization.
        return OkHttpClient.Builder()
                .addInterceptor(LoggerInterceptor("dev", true))
                .addInterceptor(QueryInterceptor())
                .addInterceptor(HeadIntercept())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    class HeadIntercept : Interceptor {
        /**
         * The token is read on every request. addHeader appends, so a request already carrying
         * Authorization gets a second one.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(
                    chain.request().newBuilder()
                            .addHeader("Authorization", AppHelper.getUserToken)
                            .build()
            )
        }
    }

    fun QueryInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val url = request.url().newBuilder().build()
            val modifiedRequest = request.newBuilder().url(url).build()
            chain.proceed(modifiedRequest)
        }
    }

    /**
     * The lxm.api.url system property can override the base URL. Retrofit offers each type to
     * converter factories in the order they are added. ResponseConvertFactory therefore gets first
     * choice, and Gson, which accepts any type, has to stay last.
     */
    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(System.getProperty("lxm.api.url", "https://shop-api.example/"))
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ResponseConvertFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }


    /**
     * The first read builds the client and Retrofit once under a lock, and every later read reuses
     * that instance.
     */
    val mService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getRetrofit().create(ApiService::class.java)
    }


}
