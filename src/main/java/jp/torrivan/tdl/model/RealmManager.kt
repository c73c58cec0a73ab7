/*
 * Reads and writes Facility records in the default Realm, filtering by the f_type and park codes
 * inherited from BaseManager. Writes go through saveFacilities in a single transaction. Every read
 * by type goes through the private single-type query, which the fixed per-park helpers, the list
 * overload and the Config-based map query all call. Lookups by id use their own query.
 */
package jp.torrivan.tdl.model

import android.util.Log
import io.realm.Realm
import jp.torrivan.tdl.BaseManager
import jp.torrivan.tdl.Config
import jp.torrivan.tdl.model.`object`.Facility

class RealmManager : BaseManager() {

    private val TAG = "RealmManager"

    /**
     * Facility保存処理
     */
    fun saveFacilities(facilities: List<Facility>): Boolean {
        var success = true
        val realm = Realm.getDefaultInstance()
        try{
            // All inserts share one transaction, so an exception on any facility abandons the
            // whole batch and the method returns false.
            realm.executeTransaction { r ->
                facilities.forEach {
                    r.insertOrUpdate(it)
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, e.localizedMessage ?: e.toString())
            success = false
        } finally {
            // Runs on both success and failure, so the instance opened above is closed either way.
            realm.close()
        }
        return success
    }

    /**
     * DB取得(f_typeごと)
     */
    fun selectTDLAttractions() = selectFacilities(ATTRACTION, TDL)
    fun selectTDLGreetings() = selectFacilities(GREETING, TDL)
    fun selectTDLShows() = selectFacilities(SHOW, TDL)
    fun selectTDLRestaurants() = selectFacilities(RESTAURANT, TDL)
    fun selectTDLShops() = selectFacilities(SHOP, TDL)
    fun selectTDLEquipments() = selectFacilities(EQUIPMENT, TDL)
    fun selectTDSAttractions() = selectFacilities(ATTRACTION, TDS)
    fun selectTDSGreetings() = selectFacilities(GREETING, TDS)
    fun selectTDSShows() = selectFacilities(SHOW, TDS)
    fun selectTDSRestaurants() = selectFacilities(RESTAURANT, TDS)
    fun selectTDSShops() = selectFacilities(SHOP, TDS)
    fun selectTDSEquipments() = selectFacilities(EQUIPMENT, TDS)

    /**
     * Config情報を用いてマップ用データを返す用。
     */
    fun selectMapData(): List<Facility>{
        val park = if(Config.isLand()) TDL else TDS
        // A search type with no mapping becomes the empty code, so the query then matches only
        // facilities whose f_type is empty.
        return selectFacilities(convertF_TYPE(Config.getSearchType()), park)
    }

    /**
     * 複数f_typeでの取得
     */
    fun selectFacilities(f_types: List<String>, park: String): List<Facility> {
        var facilities = mutableListOf<Facility>()
        // Results are joined in list order, e.g. ["1","4"] with "tds" gives TDS attractions
        // followed by TDS restaurants.
        f_types.forEach {
            facilities.addAll(selectFacilities(it, park))
        }
        return facilities.toList()
    }

    /**
     * f_typeごとのDB取得規定メソッド
     */
    private fun selectFacilities(f_type: String, park: String): List<Facility> {
        return Realm.getDefaultInstance()
                .where(Facility::class.java)
                .equalTo("f_type", f_type)
                .equalTo("park", park)
                .findAll()
    }

    /**
     * 施設情報取得処理
     */
    fun selectFacility(id: String): Facility? {
        return Realm.getDefaultInstance()
                .where(Facility::class.java)
                .equalTo("id", id)
                .findFirst()
    }
}
