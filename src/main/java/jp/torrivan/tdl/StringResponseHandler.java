package jp.torrivan.tdl;

/**
 * Receives the result of Http.request on the main thread: the response with its code and body
 * text, or null when no answer came.
 */
public interface StringResponseHandler {
    void onFinish(Http.Response response);
}
