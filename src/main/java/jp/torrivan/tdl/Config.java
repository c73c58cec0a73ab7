/*
 * Static accessors that persist app-wide settings in the default SharedPreferences, reached
 * through App.getInstance, so none may run before App.onCreate. They keep a map ID whose absence
 * is marked by a sentinel, the selected search type stored as its text, and the selected park
 * stored as its code. Each getter falls back to a default when its key is missing or unreadable.
 */
package jp.torrivan.tdl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.torrivan.tdl.model.MapFilter;
import jp.torrivan.tdl.model.Park;

/**
 * このアプリの設定管理クラス。
 * 以下情報を保有。
 * - マップ用のID
 * - 検索タイプ
 * - Park
 *
 */
public class Config {
    private static final String ID_FOR_MAP = "idForMap";
    /**
     * Sentinel returned when no ID is stored; hasIdForMap compares against it, so storing this
     * exact value reads back as having no ID.
     */
    private static final String ID_FOR_MAP_DEFAULT = "-";

    public static void setForMap(String id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ID_FOR_MAP, id);
        editor.apply();
    }

    public static String getForMap() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        String result = ID_FOR_MAP_DEFAULT;
        try {
            result = sp.getString(ID_FOR_MAP, ID_FOR_MAP_DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean hasIdForMap() {
        return !ID_FOR_MAP_DEFAULT.equals(getForMap());
    }

    public static void clearIdForMap() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(ID_FOR_MAP);
        // Removing the key makes getForMap fall back to the sentinel again.
        editor.apply();
    }

    // region // 検索タイプ
    public static void setSearchType(MapFilter.SearchType type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        // Stores the enum's toString text, for example "attractionFP", not its constant name,
        // because getSearchType looks it up with SearchType.getType.
        editor.putString("searchType", type.toString());
        editor.apply();
    }

    public static MapFilter.SearchType getSearchType() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        String result = MapFilter.SearchType.Attraction.toString();
        try {
            result = sp.getString("searchType", MapFilter.SearchType.Attraction.toString());
        } catch (Exception e) {
        }
        Log.v("devlog", result);
        // Returns null when the stored text matches no SearchType, because getType does.
        return MapFilter.SearchType.getType(result);
    }
    // endregion

    // region // ランド or シー
    public static void setPark(Park park) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("park", park.getString());
        editor.apply();
    }

    public static boolean isLand() {
        return getPark().equals(Park.TDL);
    }

    public static Park getPark() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        String result;
        try {
            result = sp.getString("park", Park.TDL.getString());
        } catch (Exception e) {
            editor.putString("park", Park.TDL.getString());
            editor.apply();
            result = sp.getString("park", Park.TDL.getString());
        }
        // Any stored code other than "tdl" maps to TDS.
        if (result.equals(Park.TDL.getString()))
            return Park.TDL;
        else
            return Park.TDS;
    }

    public static String getParkString() {
        if (getPark() == Park.TDL)
            return "tdl";
        else
            return "tds";
    }
    // endregion
}
