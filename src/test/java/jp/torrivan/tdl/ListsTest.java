/*
 * Drives MainActivity's attraction, show, restaurant and shop pages with served facility rows. It
 * checks what each list shows, how a park switch and a failed or missing answer behave,
 * pull-to-refresh, and the row tap that opens DetailActivity. Most tests start MainActivity, click
 * a footer tab, then poll with TestApi.idleUntil until the list's child count or texts match,
 * because each answer arrives on a background thread and is posted back. The h2000dp qualifier
 * makes the screen tall enough that every row has a child view to count. Each test stops the
 * server afterwards.
 */
package jp.torrivan.tdl;

import static jp.torrivan.tdl.TestApi.facility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.RealmManager;
import jp.torrivan.tdl.model.object.Facility;
import jp.torrivan.tdl.view.detail.DetailActivity;
import jp.torrivan.tdl.view.main.MainActivity;
import jp.torrivan.tdl.view.main.attraction.AttractionExpandableListAdapter;
import jp.torrivan.tdl.view.main.attraction.AttractionFragment;
import jp.torrivan.tdl.view.main.restaurant.RestaurantFragment;
import jp.torrivan.tdl.view.main.shop.ShopFragment;
import jp.torrivan.tdl.view.main.show.ShowFragment;

/** The four lists as MainActivity shows them, against the stub API server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class ListsTest {

    /**
     * A land attraction in area エリア1; with SEA_ATTRACTION beside it, the visible row shows which
     * park's rows a list holds.
     */
    private static final String LAND_ATTRACTION = facility("a1", "tdl", "1", "name", "ランドA", "area_name", "エリア1");
    private static final String SEA_ATTRACTION = facility("b1", "tds", "1", "name", "シーB", "area_name", "エリア9");

    @After
    public void stopServer() {
        TestApi.stop();
    }

    /** The four list pages' tabs, page classes and facility types, the attraction page last. */
    private static final int[] LIST_TABS = {1, 2, 4, 0};
    /**
     * Index i in LIST_TABS, LIST_PAGES and LIST_TYPES belongs together: for example, tab 1,
     * ShowFragment and type "3".
     */
    private static final List<Class<? extends Fragment>> LIST_PAGES = Arrays.asList(
            ShowFragment.class, RestaurantFragment.class, ShopFragment.class, AttractionFragment.class);
    private static final String[] LIST_TYPES = {"3", "4", "5", "1"};

    /**
     * A footer child's index equals its pager page, so clicking child n shows page n.
     */
    private static void tab(MainActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(position).performClick();
    }

    private static ActivityController<MainActivity> start() {
        // setup runs the activity through create, start and resume, which starts the first page's
        // load.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ExpandableListView attractionList(MainActivity activity) {
        return TestApi.page(activity, AttractionFragment.class).getView().findViewById(R.id.elv);
    }

    /** Starts on the attraction page showing the land row; the server has a sea row too. */
    private static MainActivity startOnLandRows() throws Exception {
        // Waiting for two children, one area header and the land row, shows that the sea row is
        // left out while land is chosen.
        TestApi.serve(LAND_ATTRACTION, SEA_ATTRACTION);
        MainActivity activity = start().get();
        TestApi.idleUntil(() -> attractionList(activity).getChildCount() == 2);
        return activity;
    }

    private static int drawableId(ImageView view) {
        // The resource id the drawable was created from, so the check names a drawable rather than
        // comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void attractionPageGroupsByAreaWithBadgesFastPassAndImages() throws Exception {
        // a1 has every field, a2 has the "-" wait and a closed FastPass, a3 has only a wait, g1 is
        // a greeting, and x1 belongs to the sea park.
        TestApi.serve(
                facility("a1", "tdl", "1", "name", "A1", "area_name", "北", "operating_status", "運営中",
                        "upd_original", "10:15", "standby_time", "45", "fp_status", "11:00"),
                facility("a2", "tdl", "1", "name", "A2", "area_name", "南", "standby_time", "-", "fp_status", "発券終了"),
                facility("a3", "tdl", "1", "name", "A3", "area_name", "北", "standby_time", "5"),
                facility("g1", "tdl", "2", "name", "G1", "area_name", "南"),
                facility("x1", "tds", "1", "name", "シーの行", "area_name", "北"));
        ExpandableListView list = attractionList(start().get());
        // Six children: two area headers and four land rows; the sea row x1 is dropped.
        TestApi.idleUntil(() -> list.getChildCount() == 6);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Children are 0 北, 1 A1, 2 A3, 3 南, 4 A2 and 5 G1; A3 gets "5分" from its plain "5", and
        // A2's "-" gives no wait text.
        assertEquals(Arrays.asList("北", "A1", "運営中", "10:15", "11:00", "45分", "A3", "", "", "5分",
                "南", "A2", "", "", "発券終了", "G1", "", ""), TestApi.texts(list));

        View a1 = list.getChildAt(1);
        // A FastPass time such as 11:00 gives the FastPass icon.
        assertEquals(R.drawable.icon_fp, drawableId(a1.findViewById(R.id.ivFPIcon)));
        View a2 = list.getChildAt(4);
        // The "-" wait hides the badge but keeps its space (INVISIBLE rather than GONE).
        assertEquals(View.INVISIBLE, a2.findViewById(R.id.tvWaitTime).getVisibility());
        // A ticketing-ended FastPass status gets the no-FastPass icon.
        assertEquals(R.drawable.icon_fp_no, drawableId(a2.findViewById(R.id.ivFPIcon)));
        // A3 has no fp_status, so its FastPass icon is removed from the layout.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.ivFPIcon).getVisibility());

        ImageView image = a1.findViewById(R.id.ivIcon);
        // The row image loads asynchronously, so the test polls until the loaded image is shown.
        TestApi.idleUntil(() -> TestApi.showsLoadedImage(image));
    }

    @Test
    public void keptRowsShowFirstAndNoAnswerThenGivesAToast() throws Exception {
        TestApi.serve(LAND_ATTRACTION);
        ExpandableListView first = attractionList(start().get());
        // The first run loads the row, which the second start must show again.
        TestApi.idleUntil(() -> first.getChildCount() == 2);

        // From here the server gives no answer, so the second activity's load fails.
        TestApi.serveNothing();
        MainActivity again = start().get();
        ExpandableListView list = attractionList(again);
        // Checked before any idling, so the row comes from what the first run kept and not from
        // the network.
        assertEquals(Arrays.asList("エリア1", "ランドA", "", ""), TestApi.texts(list));
        TestApi.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // When rows are already shown, a failed load is reported with a toast rather than a
        // dialog.
        assertEquals(again.getString(R.string.alert_network_connect_faled_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerWithNothingShownEndsTheLoadingDialogAndShowsTheFailureDialog() throws Exception {
        TestApi.serveNothing();
        MainActivity activity = start().get();
        // Waits until the latest dialog is no longer the loading dialog, meaning the failure
        // dialog has opened.
        TestApi.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The first dialog shown is the loading dialog, with the connecting message.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.progress_connect_network), shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        assertEquals(activity.getString(R.string.alert_network_connect_faled_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // With no rows shown, a failed load shows the dialog and no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showPageListsImageNameScheduleInTheParkColourAndArea() throws Exception {
        TestApi.serve(LAND_ATTRACTION,
                facility("s1", "tdl", "3", "name", "パレード", "schedule", "11:00 / 15:00", "area_name", "広場"));
        MainActivity activity = start().get();
        ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(1).performClick();

        // The show page is a flat ListView; only the show row is listed, so it has one child.
        ListView list = TestApi.page(activity, ShowFragment.class).getView().findViewById(R.id.lv);
        TestApi.idleUntil(() -> list.getChildCount() == 1);
        // One row's texts in layout order: name, schedule and area.
        assertEquals(Arrays.asList("パレード", "11:00 / 15:00", "広場"), TestApi.texts(list));
        TextView schedule = list.getChildAt(0).findViewById(R.id.tvSchedule);
        // The land park's colour, rgb(229, 0, 99), is used for the schedule text.
        assertEquals(Color.rgb(229, 0, 99), schedule.getCurrentTextColor());
        ImageView image = list.getChildAt(0).findViewById(R.id.ivIcon);
        TestApi.idleUntil(() -> TestApi.showsLoadedImage(image));
    }

    @Test
    public void restaurantPageGroupsByAreaWithTheStandbyBadgeOnlyWhenGiven() throws Exception {
        // r1 has every field, and its standby_time already ends in 分; r2 has only a name and an
        // area.
        TestApi.serve(
                facility("r1", "tdl", "4", "name", "食堂", "area_name", "北", "operating_status", "9:00-21:00",
                        "upd_original", "10:15", "standby_time", "20分"),
                facility("r2", "tdl", "4", "name", "ワゴン", "area_name", "南"));
        MainActivity activity = start().get();
        ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(2).performClick();

        ExpandableListView list = TestApi.page(activity, RestaurantFragment.class).getView().findViewById(R.id.elv);
        // Four children: 0 北, 1 食堂, 2 南 and 3 ワゴン.
        TestApi.idleUntil(() -> list.getChildCount() == 4);
        // The restaurant wait "20分" is shown as served, with no 分 appended as on the attraction
        // page.
        assertEquals(Arrays.asList("北", "食堂", "9:00-21:00", "10:15", "20分", "南", "ワゴン", "", ""),
                TestApi.texts(list));
        // Child 3 is ワゴン, which has no standby_time, so its badge is hidden but keeps its space.
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.tvStandbyTime).getVisibility());
    }

    @Test
    public void shopPageGroupsByAreaWithGoodsAndTheOpenTimeOnlyWhenGiven() throws Exception {
        TestApi.serve(
                facility("p1", "tdl", "5", "name", "ギフト", "area_name", "北", "goods", "お菓子", "operating_status", "9:00-21:00"),
                facility("p2", "tdl", "5", "name", "雑貨", "area_name", "南", "goods", "帽子"));
        MainActivity activity = start().get();
        ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(4).performClick();

        ExpandableListView list = TestApi.page(activity, ShopFragment.class).getView().findViewById(R.id.elv);
        TestApi.idleUntil(() -> list.getChildCount() == 4);
        // The expected texts end at 帽子 with no empty entry for 雑貨's open time, because that view
        // is removed.
        assertEquals(Arrays.asList("北", "ギフト", "お菓子", "9:00-21:00", "南", "雑貨", "帽子"), TestApi.texts(list));
        // p2 has no operating_status, so its open-time view is GONE.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.tvOpenTime).getVisibility());
    }

    @Test
    public void seaButtonStoresTheParkReloadsAndRecoloursButtonsAndTabs() throws Exception {
        MainActivity activity = startOnLandRows();
        ExpandableListView list = attractionList(activity);
        View page = TestApi.page(activity, AttractionFragment.class).getView();
        Button sea = page.findViewById(R.id.btnSea);
        // The click stores the park at once, as the next line checks before any idling; the reload
        // finishes later.
        sea.performClick();
        assertEquals(Park.TDS, Config.getPark());
        // Polls until the sea row appears, which is when the reload has finished.
        TestApi.idleUntil(() -> TestApi.texts(list).contains("シーB"));
        assertEquals(Arrays.asList("エリア9", "シーB", "", ""), TestApi.texts(list));

        // After the switch, the sea button is filled with the sea tint and has white text, while
        // the land button shows the land tint as its text colour.
        int seaColour = activity.getColor(R.color.tint_sea);
        assertEquals(seaColour, ((ColorDrawable) sea.getBackground()).getColor());
        assertEquals(activity.getColor(R.color.header_white), sea.getCurrentTextColor());
        Button land = page.findViewById(R.id.btnLand);
        assertEquals(activity.getColor(R.color.tint_land), land.getCurrentTextColor());
        // Footer tab 0's icon is rebound to the sea drawable and tinted with the sea colour
        // through SRC_ATOP.
        ImageView tab = ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(0).findViewById(R.id.ivIcon);
        assertEquals(R.drawable.tab_attraction_tds, drawableId(tab));
        assertEquals(new PorterDuffColorFilter(seaColour, PorterDuff.Mode.SRC_ATOP), tab.getColorFilter());
    }

    @Test
    public void aResultThatArrivesForTheOtherParkIsDropped() throws Exception {
        MainActivity activity = startOnLandRows();
        ExpandableListView list = attractionList(activity);
        View page = TestApi.page(activity, AttractionFragment.class).getView();
        // Sea and then land are clicked before the sea load can finish, so a sea answer arrives
        // after land is chosen again.
        page.findViewById(R.id.btnSea).performClick();
        page.findViewById(R.id.btnLand).performClick();
        // Waits until the sea answer has been stored, so the late result has really arrived.
        TestApi.idleUntil(() -> !new RealmManager().selectTDSGreetings().isEmpty()
                || !new RealmManager().selectTDSAttractions().isEmpty());
        // Gives the UI time to act on the late result before checking that land is still chosen
        // and still shown.
        TestApi.idleAWhile();
        assertEquals(Park.TDL, Config.getPark());
        assertEquals(Arrays.asList("エリア1", "ランドA", "", ""), TestApi.texts(list));
    }

    @Test
    public void aParkSwitchWhileTheOtherParkLoadsLoadsTheNewPark() throws Exception {
        // An empty answer first, so the start-up load ends with nothing before the rows below are
        // served.
        TestApi.serve();
        MainActivity activity = start().get();
        TestApi.idleAWhile();
        List<String> lines = new ArrayList<>();
        // One land row and one sea row per list type, with ids such as "tdl3" and "tds3".
        for (String type : LIST_TYPES) {
            lines.add(facility("tdl" + type, "tdl", type));
            lines.add(facility("tds" + type, "tds", type));
        }
        TestApi.serve(lines.toArray(new String[0]));
        for (int i = 0; i < LIST_TABS.length; i++) {
            // Land is set before each page is opened, so the sea click is a real switch on every
            // page.
            Config.setPark(Park.TDL);
            tab(activity, LIST_TABS[i]);
            View page = TestApi.page(activity, LIST_PAGES.get(i)).getView();
            // The click switches while the land load for this page may still be running; the page
            // must end up showing its sea row.
            page.findViewById(R.id.btnSea).performClick();
            String seaRow = "tds" + LIST_TYPES[i];
            TestApi.idleUntil(() -> TestApi.texts(page).contains(seaRow));
        }
    }

    @Test
    public void aLoadThatEndsWhileItsPageIsHiddenEndsTheSpinnerAndTheNextVisitLoads() throws Exception {
        TestApi.serve();
        MainActivity activity = start().get();
        TestApi.idleAWhile();
        // Land pages get an empty answer, then sea pages no answer; the news page hides each.
        for (Park park : Park.values()) {
            // The park is set directly, so each page loads that park when its tab is opened.
            Config.setPark(park);
            for (int i = 0; i < LIST_TABS.length; i++) {
                if (park == Park.TDL) {
                    TestApi.serve();
                } else {
                    TestApi.serveNothing();
                }
                tab(activity, LIST_TABS[i]);
                // Tab 5 is the news page; opening it right away hides the list page before its
                // load ends.
                tab(activity, 5);
                TestApi.idleAWhile();
                // App's waitDialog field is null once the loading dialog has ended, even though
                // the page finished while hidden.
                assertNull(ReflectionHelpers.getField(App.getInstance(), "waitDialog"));

                // For example, "tdl3" on the land pass through the show page.
                String row = park.getString() + LIST_TYPES[i];
                TestApi.serve(facility(row, park.getString(), LIST_TYPES[i]));
                // Returning to the tab must load again and show the new row.
                tab(activity, LIST_TABS[i]);
                View page = TestApi.page(activity, LIST_PAGES.get(i)).getView();
                TestApi.idleUntil(() -> TestApi.texts(page).contains(row));
            }
        }
    }

    @Test
    public void pullToRefreshReloadsThePage() throws Exception {
        TestApi.serve(LAND_ATTRACTION);
        MainActivity activity = start().get();
        ExpandableListView list = attractionList(activity);
        TestApi.idleUntil(() -> list.getChildCount() == 2);

        TestApi.serve(LAND_ATTRACTION, facility("a2", "tdl", "1", "name", "新しいA", "area_name", "エリア2"));
        SwipeRefreshLayout swipe = TestApi.page(activity, AttractionFragment.class).getView().findViewById(R.id.swipeLayout);
        // Calls the SwipeRefreshLayout's private mListener directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Four children: two area headers with one row each, the second being the new a2.
        TestApi.idleUntil(() -> list.getChildCount() == 4);
        // Child 3 is the new row, and its first text is its name.
        assertEquals("新しいA", TestApi.texts(list.getChildAt(3)).get(0));
    }

    @Test
    public void aRowTapOpensTheDetailScreenOnceUntilTheListShowsAgain() throws Exception {
        TestApi.serve(LAND_ATTRACTION);
        ActivityController<MainActivity> controller = start();
        ExpandableListView list = attractionList(controller.get());
        TestApi.idleUntil(() -> list.getChildCount() == 2);

        // Position 1 is the first row under the area header.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail url is the tdr.base_url system property followed by "detail/" and the
        // facility id.
        assertEquals(System.getProperty("tdr.base_url") + "detail/a1", detail.getStringExtra("url"));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // A second tap before the list is shown again starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Pausing and resuming counts as showing the list again, so taps start the detail screen
        // once more.
        controller.pause().resume();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertNotEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void waitBadgeIsBlueUnder40OrangeUpTo99AndRedFrom100() throws Exception {
        // The adapter is built directly on a plain Activity, with no server or pager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] waits = {"39", "40", "99", "100"};
        List<Facility> rows = new ArrayList<>();
        for (String wait : waits) {
            // Four attraction rows whose waits lie on each side of the 40 and 100 boundaries; the
            // empty image_url leaves no image to load.
            rows.add(Facility.createJsonItem(new JSONObject(facility("a" + wait, "tdl", "1", "standby_time", wait, "image_url", ""))));
        }
        AttractionExpandableListAdapter adapter = new AttractionExpandableListAdapter(activity, rows);
        // 39 gives black text with a blue border; 40 and 99 give red text with an orange border;
        // 100 gives red text with a red border.
        int[] textColours = {Color.BLACK, Color.RED, Color.RED, Color.RED};
        int[] borders = {R.drawable.borderblue, R.drawable.borderorange, R.drawable.borderorange, R.drawable.borderred};
        for (int i = 0; i < waits.length; i++) {
            // None of the rows has an area, so all four fall in group 0, and child i is the row
            // with wait waits[i].
            TextView badge = adapter.getChildView(0, i, false, null, null).findViewById(R.id.tvWaitTime);
            // The badge appends 分 to the wait, as in "39分".
            assertEquals(waits[i] + "分", badge.getText().toString());
            assertEquals(textColours[i], badge.getCurrentTextColor());
            assertEquals(borders[i], shadowOf(badge.getBackground()).getCreatedFromResId());
        }
    }
}
