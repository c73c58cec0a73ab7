/*
 * Builds a TDRApi implementation through Retrofit, with Gson conversion and an OkHttp client that
 * logs full request and response bodies.
 */
package jp.torrivan.tdl.network.service

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TDRService {

    /**
     * Each call builds a new client and rereads BASE_URL, so a changed property affects only APIs
     * created afterwards.
     */
    fun createApi(): TDRApi {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(TDRConfig.BASE_URL)
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    })
                    .build()
            )
            .build()
            .create(TDRApi::class.java)
    }
}
