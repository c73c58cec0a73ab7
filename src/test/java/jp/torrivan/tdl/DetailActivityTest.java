/*
 * Opens DetailActivity with a url extra and checks three things. Its WebView is asked to load that
 * url while the progress bar is visible. Its two buttons either start a view intent for the url in
 * a browser or finish the activity. A screen-off broadcast finishes it, and a screen-on broadcast
 * does not.
 */
package jp.torrivan.tdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.torrivan.tdl.view.detail.DetailActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The url is only compared with what the WebView was asked to load and what the browser intent
     * carries.
     */
    private static final String URL = "http://127.0.0.1:8080/detail/a1";

    private static DetailActivity open() {
        // The url travels as the "url" extra, the same extra the list and map tests read from the
        // intents they start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("url", URL);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static View button(DetailActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches; if none matches, get(0) throws and the test
        // fails there.
        return found.get(0);
    }

    @Test
    public void loadsTheUrlWithAProgressBarAndItsButtonsOpenTheBrowserOrClose() {
        DetailActivity activity = open();
        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.web_detail)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        button(activity, "ブラウザで開く").performClick();
        // The browser button starts an ACTION_VIEW intent whose data is the page url.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(URL), browser.getData());

        button(activity, "閉じる").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheScreenOffFinishesIt() {
        DetailActivity activity = open();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // idleAWhile lets the broadcast reach the activity's receiver before its state is checked.
        TestApi.idleAWhile();
        // A screen-on broadcast must leave the activity running, so the receiver reacts to
        // screen-off only.
        assertTrue(!activity.isFinishing());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApi.idleAWhile();
        assertTrue(activity.isFinishing());
    }
}
