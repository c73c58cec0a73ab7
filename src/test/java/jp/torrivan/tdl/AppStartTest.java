/*
 * Starts MainActivity against three served land facilities and checks the first screen. The pager
 * opens on page 0 and the footer holds six tab labels in order. The attraction page lists the
 * attraction and greeting rows grouped by area and leaves out the show row. The test then taps the
 * last tab and waits for that page's loading dialog to close.
 */
package jp.torrivan.tdl;

import static jp.torrivan.tdl.TestApi.facility;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.torrivan.tdl.view.main.MainActivity;
import jp.torrivan.tdl.view.main.attraction.AttractionFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void stopServer() {
        TestApi.stop();
    }

    @Test
    public void opensOnTheAttractionPageWithSixTabsAndTheServersAttractions() throws Exception {
        // The show row s1 has type 3, so it must not appear on the attraction page.
        TestApi.serve(
                facility("a1", "tdl", "1", "name", "アトラクションA", "area_name", "エリア1", "standby_time", "45"),
                facility("g1", "tdl", "2", "name", "グリーティングB", "area_name", "エリア2"),
                facility("s1", "tdl", "3", "name", "ショーC", "area_name", "エリア1"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("Attraction", "Show", "Restaurant", "Map", "Shop", "News"),
                TestApi.texts(activity.findViewById(R.id.footer)));

        ExpandableListView list = TestApi.page(activity, AttractionFragment.class).getView().findViewById(R.id.elv);
        // Four children: two area headers plus one row under each.
        TestApi.idleUntil(() -> list.getChildCount() == 4);
        // Only the attraction row has a standby_time, so only it gets the "45分" badge; the
        // greeting row ends after its two empty texts.
        assertEquals(Arrays.asList("エリア1", "アトラクションA", "", "", "45分", "エリア2", "グリーティングB", "", ""),
                TestApi.texts(list));

        ViewGroup footer = activity.findViewById(R.id.footer);
        // Footer child 5 is the news tab; clicking it must move the pager to page 5.
        footer.getChildAt(5).performClick();
        assertEquals(5, pager.getCurrentItem());
        // The news page's load ends before the next test.
        TestApi.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
