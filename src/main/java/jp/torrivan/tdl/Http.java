/*
 * Fetches a text resource asynchronously with one shared OkHttp client and hands the outcome to a
 * StringResponseHandler on the main thread. request resolves the caller's url, enqueues the call,
 * and both OkHttp callbacks go through finish, which posts to a Handler bound to the main looper.
 * The handler gets a Response with the HTTP status code and body text, or null when the call
 * failed or the body could not be read.
 */
package jp.torrivan.tdl;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import jp.torrivan.tdl.network.service.TDRConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Asynchronous GET of a text resource. A relative url resolves against TDRConfig.BASE_URL, the
 * same API the facility lists come from.
 */
public class Http {

    /**
     * One client is shared by every request, so its connection pool and dispatcher threads are
     * reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static class Request {
        public String url;
    }

    public static class Response {
        public int code;
        public Object value;
    }

    public static void request(Request request, final StringResponseHandler handler) {
        // Bound to the main looper rather than the caller's thread, so request can be called from
        // any thread and the handler still runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A relative url such as "detail/a1" is appended to the base url's path; an absolute url
        // replaces it.
        HttpUrl url = HttpUrl.get(TDRConfig.Companion.getBASE_URL()).resolve(request.url);
        client.newCall(new okhttp3.Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(mainHandler, handler, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Response result = new Response();
                // The code is taken before the body is read, so a non-2xx answer such as 404 still
                // reaches the handler as a Response with its body.
                result.code = response.code();
                try {
                    result.value = response.body().string();
                } catch (IOException e) {
                    // A failed body read drops the code as well, so the handler sees null just as
                    // after onFailure.
                    result = null;
                } finally {
                    // Closing in finally releases the connection whether or not the body read
                    // succeeded.
                    response.close();
                }
                finish(mainHandler, handler, result);
            }
        });
    }

    private static void finish(Handler mainHandler, final StringResponseHandler handler, final Response response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFinish(response);
            }
        });
    }
}
