/*
 * Drives NetworkManager's fetch and update calls, and the Retrofit API from TDRService, against
 * the stub server that TestApi serves, with Robolectric standing in for Android. Each test loads
 * the lines the server should answer with and starts a call. It then runs the looper with
 * TestApi.idleUntil until the callback has recorded something, because the callbacks arrive
 * asynchronously. Rows a fetch hands on are also looked up in the RealmManager store, and updates
 * are checked against rows saved there first. The server is stopped after each test, so every test
 * starts from its own data.
 */
package jp.torrivan.tdl;

import static jp.torrivan.tdl.TestApi.facility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

import jp.torrivan.tdl.model.MapFilter;
import jp.torrivan.tdl.model.Park;
import jp.torrivan.tdl.model.RealmManager;
import jp.torrivan.tdl.model.object.Facility;
import jp.torrivan.tdl.network.NetworkManager;
import jp.torrivan.tdl.network.response.ArticleResponse;
import jp.torrivan.tdl.network.service.TDRService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** NetworkManager and TDRApi called as a caller would, against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Runs after every test, so a server started by serve or serveNothing never outlives its test.
     */
    @After
    public void stopServer() {
        TestApi.stop();
    }

    /**
     * Reduces facilities to their ids in list order, so a whole callback result can be compared as
     * one list.
     */
    private static List<String> ids(List<Facility> facilities) {
        List<String> ids = new ArrayList<>();
        for (Facility facility : facilities) {
            ids.add(facility.realmGet$id());
        }
        return ids;
    }

    /**
     * Builds a Facility the way an API item is parsed, for rows placed in the store before a
     * fetch.
     */
    private static Facility kept(String line) throws Exception {
        return Facility.createJsonItem(new JSONObject(line));
    }

    @Test
    public void eachGetFetchesItsTypeForItsParkKeepsTheRowsAndHandsThemOn() throws Exception {
        // Builds twelve rows, tdl1 to tdl6 and tds1 to tds6, each id ending in its facility type 1
        // to 6, so every getter below has exactly one matching row.
        List<String> lines = new ArrayList<>();
        for (String park : new String[] {"tdl", "tds"}) {
            for (int type = 1; type <= 6; type++) {
                lines.add(facility(park + type, park, String.valueOf(type)));
            }
        }
        TestApi.serve(lines.toArray(new String[0]));
        // The twelve getters are in the same order as the rows, six land then six sea, and each
        // gets only a success callback.
        List<BiConsumer<NetworkManager, Function1<ArrayList<Facility>, Unit>>> calls = Arrays.asList(
                (m, ok) -> m.getTDLAttraction(ok, null), (m, ok) -> m.getTDLGreeting(ok, null),
                (m, ok) -> m.getTDLShow(ok, null), (m, ok) -> m.getTDLRestaurant(ok, null),
                (m, ok) -> m.getTDLShop(ok, null), (m, ok) -> m.getTDLEquipment(ok, null),
                (m, ok) -> m.getTDSAttraction(ok, null), (m, ok) -> m.getTDSGreeting(ok, null),
                (m, ok) -> m.getTDSShow(ok, null), (m, ok) -> m.getTDSRestaurant(ok, null),
                (m, ok) -> m.getTDSShop(ok, null), (m, ok) -> m.getTDSEquipment(ok, null));
        for (int i = 0; i < calls.size(); i++) {
            List<String> received = new ArrayList<>();
            // Each call uses a fresh NetworkManager, and its callback collects the ids it is
            // handed.
            calls.get(i).accept(new NetworkManager(), facilities -> {
                received.addAll(ids(facilities));
                return Unit.INSTANCE;
            });
            TestApi.idleUntil(() -> !received.isEmpty());
            // The expected id comes from the index: for i = 7 the prefix is "tds" and 7 % 6 + 1 =
            // 2, so getTDSGreeting must hand on only tds2.
            String id = (i < 6 ? "tdl" : "tds") + (i % 6 + 1);
            assertEquals(Arrays.asList(id), received);
            // The fetched row must also have been written to the store, not only passed to the
            // callback.
            assertNotNull(new RealmManager().selectFacility(id));
        }

        // getMapData takes neither park nor search type as an argument, so both are set in Config.
        // The test expects Toilet under TDS to yield the single sea row of type 6.
        Config.setPark(Park.TDS);
        Config.setSearchType(MapFilter.SearchType.Toilet);
        List<String> mapData = new ArrayList<>();
        new NetworkManager().getMapData(facilities -> {
            mapData.addAll(ids(facilities));
            return Unit.INSTANCE;
        }, null);
        TestApi.idleUntil(() -> !mapData.isEmpty());
        assertEquals(Arrays.asList("tds6"), mapData);
    }

    @Test
    public void noAnswerOrAnErrorStatusGoesToOnFailed() throws Exception {
        // With no server answering, the call must reach onFailed with a ConnectException;
        // onSuccess throws if it is reached instead.
        TestApi.serveNothing();
        List<Throwable> errors = new ArrayList<>();
        Function1<ArrayList<Facility>, Unit> onSuccess = facilities -> {
            throw new AssertionError("no list came");
        };
        Function1<Throwable, Unit> onFailed = error -> {
            errors.add(error);
            return Unit.INSTANCE;
        };
        new NetworkManager().getTDLShop(onSuccess, onFailed);
        TestApi.idleUntil(() -> errors.size() == 1);
        assertTrue(errors.get(0) instanceof ConnectException);

        TestApi.serve(facility("p1", "tdl", "5"));
        // Appending a path the stub does not serve makes the same call fail with an HttpException
        // whose code is 404, passed to onFailed.
        System.setProperty("tdr.base_url", System.getProperty("tdr.base_url") + "missing/");
        new NetworkManager().getTDLShop(onSuccess, onFailed);
        TestApi.idleUntil(() -> errors.size() == 2);
        assertEquals(404, ((HttpException) errors.get(1)).code());
    }

    @Test
    public void updateHandsTheKeptRowsFirstThenTheFreshOnesWithWhetherTheyAreLands() throws Exception {
        // The kept rows are a land attraction (type 1), a land greeting (type 2) and a sea
        // attraction.
        new RealmManager().saveFacilities(Arrays.asList(kept(facility("a1", "tdl", "1")),
                kept(facility("g1", "tdl", "2")), kept(facility("b1", "tds", "1"))));
        TestApi.serve(facility("a2", "tdl", "1"), facility("g2", "tdl", "2"), facility("s1", "tds", "3"));
        List<String> calls = new ArrayList<>();
        Function1<List<Facility>, Unit> onKept = local -> {
            calls.add("kept " + ids(local));
            return Unit.INSTANCE;
        };
        Function2<Boolean, List<Facility>, Unit> onFresh = (isLand, fresh) -> {
            calls.add("fresh " + isLand + " " + ids(fresh));
            return Unit.INSTANCE;
        };
        // updateAttraction is expected to cover types 1 and 2 for the land park. It first passes
        // the kept [a1, g1] to onKept, then the served [a2, g2] to onFresh with isLand true; the
        // sea row b1 reaches neither.
        new NetworkManager().updateAttraction(onKept, onFresh, null);
        TestApi.idleUntil(() -> calls.size() == 2);
        assertEquals(Arrays.asList("kept [a1, g1]", "fresh true [a2, g2]"), calls);

        Config.setPark(Park.TDS);
        calls.clear();
        new NetworkManager().updateShow(onKept, onFresh, null);
        // Under the sea park there are no kept show rows, so only the fresh call is expected, with
        // isLand false.
        TestApi.idleUntil(() -> calls.size() == 1);
        assertEquals(Arrays.asList("fresh false [s1]"), calls);
    }

    @Test
    public void getArticleReturnsThatPageOfTheParksArticles() throws Exception {
        List<String> lines = new ArrayList<>();
        // Ids run from 10 to 21, with even ids land and odd ids sea, so the sea park has six
        // articles: 11, 13, 15, 17, 19 and 21.
        for (int i = 10; i < 22; i++) {
            lines.add(TestApi.article(String.valueOf(i), i % 2 == 0 ? "tdl" : "tds", "記事" + i));
        }
        TestApi.serve(lines.toArray(new String[0]));
        // Calls the Retrofit API directly and synchronously through execute, bypassing
        // NetworkManager.
        ArticleResponse page = new TDRService().createApi().getArticle("tds", "1").execute().body();
        assertEquals(1, page.getCurrent_page());
        assertEquals(6, page.getData().size());
        assertEquals("記事11", page.getData().get(0).getTitle());
        assertEquals("2026-12-11", page.getData().get(0).getIssue_date());
        // All six sea articles fit on page 1, so page 2 comes back with an empty data list.
        assertEquals(0, new TDRService().createApi().getArticle("tds", "2").execute().body().getData().size());
    }
}
