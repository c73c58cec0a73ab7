/*
 * Drives the news page of MainActivity under Robolectric against stub articles from TestApi,
 * reaching NewsFragment through the footer tab at position 5. Helpers reach into the page by
 * reflection. They read the static waitDialog field for the progress spinner, and they call the
 * SwipeRefreshLayout's listener to start a refresh without a swipe gesture. The tests cover paging
 * as the list is scrolled, refreshing after the park changes, and opening an article. They also
 * cover the failure dialog and clearing the spinner when a page is bad, when loads overlap or when
 * the activity is destroyed.
 */
package jp.torrivan.tdl;

import static jp.torrivan.tdl.TestApi.article;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.view.detail.DetailActivity;
import jp.torrivan.tdl.view.main.MainActivity;
import jp.torrivan.tdl.view.main.news.NewsFragment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Kept so the last test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The news list, looked up each time the news page is shown.
     */
    private ListView list;

    @After
    public void stopServer() {
        TestApi.stop();
    }

    /** 12 land articles, dated 10 to 21, and 3 sea articles. */
    private static void serveArticles() throws Exception {
        // Land articles get ids 10 to 21 and sea articles 30 to 32; the first test relies on
        // twelve land articles giving ten rows first and two more on page two.
        List<String> lines = new ArrayList<>();
        for (int i = 10; i < 22; i++) {
            lines.add(article(String.valueOf(i), "tdl", "ランド" + i));
        }
        for (int i = 30; i < 33; i++) {
            lines.add(article(String.valueOf(i), "tds", "シー" + i));
        }
        TestApi.serve(lines.toArray(new String[0]));
    }

    private void showNewsPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Clicking the sixth footer child opens the news page before its list is looked up.
        tab(5);
        list = TestApi.page(activity, NewsFragment.class).getView().findViewById(R.id.list);
    }

    private void tab(int position) {
        ((ViewGroup) activity.findViewById(R.id.footer)).getChildAt(position).performClick();
    }

    private static Object spinner() {
        // A null result means no progress dialog is held. Because the field is static, it is not
        // tied to one activity, which the last test relies on after destroying it.
        return ReflectionHelpers.getStaticField(NewsFragment.class, "waitDialog");
    }

    private void pullToRefresh() {
        SwipeRefreshLayout swipe = TestApi.page(activity, NewsFragment.class).getView().findViewById(R.id.swipelayout);
        // Calls the listener the layout keeps in its private mListener field, as a finished swipe
        // would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private int rows() {
        // Counts zero rows until the first page has set an adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void showsPageOneLoadsPageTwoOnceAtTheEndRefreshesAndOpensAnArticle() throws Exception {
        serveArticles();
        showNewsPage();
        // Page one shows ten rows; the first must carry the title and date of article 10, and its
        // image must finish loading.
        TestApi.idleUntil(() -> rows() == 10);
        assertEquals(Arrays.asList("ランド10", "2026-12-10"), TestApi.texts(list.getChildAt(0)));
        ImageView image = list.getChildAt(0).findViewById(R.id.image);
        TestApi.idleUntil(() -> TestApi.showsLoadedImage(image));

        // Selecting the tenth row reaches the end of page one and loads page two. Scrolling back
        // to the top and down to row 11 must load nothing more, so the count stays at 12.
        list.setSelection(9);
        TestApi.idleUntil(() -> rows() == 12);
        list.setSelection(0);
        TestApi.idleAWhile();
        list.setSelection(11);
        TestApi.idleAWhile();
        assertEquals(12, rows());
        assertEquals("ランド21", TestApi.texts(list.getChildAt(list.getChildCount() - 1)).get(0));

        // After switching to the sea park, a refresh replaces the twelve land rows with the three
        // sea rows rather than appending them.
        Config.setPark(Park.TDS);
        pullToRefresh();
        TestApi.idleUntil(() -> rows() == 3);
        assertEquals("シー30", TestApi.texts(list.getChildAt(0)).get(0));

        // Row 1 is article 31, so the started DetailActivity must get castel_host_url plus "/p/31"
        // as its url extra.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(activity.getString(R.string.castel_host_url) + "/p/31", detail.getStringExtra("url"));
    }

    @Test
    public void noAnswerOrAnAnswerOtherThan200ShowsTheFailureDialogAndKeepsTheList() throws Exception {
        TestApi.serveNothing();
        showNewsPage();
        // Waits until the progress dialog is no longer the latest one, then expects the alert with
        // the connection failure message.
        TestApi.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.alert_network_connect_faled_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        serveArticles();
        pullToRefresh();
        TestApi.idleUntil(() -> rows() == 10);
        // A path the stub does not serve gives an answer other than 200. The reset leaves only the
        // dialogs shown by the next refresh.
        System.setProperty("tdr.base_url", System.getProperty("tdr.base_url") + "missing/");
        ShadowDialog.reset();
        pullToRefresh();
        TestApi.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The first dialog shown after the reset must be closed, and the ten rows loaded before
        // the failure must stay.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(10, rows());
    }

    @Test
    public void aBadPageOverlappingLoadsAndALeftScreenEachEndTheSpinnerWithoutACrash() throws Exception {
        // A single article without its title key makes a bad page, and loading it must still clear
        // the spinner.
        TestApi.serve(article("1", "tdl", "x").replace("\"title\":\"x\",", ""));
        showNewsPage();
        TestApi.idleAWhile();
        assertNull(spinner());

        serveArticles();
        // Switching away and back twice starts loads that overlap.
        for (int i = 0; i < 2; i++) {
            tab(4);
            tab(5);
        }
        TestApi.idleUntil(() -> rows() == 10);
        TestApi.idleAWhile();
        assertNull(spinner());

        // With the server gone, a load is started and the activity is destroyed before that load
        // can end.
        TestApi.serveNothing();
        tab(4);
        tab(5);
        controller.pause().stop().destroy();
        TestApi.idleAWhile();
        assertNull(spinner());
    }
}
