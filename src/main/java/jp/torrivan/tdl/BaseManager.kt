/*
 * Maps between the app's MapFilter.SearchType values and the string codes stored in each
 * facility's f_type field, alongside the two park codes that subclasses filter on. Several search
 * types share one code, so converting a type to a code and back can return a different type.
 */
package jp.torrivan.tdl

import jp.torrivan.tdl.model.MapFilter

open class BaseManager {

    // パーク・施設種類(f_type)
    protected val TDL = "tdl"
    protected val TDS = "tds"
    protected val ATTRACTION = "1"
    protected val GREETING = "2"
    protected val SHOW = "3"
    protected val RESTAURANT = "4"
    protected val SHOP = "5"
    protected val EQUIPMENT = "6"

    protected val F_TYPES = listOf(ATTRACTION, GREETING, SHOW, RESTAURANT, SHOP, EQUIPMENT)

    /**
     * All food categories map to the restaurant code "4", and any type not listed yields an empty
     * string rather than one of the codes above.
     */
    fun convertF_TYPE(type: MapFilter.SearchType) = when (type) {
        MapFilter.SearchType.Attraction -> ATTRACTION
        MapFilter.SearchType.AttractionFP -> ATTRACTION
        MapFilter.SearchType.Greeting -> GREETING
        MapFilter.SearchType.Show -> SHOW
        MapFilter.SearchType.Restaurant -> RESTAURANT
        MapFilter.SearchType.Popcorn -> RESTAURANT
        MapFilter.SearchType.Churro -> RESTAURANT
        MapFilter.SearchType.SmokedTurkey -> RESTAURANT
        MapFilter.SearchType.Drink -> RESTAURANT
        MapFilter.SearchType.Waffle -> RESTAURANT
        MapFilter.SearchType.Shop -> SHOP
        MapFilter.SearchType.Toilet -> EQUIPMENT
        else -> ""
    }

    /**
     * Each code maps back to a single type, e.g. "4" gives Restaurant even when it came from
     * Popcorn; unknown codes fall back to Attraction.
     */
    fun convertSearchType(type : String) : MapFilter.SearchType{
        return when(type){
            ATTRACTION -> MapFilter.SearchType.Attraction
            GREETING -> MapFilter.SearchType.Greeting
            SHOW -> MapFilter.SearchType.Show
            RESTAURANT -> MapFilter.SearchType.Restaurant
            SHOP -> MapFilter.SearchType.Shop
            EQUIPMENT -> MapFilter.SearchType.Toilet
            else -> MapFilter.SearchType.Attraction
        }
    }
}
