package jp.torrivan.tdl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        // Runs the main looper until the first page has its rows and their images had time to load.
        ExpandableListView list = activity.findViewById(R.id.elv);
        TestApi.idleUntil(() -> list.getChildCount() > 0);
        TestApi.idleAWhile();

        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = TestApi.texts(list.getChildAt(i));
            texts.removeIf(String::isEmpty);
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
}
