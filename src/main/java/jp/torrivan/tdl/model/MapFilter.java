/*
 * Serializable menu entries for filtering the map, each pairing a category, a display label, an
 * optional link and a search type. loadData builds a fixed list of eleven entries in display
 * order: six under Search, four under Tabearuki and one under Facility, with an empty link where
 * none applies. SearchType's text doubles as the value Config persists, and getType maps that text
 * back to a constant.
 */
package jp.torrivan.tdl.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapFilter implements Serializable {
    public MapFilter() {
    }

    //カテゴリ
    public enum Category {
        /**
         * The sort key runs 1, 2, 3 in declaration order, so sorting by it gives the same order as
         * the ordinals.
         */
        Search("Search", 1),
        Tabearuki("食べ歩き", 2),
        Facility("施設", 3);

        private final int sort;
        private final String text;

        Category(String text, int sort) {
            this.text = text;
            this.sort = sort;
        }

        public int getSortKey() {
            return sort;
        }

        /**
         * Returns the label passed to the constructor, so for example Facility prints as 施設 rather
         * than its constant name.
         */
        @Override
        public String toString() {
            return this.text;
        }
    }

    //種別
    public enum SearchType {
        Attraction("attraction"),
        AttractionFP("attractionFP"),
        Greeting("greeting"),
        Show("show"),
        Restaurant("restaurant"),
        Popcorn("popcorn"),
        Churro("churro"),
        SmokedTurkey("smokedturkey"),
        Drink("drink"),
        Waffle("waffle"),
        Shop("shop"),
        Toilet("toilet");
        private final String text;

        SearchType(String text) {
            this.text = text;
        }

        /**
         * Linear, case-sensitive match against each constant's text: "attractionFP" yields
         * AttractionFP, while "AttractionFP" or any unknown text falls through to null.
         */
        public static SearchType getType(String str) {
            for (SearchType t : SearchType.values()) {

                Log.v("devlog",str + "=" + t.toString() + "|");
                if (str.equals(t.toString()))
                    return t;
            }
            return null;
        }
        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Only the category has a getter; text, link and type are read as public fields.
     */
    public Category getCategory() {
        return category;
    }

    public Category category;
    public String text;
    public String link;
    public SearchType type;

    /**
     * Builds a fresh list of fresh objects on every call, so a change made by one caller doesn't
     * reach another. Waffle is declared in SearchType but gets no entry here.
     */
    public static List<MapFilter> loadData() {
        List<MapFilter> result = new ArrayList<MapFilter>();

        // Search
        MapFilter obj = new MapFilter();
        // Entries are grouped by category in list order; the list is not sorted by getSortKey
        // here.
        obj.category = Category.Search;
        obj.text = "アトラクション(全て)";
        obj.link = "";
        obj.type = SearchType.Attraction;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Search;
        obj.text = "アトラクション(FastPass)";
        obj.link = "";
        obj.type = SearchType.AttractionFP;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Search;
        obj.text = "グリーティング";
        obj.link = "";
        obj.type = SearchType.Greeting;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Search;
        obj.text = "ショー・パレード";
        obj.link = "http://www.tokyodisneyresort.jp/sp/news/tdr.html";
        obj.type = SearchType.Show;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Search;
        obj.text = "レストラン";
        obj.link = "https://castel.jp/crowd/tdl/?f=android";
        obj.type = SearchType.Restaurant;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Search;
        obj.text = "トイレ";
        obj.link = "";
        obj.type = SearchType.Toilet;
        result.add(obj);

        // Tabearuki
        obj = new MapFilter();
        obj.category = Category.Tabearuki;
        obj.text = "ポップコーン";
        obj.link = "";
        obj.type = SearchType.Popcorn;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Tabearuki;
        obj.text = "チュロス系";
        obj.link = "";
        obj.type = SearchType.Churro;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Tabearuki;
        obj.text = "鶏肉系";
        obj.link = "";
        obj.type = SearchType.SmokedTurkey;
        result.add(obj);

        obj = new MapFilter();
        obj.category = Category.Tabearuki;
        obj.text = "ドリンク";
        obj.link = "";
        obj.type = SearchType.Drink;
        result.add(obj);

        // 施設
        obj = new MapFilter();
        obj.category = Category.Facility;
        obj.text = "ショップ";
        obj.link = "";
        obj.type = SearchType.Shop;
        result.add(obj);

        return result;
    }
}
