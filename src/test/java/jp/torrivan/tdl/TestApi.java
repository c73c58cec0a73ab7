package jp.torrivan.tdl;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubserver.StubApiServer;

/**
 * Test helper: the stub API server with a test's own data, the app pointed at it, and the main
 * looper run while the app waits for answers.
 */
final class TestApi {

    private static final String[] FACILITY_KEYS = ("id order park f_type area_id area_name name summary "
            + "standby_time operating_status operating_status_cd facility_status fp_flg fp_status schedule lat "
            + "lng goods_type goods service_type price flavors image_url link_url flg_new upd_original icon "
            + "next_time facility_status_cd").split(" ");

    private static StubApiServer server;

    static void serve(String... lines) throws IOException {
        stopServer();
        server = StubApiServer.start(0, Arrays.asList(lines));
        System.setProperty("tdr.base_url", server.baseUrl());
    }

    /** Points the app at a port of this machine where nothing answers. */
    static void serveNothing() throws IOException {
        stopServer();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("tdr.base_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /**
     * Ends a test: Glide, once any image load still under way is done, and then the server. Such a
     * load would otherwise answer in the next test, where a pin's window no longer finds its
     * facility.
     */
    static void stop() {
        Glide.tearDown();
        stopServer();
    }

    private static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("tdr.base_url");
    }

    /** One facility line: every key the app reads, "" unless given, goods_type "0", a spot in land. */
    static String facility(String id, String park, String fType, String... keyValues) {
        Map<String, String> item = new LinkedHashMap<>();
        for (String key : FACILITY_KEYS) {
            item.put(key, "");
        }
        item.put("id", id);
        item.put("park", park);
        item.put("f_type", fType);
        item.put("name", id);
        item.put("goods_type", "0");
        item.put("lat", "35.633");
        item.put("lng", "139.881");
        item.put("image_url", "{base}img/" + id + ".png");
        item.put("link_url", "{base}detail/" + id);
        for (int i = 0; i < keyValues.length; i += 2) {
            item.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(item).toString();
    }

    static String article(String id, String park, String title) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"category_id\":1,\"category_name\":\"お知らせ\","
                + "\"img_url1\":\"{base}img/news" + id + ".png\",\"img_desc1\":\"\",\"issue_date\":\"2026-12-" + id
                + "\",\"link_url\":\"\",\"park\":\"" + park + "\"}";
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out waiting on the app");
    }

    /** Runs the main looper for a while, so that whatever the app started has answered. */
    static void idleAWhile() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the image view shows an image Glide loaded, not the placeholder. */
    static boolean showsLoadedImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.noimage;
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
