/*
 * Exercises TdrMapFragment inside MainActivity: the camera and the two ground overlays, the pins
 * for each search type, the info window for each kind of facility and its tap into DetailActivity,
 * the filter screen's round trip through MainActivity.onActivityResult, the jump from a list row's
 * map button, and park switches and failed loads. Pins are compared as a map from each marker's
 * tag to the drawable name read from its bitmap's description. Tests poll with TestApi.idleUntil
 * until that map matches, because loads and getMapAsync finish later. The fragment's GoogleMap is
 * read from its private map field.
 */
package jp.torrivan.tdl;

import static jp.torrivan.tdl.TestApi.facility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.torrivan.tdl.model.MapFilter;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.view.detail.DetailActivity;
import jp.torrivan.tdl.view.main.MainActivity;
import jp.torrivan.tdl.view.main.attraction.AttractionFragment;
import jp.torrivan.tdl.view.main.map.TdrMapFilterActivity;
import jp.torrivan.tdl.view.main.map.TdrMapFragment;

/** The map page, its filter screen and the jump from a row, through the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class MapTest {

    /**
     * Set by start and read by every helper below, so start or showMapPage must run first.
     */
    private MainActivity activity;
    private TdrMapFragment fragment;

    @After
    public void stopServer() {
        TestApi.stop();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map page's fragment is looked up right after setup; it exists because MainActivity
        // keeps every page alive.
        fragment = TestApi.page(activity, TdrMapFragment.class);
    }

    private void tab(int position) {
        ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(position).performClick();
    }

    private GoogleMap showMapPage() {
        start();
        // Tab 3 is the map page; the map arrives asynchronously, so the helper waits for the
        // fragment's field.
        tab(3);
        TestApi.idleUntil(() -> map() != null);
        return map();
    }

    private GoogleMap map() {
        // Null until the fragment has received its GoogleMap.
        return ReflectionHelpers.getField(fragment, "map");
    }

    /** Each pin's facility id and the drawable of its image. */
    private Map<Object, String> pins() {
        // A TreeMap sorts entries by tag, which keeps failure messages readable; Map equality does
        // not depend on the order the markers were added.
        Map<Object, String> pins = new TreeMap<>();
        for (Marker marker : map().getMarkers()) {
            // The description has the form "…drawable/<name> scaled to 107 x 163"; the regex keeps
            // the name, and any other form is kept whole and fails the comparison.
            String image = shadowOf(marker.getIcon().getBitmap()).getDescription();
            // A marker's tag is its facility id.
            pins.put(marker.getTag(), image.replaceAll(".*drawable/(\\w+) scaled to 107 x 163", "$1"));
        }
        return pins;
    }

    private void awaitPins(Map<Object, String> expected) {
        TestApi.idleUntil(() -> pins().equals(expected));
    }

    private View infoWindow() {
        // The info window is taken as the last child added to the map view, and null when the view
        // has no children.
        ViewGroup mapView = (ViewGroup) fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
        return mapView.getChildCount() == 0 ? null : mapView.getChildAt(mapView.getChildCount() - 1);
    }

    /**
     * Arguments alternate between tag and drawable name; an odd count throws on the last pair.
     */
    private static Map<Object, String> expected(String... tagsAndPins) {
        Map<Object, String> pins = new TreeMap<>();
        for (int i = 0; i < tagsAndPins.length; i += 2) {
            pins.put(tagsAndPins[i], tagsAndPins[i + 1]);
        }
        return pins;
    }

    @Test
    public void showsTheParkWithBothOverlaysAndThePinsOfTheSearchType() throws Exception {
        // Two land shops and one sea shop; with land chosen, only p1 and p2 get pins.
        TestApi.serve(facility("p1", "tdl", "5"), facility("p2", "tdl", "5"), facility("q1", "tds", "5"));
        Config.setSearchType(MapFilter.SearchType.Shop);
        GoogleMap map = showMapPage();
        awaitPins(expected("p1", "shop_pin", "p2", "shop_pin"));

        // The land camera: this target, zoom 15.9 and bearing 157.
        CameraPosition camera = map.getCameraPosition();
        assertEquals(35.6325805743276, camera.target.latitude, 1e-9);
        assertEquals(139.881071560085, camera.target.longitude, 1e-9);
        assertEquals(15.9f, camera.zoom, 0);
        assertEquals(157f, camera.bearing, 0);
        // Both parks' overlays are added whichever park is chosen: index 0 is the land image and
        // index 1 the sea image.
        List<GroundOverlay> overlays = map.getGroundOverlays();
        assertEquals(R.drawable.tdl_map, overlays.get(0).getImage().getResourceId());
        assertEquals(35.628894, overlays.get(0).getBounds().southwest.latitude, 0);
        assertEquals(R.drawable.tds_map, overlays.get(1).getImage().getResourceId());
        assertEquals(139.891556, overlays.get(1).getBounds().northeast.longitude, 0);
    }

    @Test
    public void aPinsInfoWindowShowsItsFacilityAndATapOpensTheDetailOnce() throws Exception {
        TestApi.serve(facility("a1", "tdl", "1", "name", "コースター", "standby_time", "45", "fp_status", "発券終了"));
        GoogleMap map = showMapPage();
        // An attraction's pin uses map_pin_01.
        awaitPins(expected("a1", "map_pin_01"));

        map.getMarkers().get(0).showInfoWindow();
        // The window's icon loads asynchronously, so the test waits for it before reading texts.
        TestApi.idleUntil(() -> TestApi.showsLoadedImage(infoWindow().findViewById(R.id.ivIcon)));
        // Attraction window texts: name, two empty fields, FastPass status and the wait with 分
        // appended.
        assertEquals(Arrays.asList("コースター", "", "", "発券終了", "45分"), TestApi.texts(infoWindow()));

        // Clears earlier starts, so the next read sees only what the tap started.
        shadowOf(activity).clearNextStartedActivities();
        infoWindow().performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(System.getProperty("tdr.base_url") + "detail/a1", detail.getStringExtra("url"));
        infoWindow().performClick();
        // A second tap on the window starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachKindHasItsOwnInfoWindow() throws Exception {
        TestApi.serve(
                facility("g1", "tdl", "2", "name", "グリーティング", "standby_time", "30"),
                facility("s1", "tdl", "3", "name", "ショー", "schedule", "11:00", "area_name", "広場"),
                facility("r1", "tdl", "4", "name", "食堂", "operating_status", "9:00-", "standby_time", "20分"),
                facility("e1", "tdl", "6", "name", "トイレ", "goods", "おむつ台"));
        showMapPage();
        Object[][] kinds = {
                {MapFilter.SearchType.Greeting, "g1", Arrays.asList("グリーティング", "", "", "30分")},
                {MapFilter.SearchType.Show, "s1", Arrays.asList("ショー", "11:00", "広場")},
                {MapFilter.SearchType.Restaurant, "r1", Arrays.asList("食堂", "9:00-", "", "20分")},
                {MapFilter.SearchType.Toilet, "e1", Arrays.asList("トイレ", "おむつ台")},
        };
        for (Object[] kind : kinds) {
            // searchFacility is called directly, without the filter screen.
            fragment.searchFacility((MapFilter.SearchType) kind[0]);
            // Waits until the only pin is this kind's facility, which means the search has
            // finished.
            TestApi.idleUntil(() -> pins().keySet().equals(Collections.singleton(kind[1])));
            map().getMarkers().get(0).showInfoWindow();
            // Each kind lays out its own texts, for example show: name, schedule and area; toilet:
            // name and goods.
            assertEquals(kind[2], TestApi.texts(infoWindow()));
        }
    }

    @Test
    public void theFilterScreenReturnsTheChosenTypeAndTheMapShowsItsPins() throws Exception {
        TestApi.serve(facility("a1", "tdl", "1"),
                facility("r1", "tdl", "4", "goods_type", "1"), facility("r2", "tdl", "4", "goods_type", "4"));
        showMapPage();
        awaitPins(expected("a1", "map_pin_01"));

        fragment.getView().findViewById(R.id.btnSearch).performClick();
        // The search button starts the filter screen for a result with REQ_CODE, so MainActivity
        // passes the result on to the map page.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TdrMapFilterActivity.REQ_CODE, request.requestCode);
        // Land is chosen, so the filter screen is started in land mode.
        assertEquals(TdrMapFilterActivity.MODE_LAND, request.intent.getIntExtra(TdrMapFilterActivity.BOUNDS_MODE, -1));

        TdrMapFilterActivity filter = Robolectric.buildActivity(TdrMapFilterActivity.class, request.intent).setup().get();
        RecyclerView rows = filter.findViewById(R.id.rvFilter);
        // Fourteen rows: the heading and thirteen entries.
        TestApi.idleUntil(() -> rows.getChildCount() == 14);
        assertEquals(Arrays.asList("Search", "アトラクション(全て)", "アトラクション(FastPass)", "グリーティング",
                "ショー・パレード", "レストラン", "トイレ", "食べ歩き", "ポップコーン", "チュロス系", "鶏肉系", "ドリンク",
                "施設", "ショップ"), TestApi.texts(rows));
        // Row 7 has the land park's colour as its background.
        assertEquals(Color.rgb(229, 0, 99), ((ColorDrawable) rows.getChildAt(7).getBackground()).getColor());
        View popcorn = rows.getChildAt(8);
        assertEquals(R.drawable.popcorn, shadowOf(((ImageView) popcorn.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());

        // Choosing a row finishes the filter screen with RESULT_OK.
        popcorn.performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result goes to MainActivity, which hands it to the map page; only r1 matches
        // popcorn.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        awaitPins(expected("r1", "popcorn_pin"));

        TdrMapFilterActivity back = Robolectric.buildActivity(TdrMapFilterActivity.class, request.intent).setup().get();
        // Back leaves the filter screen with RESULT_CANCELED and no data.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        TestApi.idleAWhile();
        // A cancelled filter leaves the popcorn pins unchanged.
        assertEquals(expected("r1", "popcorn_pin"), pins());
    }

    @Test
    public void aRowsMapButtonShowsThatFacilityAloneCentredWithItsWindowOpen() throws Exception {
        TestApi.serve(facility("a1", "tdl", "1", "area_name", "北"),
                facility("a2", "tdl", "1", "area_name", "北", "lat", "35.6301", "lng", "139.8771"));
        start();
        ExpandableListView list = TestApi.page(activity, AttractionFragment.class).getView().findViewById(R.id.elv);
        // Three children: the area header, a1 and a2.
        TestApi.idleUntil(() -> list.getChildCount() == 3);

        // Child 2 is a2's row; its map button moves the pager to page 3.
        list.getChildAt(2).findViewById(R.id.btnToMap).performClick();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The map then shows a2 alone, with its info window open and the camera on its lat and
        // lng.
        awaitPins(expected("a2", "map_pin_01"));
        assertTrue(map().getMarkers().get(0).isInfoWindowShown());
        assertEquals(35.6301, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(139.8771, map().getCameraPosition().target.longitude, 1e-9);

        tab(0);
        // Leaving the map and coming back drops the single-facility view and shows every
        // attraction pin.
        tab(3);
        awaitPins(expected("a1", "map_pin_01", "a2", "map_pin_01"));
    }

    @Test
    public void theSeaButtonStoresTheParkMovesThereAndShowsItsPins() throws Exception {
        TestApi.serve(facility("p1", "tdl", "5"), facility("q1", "tds", "5", "lat", "35.625", "lng", "139.885"));
        Config.setSearchType(MapFilter.SearchType.Shop);
        showMapPage();
        awaitPins(expected("p1", "shop_pin"));

        fragment.getView().findViewById(R.id.btnSea).performClick();
        // The sea choice is stored at once, before any idling.
        assertEquals(Park.TDS, Config.getPark());
        awaitPins(expected("q1", "shop_pin"));
        // The camera moves to the sea park's own view, 35.625508 with zoom 15.7 and bearing 225,
        // and not to q1's coordinates.
        assertEquals(35.625508, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(15.7f, map().getCameraPosition().zoom, 0);
        assertEquals(225f, map().getCameraPosition().bearing, 0);
    }

    @Test
    public void aParkSwitchWhileTheOtherParkLoadsShowsTheNewParksPins() throws Exception {
        // An empty answer first, so the map's start-up load ends before the rows below are served.
        TestApi.serve();
        showMapPage();
        TestApi.serve(facility("a1", "tdl", "1"), facility("a2", "tdl", "1"), facility("b1", "tds", "1"));
        fragment.getView().findViewById(R.id.btnSea).performClick();
        // Land is chosen again before the sea load ends; only the land pins may remain.
        fragment.getView().findViewById(R.id.btnLand).performClick();
        awaitPins(expected("a1", "map_pin_01", "a2", "map_pin_01"));
    }

    @Test
    public void aLoadThatFailsWhileTheMapIsHiddenEndsTheLoadingDialog() throws Exception {
        TestApi.serve();
        showMapPage();
        // No answer from here, so the sea load fails.
        TestApi.serveNothing();
        fragment.getView().findViewById(R.id.btnSea).performClick();
        // Tab 5 hides the map page while the load is still running.
        tab(5);
        TestApi.idleAWhile();
        // App's waitDialog field is null once the loading dialog has ended, although the failure
        // arrived while the map was hidden.
        assertNull(ReflectionHelpers.getField(App.getInstance(), "waitDialog"));
    }

    @Test
    public void aMapPageViewMadeAgainGetsItsOwnMapWithOverlaysAndPins() throws Exception {
        TestApi.serve(facility("a1", "tdl", "1"), facility("a2", "tdl", "1"));
        showMapPage();
        awaitPins(expected("a1", "map_pin_01", "a2", "map_pin_01"));

        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Detaching and attaching destroys the map page's view and makes a new one with a new map
        // fragment.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> shown[0] = map);
        // Waits until the fragment's map field holds the new view's map, not the old one.
        TestApi.idleUntil(() -> shown[0] != null && map() == shown[0]);
        awaitPins(expected("a1", "map_pin_01", "a2", "map_pin_01"));
        // The new map gets both ground overlays again.
        assertEquals(2, shown[0].getGroundOverlays().size());
    }

    @Test
    public void restaurantPinsFollowGoodsBitsInOrderThenPriceAndTheFacilitysOwnIcon() throws Exception {
        // Each row is id, goods_type, price and icon, with an empty value meaning the field is
        // empty.
        String[][] rows = {
                {"r01", "1", "", ""}, {"r02", "2", "", ""}, {"r03", "8", "", ""}, {"r04", "16", "", ""},
                {"r05", "128", "", ""}, {"r06", "4", "", ""}, {"r07", "256", "", ""}, {"r08", "12", "", ""},
                {"r09", "5", "", ""}, {"r10", "0", "1", ""}, {"r11", "0", "2", ""}, {"r12", "0", "3", ""},
                {"r13", "0", "", ""}, {"r14", "1", "3", "drink_pin"}, {"r15", "0", "", "no_such_pin"}};
        String[] lines = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            lines[i] = facility(rows[i][0], "tdl", "4", "goods_type", rows[i][1], "price", rows[i][2], "icon", rows[i][3]);
        }
        TestApi.serve(lines);
        Config.setSearchType(MapFilter.SearchType.Restaurant);
        showMapPage();
        // Single bits: 1 popcorn, 2 churro, 8 smoked turkey, 16 smoked chicken, 128 waffle, 4
        // drink and 256 tipotoruta. For 12 (8+4) bit 8 wins over 4, and for 5 (4+1) bit 1 wins
        // over 4. With goods 0, price 1 to 3 picks restaurant01 to restaurant03, and no price
        // picks restaurant_pin. r14's own icon drink_pin wins over its goods and price, and r15's
        // unknown icon name falls back to map_pin_01.
        awaitPins(expected("r01", "popcorn_pin", "r02", "churro_pin", "r03", "smokedturkey_pin",
                "r04", "smokedchiken_pin", "r05", "waffle_pin", "r06", "drink_pin", "r07", "tipotoruta_pin",
                "r08", "smokedturkey_pin", "r09", "popcorn_pin", "r10", "restaurant01_pin", "r11", "restaurant02_pin",
                "r12", "restaurant03_pin", "r13", "restaurant_pin", "r14", "drink_pin", "r15", "map_pin_01"));
    }

    @Test
    public void eachSearchTypeShowsItsKindAndFoodTypesAreNarrowedByGoodsBits() throws Exception {
        // a1 and a2 differ only in fp_flg; g1 and g2 differ only in icon; r1 to r6 differ only in
        // goods_type.
        TestApi.serve(facility("a1", "tdl", "1", "fp_flg", "1"), facility("a2", "tdl", "1", "fp_flg", "0"),
                facility("g1", "tdl", "2", "icon", "show"), facility("g2", "tdl", "2", "icon", "waffle_pin"),
                facility("r1", "tdl", "4", "goods_type", "1"), facility("r2", "tdl", "4", "goods_type", "2"),
                facility("r3", "tdl", "4", "goods_type", "256"), facility("r4", "tdl", "4", "goods_type", "16"),
                facility("r5", "tdl", "4", "goods_type", "12"), facility("r6", "tdl", "4", "goods_type", "0"),
                facility("e1", "tdl", "6"));
        showMapPage();
        // AttractionFP keeps fp_flg 1 only. A greeting icon "show" gives show_pin, and
        // "waffle_pin" is used as given. Churro keeps bits 2 and 256, SmokedTurkey keeps 16 and
        // 12, and Drink keeps 12 (which has bit 4) while still drawing it with smokedturkey_pin.
        // r6 with goods 0 matches no food type.
        Object[][] searches = {
                {MapFilter.SearchType.AttractionFP, expected("a1", "map_pin_01")},
                {MapFilter.SearchType.Greeting, expected("g1", "show_pin", "g2", "waffle_pin")},
                {MapFilter.SearchType.Popcorn, expected("r1", "popcorn_pin")},
                {MapFilter.SearchType.Churro, expected("r2", "churro_pin", "r3", "tipotoruta_pin")},
                {MapFilter.SearchType.SmokedTurkey, expected("r4", "smokedchiken_pin", "r5", "smokedturkey_pin")},
                {MapFilter.SearchType.Drink, expected("r5", "smokedturkey_pin")},
                {MapFilter.SearchType.Toilet, expected("e1", "toilet_pin")},
        };
        for (Object[] search : searches) {
            // Each search replaces the previous pins, so the expected map must match exactly.
            fragment.searchFacility((MapFilter.SearchType) search[0]);
            @SuppressWarnings("unchecked") Map<Object, String> pins = (Map<Object, String>) search[1];
            awaitPins(pins);
        }
    }
}
