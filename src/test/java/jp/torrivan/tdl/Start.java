package jp.torrivan.tdl;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.torrivan.tdl.view.main.MainActivity;
import stubserver.StubApiServer;

/**
 * The start: runs the app under Robolectric against the stub API (started here on a free port
 * with stubs/api-data.jsonl, unless -Dtdr.base_url names a server), prints the rows of the first
 * page and writes a picture of the window to target/screen.png. An example that asserts nothing;
 * the plain test command leaves it out.
 *
 *   mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubApiServer server = null;
        String baseUrl = System.getProperty("tdr.base_url", "");
        if (baseUrl.isEmpty()) {
            server = StubApiServer.start(0, Files.readAllLines(Paths.get("stubs/api-data.jsonl"), StandardCharsets.UTF_8));
            System.setProperty("tdr.base_url", server.baseUrl());
        }
        System.out.println("API: " + jp.torrivan.tdl.network.service.TDRConfig.Companion.getBASE_URL());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = null;
        // Runs the main looper until the first page has its rows and their images had time to load.
        for (int i = 0; i < 150 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = activity.findViewById(R.id.elv);
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            boolean group = list.getChildAt(i).findViewById(R.id.GroupTextView01) != null;
            System.out.println((group ? "[" : "    ") + String.join(" | ", texts) + (group ? "]" : ""));
        }

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/screen.png");
        if (server != null) {
            server.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
