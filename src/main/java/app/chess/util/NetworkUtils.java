/*
 * Passes straight through to HttpHelper.post, so it shares that method's timeouts, plain-text
 * content type and error rules.
 */
package app.chess.util;

import java.io.IOException;

/**
 * Posts a text to a server and reads its answer; used to get the id of a shared game.
 */
public class NetworkUtils {

    /**
     * Posts the body as UTF-8 text and returns the answer as UTF-8 text. A failed connection or a
     * status of 400 or more is an IOException.
     */
    public static String getResponse(String url, String body) throws IOException {
        return HttpHelper.post(url, body);
    }
}
