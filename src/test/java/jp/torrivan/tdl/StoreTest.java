/*
 * Checks the RealmManager store, FacilityResult lookups and Facility.createJsonItem, using rows
 * built from TestApi.facility lines. Saving is checked as an upsert by id, and the selects as
 * filters by facility type and park. Map data is checked under the Config park and search type.
 * The tests also check that a failing batch is dropped as a whole and that item values are read as
 * text.
 */
package jp.torrivan.tdl;

import static jp.torrivan.tdl.TestApi.facility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.torrivan.tdl.model.FacilityResult;
import jp.torrivan.tdl.model.MapFilter;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.RealmManager;
import jp.torrivan.tdl.model.object.Facility;

/** RealmManager, FacilityResult and Facility.createJsonItem over the app's store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * JUnit builds a new test instance, and so a new RealmManager, for each test.
     */
    private final RealmManager store = new RealmManager();

    /**
     * keyValues are extra key and value pairs passed on to TestApi.facility, such as "name", "旧".
     */
    private static Facility row(String id, String park, String fType, String... keyValues) throws JSONException {
        return Facility.createJsonItem(new JSONObject(facility(id, park, fType, keyValues)));
    }

    private static List<String> ids(List<Facility> facilities) {
        List<String> ids = new ArrayList<>();
        for (Facility facility : facilities) {
            ids.add(facility.realmGet$id());
        }
        return ids;
    }

    @Test
    public void saveUpsertsByIdAndEachSelectReadsItsTypeAndPark() throws Exception {
        assertTrue(store.saveFacilities(Arrays.asList(row("a1", "tdl", "1", "name", "旧"), row("s1", "tdl", "3"),
                row("b1", "tds", "1"), row("p1", "tds", "5"))));
        // Saving a1 again with a new name replaces the row instead of adding a second one.
        assertTrue(store.saveFacilities(Arrays.asList(row("a1", "tdl", "1", "name", "新"), row("e1", "tdl", "6"))));

        // The selects read types as 1 attraction, 3 show, 6 equipment and 5 shop. Each select also
        // filters by park, so b1 stays out of the land attractions.
        assertEquals(Arrays.asList("a1"), ids(store.selectTDLAttractions()));
        assertEquals("新", store.selectFacility("a1").realmGet$name());
        assertEquals(Arrays.asList("b1"), ids(store.selectTDSAttractions()));
        assertEquals(Arrays.asList("s1"), ids(store.selectTDLShows()));
        assertEquals(Arrays.asList("e1"), ids(store.selectTDLEquipments()));
        assertEquals(Arrays.asList("p1"), ids(store.selectTDSShops()));
        assertTrue(store.selectTDSShows().isEmpty());
        // The result follows the order of the given types: s1 for "3" comes before a1 for "1".
        assertEquals(Arrays.asList("s1", "a1"), ids(store.selectFacilities(Arrays.asList("3", "1"), "tdl")));

        Config.setPark(Park.TDS);
        Config.setSearchType(MapFilter.SearchType.Shop);
        // With TDS and Shop set in Config, the map data is the sea row of type 5, p1.
        assertEquals(Arrays.asList("p1"), ids(store.selectMapData()));
        assertEquals(Arrays.asList("p1"), ids(FacilityResult.getFacilities("5", Park.TDS)));
        assertEquals(Arrays.asList("a1"), ids(FacilityResult.getFacilities("1", Park.TDL)));
    }

    @Test
    public void aBatchWithAFailingRowKeepsNothingAndAnUnknownIdIsNull() throws Exception {
        // The null row makes the whole batch fail, so a1, which comes before it in the same list,
        // is not kept either.
        assertFalse(store.saveFacilities(Arrays.asList(row("a1", "tdl", "1"), null)));
        assertNull(store.selectFacility("a1"));
        assertTrue(store.selectTDLAttractions().isEmpty());
    }

    @Test
    public void createJsonItemReadsEveryKeyAsTextAndRejectsAnItemWithoutOne() throws Exception {
        JSONObject item = new JSONObject(facility("a1", "tdl", "1", "name", "コースター"));
        // A numeric value is read back as its text form, "35.5".
        item.put("lat", 35.5);
        Facility facility = Facility.createJsonItem(item);
        assertEquals("コースター", facility.realmGet$name());
        assertEquals("35.5", facility.realmGet$lat());

        // Without facility_status_cd the item is rejected with a JSONException.
        item.remove("facility_status_cd");
        try {
            Facility.createJsonItem(item);
            throw new AssertionError("an item without facility_status_cd was taken");
        } catch (JSONException expected) {
        }
    }
}
