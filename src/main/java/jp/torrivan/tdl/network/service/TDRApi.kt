/*
 * Describes two GET requests, resolved against the Retrofit base URL, with every argument sent as
 * a query parameter; each returns a Call that the caller must execute or enqueue.
 */
package jp.torrivan.tdl.network.service

import jp.torrivan.tdl.network.response.ArticleResponse
import jp.torrivan.tdl.network.response.FacilitiesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface TDRApi {
    @GET("disney/facility")
    fun getFacilities(@Query("f_type") f_type: String, @Query("park") park: String): Call<FacilitiesResponse>

    @GET("disney/article")
    fun getArticle(@Query("park") park: String, @Query("page") page: String): Call<ArticleResponse>
}
