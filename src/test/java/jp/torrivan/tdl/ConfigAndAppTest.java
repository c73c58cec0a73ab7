/*
 * Checks the preference-backed settings in Config and App and the type conversions in
 * MapFilter.SearchType and BaseManager. Each test reads the default SharedPreferences directly to
 * see the keys and values that were written. The dialog test drives App's loading dialog, failure
 * dialog and toast helpers on a bare Activity.
 */
package jp.torrivan.tdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.torrivan.tdl.model.MapFilter;
import jp.torrivan.tdl.model.Park;

/** Config, MapFilter.SearchType, BaseManager's conversions and App's dialogs and settings. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndAppTest {

    /**
     * The assertions expect Config and App to store their settings here, under the keys park,
     * searchType and launchTimes.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    @Test
    public void parkSearchTypeAndMapIdAreKeptInThePreferences() {
        // With empty preferences the defaults are the land park, the Attraction search type and no
        // facility id for the map.
        assertEquals(Park.TDL, Config.getPark());
        assertEquals(MapFilter.SearchType.Attraction, Config.getSearchType());
        assertFalse(Config.hasIdForMap());

        Config.setPark(Park.TDS);
        Config.setSearchType(MapFilter.SearchType.SmokedTurkey);
        Config.setForMap("a1");
        // The park and the search type are stored as lower-case text, for example SmokedTurkey as
        // "smokedturkey".
        assertEquals("tds", preferences().getString("park", null));
        assertEquals("smokedturkey", preferences().getString("searchType", null));
        assertEquals(Park.TDS, Config.getPark());
        assertFalse(Config.isLand());
        assertEquals("tds", Config.getParkString());
        assertEquals(MapFilter.SearchType.SmokedTurkey, Config.getSearchType());
        // The id set for the map is read back unchanged until clearIdForMap removes it.
        assertEquals("a1", Config.getForMap());

        Config.clearIdForMap();
        assertFalse(Config.hasIdForMap());
    }

    @Test
    public void anUnknownParkIsSeaAndANonTextParkIsRewrittenAsLand() {
        // Any park text other than the land's, here "xyz", reads as the sea park.
        preferences().edit().putString("park", "xyz").commit();
        assertEquals(Park.TDS, Config.getPark());
        // An int under the same key reads as land, and getPark rewrites the key as the text "tdl",
        // which the next assertion checks.
        preferences().edit().putInt("park", 1).commit();
        assertEquals(Park.TDL, Config.getPark());
        assertEquals("tdl", preferences().getString("park", null));
    }

    @Test
    public void searchTypesMatchTheirExactTextAndConvertToFacilityTypes() {
        assertEquals(MapFilter.SearchType.SmokedTurkey, MapFilter.SearchType.getType("smokedturkey"));
        // The lookup is case-sensitive, so the enum name's own casing gives null.
        assertNull(MapFilter.SearchType.getType("SmokedTurkey"));

        BaseManager manager = new BaseManager();
        // One facility type per SearchType in declaration order, twelve in all; the six values at
        // positions 4 to 9 all map to the restaurant type "4".
        String[] fTypes = {"1", "1", "2", "3", "4", "4", "4", "4", "4", "4", "5", "6"};
        MapFilter.SearchType[] types = MapFilter.SearchType.values();
        for (int i = 0; i < types.length; i++) {
            // The type's name is the failure message, so a mismatch shows which value broke.
            assertEquals(types[i].toString(), fTypes[i], manager.convertF_TYPE(types[i]));
        }
        // Although six search types share "4", converting back gives Restaurant.
        assertEquals(MapFilter.SearchType.Restaurant, manager.convertSearchType("4"));
        assertEquals(MapFilter.SearchType.Toilet, manager.convertSearchType("6"));
        // An unknown facility type such as "9" falls back to Attraction.
        assertEquals(MapFilter.SearchType.Attraction, manager.convertSearchType("9"));
    }

    @Test
    public void appShowsOneLoadingDialogAndTheFailureDialogAndToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App app = App.getInstance();
        app.startLoading(activity);
        // A second call while the dialog is showing must not open another one, so one dialog has
        // been shown.
        app.startLoading(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog loading = ShadowDialog.getLatestDialog();
        app.endLoading();
        assertFalse(loading.isShowing());

        app.showNetworkFailedDialog(activity);
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_network_connect_faled_message), shadowOf(failure).getMessage().toString());
        // The neutral button dismisses the failure dialog; idleAWhile lets the dismissal run
        // before the check.
        failure.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApi.idleAWhile();
        assertFalse(failure.isShowing());

        app.showNetworkFailedToast(activity);
        assertEquals(app.getString(R.string.alert_network_connect_faled_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchTimesAndTheReviewFlagAreKept() {
        App app = App.getInstance();
        // Fresh preferences give zero launches and a review still required.
        assertEquals(0, app.getLaunchTimes());
        assertTrue(app.isReviewRequired());
        app.setLaunchTimes(3);
        app.setReviewRequired(false);
        // The launch count is stored as an int under "launchTimes".
        assertEquals(3, preferences().getInt("launchTimes", 0));
        assertEquals(3, app.getLaunchTimes());
        assertFalse(app.isReviewRequired());
    }
}
