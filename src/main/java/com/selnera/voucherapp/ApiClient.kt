/*
 * Builds and caches the HTTP clients the app uses: one Retrofit instance for the JSON API and two
 * plain OkHttp clients. Each is created on first use and then reused. Only the Retrofit instance
 * can be dropped, by reset(), so the next get() rebuilds it against the base URL SessionManager
 * returns at that moment. The clients differ in whether they carry AuthInterceptor and in their
 * timeouts.
 */
package com.selnera.voucherapp

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofit: Retrofit? = null
    private var rawClientField: OkHttpClient? = null
    /** 下载专用客户端（长超时），懒加载 */
    private var downloadClientField: OkHttpClient? = null
    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash, so one is added. A value
     * ending in /api becomes /api/, and relative paths such as auth/login then resolve under it.
     */
    private fun baseUrl(): String {
        val s = SessionManager.getBaseUrl()
        return if (s.endsWith("/")) s else "$s/"
    }
    fun get(): ApiService {
        if (retrofit == null) {
            val client = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            // callbackExecutor 把回调投递到主线程（Android 必需，网络线程不能动 UI）
            val mainExecutor = Executor { command -> Handler(Looper.getMainLooper()).post(command) }
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .callbackExecutor(mainExecutor)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        // A new service proxy is built on every call; only the Retrofit instance behind it is
        // cached.
        return retrofit!!.create(ApiService::class.java)
    }
    /** 不带鉴权拦截器的 raw OkHttp 客户端 */
    fun getRawClient(): OkHttpClient {
        if (rawClientField == null) {
            rawClientField = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }
        return rawClientField!!
    }
    /**
     * 下载专用客户端（长超时）：读写超时 180 秒，连接失败自动重试。
     */
    fun getDownloadClient(): OkHttpClient {
        if (downloadClientField == null) {
            downloadClientField = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
        return downloadClientField!!
    }
    fun reset() { retrofit = null }
}
