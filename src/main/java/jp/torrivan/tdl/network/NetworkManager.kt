/*
 * Fetches facility lists by type and park from the remote facilities API, saves them through
 * RealmManager and passes them to caller callbacks. Every public method ends in getDataAsync,
 * which queues one request, turns the results into Facility objects, saves them and only then
 * reports success. The update methods first deliver what the cache holds for the park chosen by
 * Config, then the fresh network list. The get methods skip the cache and ask for a fixed park or
 * the configured one. For attractions, the greeting request starts only after the attraction
 * request succeeds, so the two calls run one after the other.
 */
package jp.torrivan.tdl.network

import android.util.Log

import jp.torrivan.tdl.BaseManager
import jp.torrivan.tdl.Config
import jp.torrivan.tdl.model.RealmManager
import jp.torrivan.tdl.model.`object`.Facility
import jp.torrivan.tdl.network.response.FacilitiesResponse
import jp.torrivan.tdl.network.service.TDRService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

@JvmSuppressWildcards
class NetworkManager : BaseManager() {

    private val TAG = "NetworkManager"

    /**
     * The four update methods differ only in the facility type they pass. Each reads the park from
     * Config at call time, so changing that setting affects the next call.
     */
    fun updateAttraction(onLoadedLocalData: (List<Facility>) -> Unit,
                         onLoadedNetworkData: (Boolean, List<Facility>) -> Unit,
                         onFailed: ((Throwable) -> Unit)?) {
        updateFacilities(ATTRACTION, onLoadedLocalData, onLoadedNetworkData, onFailed)
    }

    fun updateShow(onLoadedLocalData: (List<Facility>) -> Unit,
                   onLoadedNetworkData: (Boolean, List<Facility>) -> Unit,
                   onFailed: ((Throwable) -> Unit)?) {
        updateFacilities(SHOW, onLoadedLocalData, onLoadedNetworkData, onFailed)
    }

    fun updateRestaurant(onLoadedLocalData: (List<Facility>) -> Unit,
                         onLoadedNetworkData: (Boolean, List<Facility>) -> Unit,
                         onFailed: ((Throwable) -> Unit)?) {
        updateFacilities(RESTAURANT, onLoadedLocalData, onLoadedNetworkData, onFailed)
    }

    fun updateShop(onLoadedLocalData: (List<Facility>) -> Unit,
                   onLoadedNetworkData: (Boolean, List<Facility>) -> Unit,
                   onFailed: ((Throwable) -> Unit)?) {
        updateFacilities(SHOP, onLoadedLocalData, onLoadedNetworkData, onFailed)
    }

    fun updateMapData(onLoadedLocalData: (List<Facility>) -> Unit,
                      onLoadedNetworkData: (Boolean, List<Facility>) -> Unit,
                      onFailed: ((Throwable) -> Unit)?) {
        // Map data uses the configured search type, passed through convertF_TYPE, in place of a
        // fixed facility type. The park is chosen the same way as for the other update methods.
        val filter = Config.getSearchType()
        updateFacilities(convertF_TYPE(filter), onLoadedLocalData, onLoadedNetworkData, onFailed)
    }

    // Delivers cached facilities first, then the network result with whether it was for TDL
    private fun updateFacilities(f_type: String,
                                 onLoadedLocalData: (List<Facility>) -> Unit,
                                 onLoadedNetworkData: (Boolean, List<Facility>) -> Unit,
                                 onFailed: ((Throwable) -> Unit)?) {
        val realmManager = RealmManager()
        val park: String = if (Config.isLand()) TDL else TDS
        // For attractions this becomes [ATTRACTION, GREETING], so one cache query returns both
        // kinds for the park.
        val type = mutableListOf(f_type)
        // The attraction list also includes greetings, from the cache and from the network.
        if (f_type == ATTRACTION) {
            type.add(GREETING)
        }
        val facilities = realmManager.selectFacilities(type, park)
        // With an empty cache, onLoadedLocalData is never called and the caller only hears from
        // the network callback or onFailed.
        if (facilities.isNotEmpty()) {
            onLoadedLocalData.invoke(facilities.toMutableList())
        }
        // The network step always runs, even when cached data was delivered. The callers therefore
        // get two lists and must replace the first with the second.
        getDataAsync(f_type, park, { fetched ->
            if (f_type == ATTRACTION) {
                // Suppose the attraction request returns 3 items and the greeting request returns
                // 2; the caller then receives one list of 5. If the greeting request fails,
                // onFailed fires and the attraction list is not delivered, although getDataAsync
                // has already saved it.
                getDataAsync(GREETING, park, { onLoadedNetworkData.invoke(park == TDL, fetched + it) }, onFailed)
            } else {
                onLoadedNetworkData.invoke(park == TDL, fetched)
            }
        }, onFailed)
    }

    /**
     * The get methods each fix both type and park. Both callbacks default to null, so a caller may
     * fire a request only to refresh the cache. Each also logs a method name from the current
     * thread's stack trace at verbose level under the tag devuser.
     */
    fun getTDLAttraction(
            onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
            onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(ATTRACTION, TDL, onSuccess, onFailed)
    }

    fun getTDLGreeting(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                       onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(GREETING, TDL, onSuccess, onFailed)
    }

    fun getTDLShow(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                   onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(SHOW, TDL, onSuccess, onFailed)
    }

    fun getTDLRestaurant(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                         onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(RESTAURANT, TDL, onSuccess, onFailed)
    }

    fun getTDLShop(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                   onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(SHOP, TDL, onSuccess, onFailed)
    }

    fun getTDLEquipment(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                        onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(EQUIPMENT, TDL, onSuccess, onFailed)
    }

    fun getTDSAttraction(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                         onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(ATTRACTION, TDS, onSuccess, onFailed)
    }

    fun getTDSGreeting(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                       onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(GREETING, TDS, onSuccess, onFailed)
    }

    fun getTDSShow(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                   onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(SHOW, TDS, onSuccess, onFailed)
    }

    fun getTDSRestaurant(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                         onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(RESTAURANT, TDS, onSuccess, onFailed)
    }

    fun getTDSShop(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                   onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(SHOP, TDS, onSuccess, onFailed)
    }

    fun getTDSEquipment(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                        onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        getDataAsync(EQUIPMENT, TDS, onSuccess, onFailed)
    }

    fun getMapData(onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
                   onFailed: ((Throwable) -> Unit)? = null) {
        Thread.currentThread().stackTrace[2].let { Log.v("devuser", it.methodName) }
        // Unlike the fixed getters, the park and type are both read from Config when the call is
        // made.
        val park = if (Config.isLand()) TDL else TDS
        val filter = Config.getSearchType()
        getDataAsync(convertF_TYPE(filter), park, onSuccess, onFailed)
    }

    /**
     * Results reach the caller only through the callbacks. A request that succeeds but whose save
     * fails still reports failure, so onSuccess always means the cache was updated.
     */
    fun getDataAsync(
            f_type: String, park: String,
            onSuccess: ((ArrayList<Facility>) -> Unit)? = null,
            onFailed: ((Throwable) -> Unit)? = null) {

        Log.d(TAG, "getDataAsync($f_type, $park)")

        // A new service and API instance are built for every request. The response is handled in
        // onResponse or onFailure, not returned.
        TDRService()
                .createApi()
                .getFacilities(f_type, park)
                .enqueue(object : Callback<FacilitiesResponse> {
                    override fun onResponse(call: Call<FacilitiesResponse>, response: Response<FacilitiesResponse>) {
                        val facilities = ArrayList<Facility>()
                        // An error status, a null body or null results goes to onFailed, and
                        // nothing is saved.
                        val results = response.body()?.results
                        if (!response.isSuccessful || results == null) {
                            onFailed?.invoke(HttpException(response))
                            return
                        }
                        // Each result is mapped one to one, so the saved list and the list given
                        // to onSuccess keep the response order and size.
                        results.forEach {
                            facilities.add(it.toFacility())
                        }
                        val realmManager = RealmManager()
                        // Saving happens before any callback, so a caller that reads the cache
                        // from onSuccess sees the new data.
                        val isSuccess = realmManager.saveFacilities(facilities)
                        // onSuccess runs only when saveFacilities returns true. Otherwise onFailed
                        // is called.
                        if (isSuccess) {
                            onSuccess?.invoke(facilities)
                        } else {
                            onFailed?.invoke(IllegalStateException("facilities were not saved"))
                        }
                    }

                    // Transport-level errors such as no connection arrive here instead of in
                    // onResponse. Nothing is saved, and the error is logged and passed on
                    // unchanged.
                    override fun onFailure(call: Call<FacilitiesResponse>, t: Throwable) {
                        Log.e(TAG, "onFailure: ${t.localizedMessage}")
                        onFailed?.invoke(t)
                    }
                })
    }
}
