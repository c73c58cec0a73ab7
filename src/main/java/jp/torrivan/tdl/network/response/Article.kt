/*
 * Describes one article as delivered in a list response, every field kept as received.
 */
package jp.torrivan.tdl.network.response

open class Article(
    val id: String,
    val title: String,
    val category_id: Int,
    val category_name: String,
    val img_url1: String,
    val img_desc1: String,
    val issue_date: String,
    val link_url: String
)
