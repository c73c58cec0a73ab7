/*
 * Wraps one page of articles together with the page number reported alongside it.
 */
package jp.torrivan.tdl.network.response

data class ArticleResponse(
    val current_page: Int,
    val data: List<Article>
)
