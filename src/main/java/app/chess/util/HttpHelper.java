/*
 * Wraps HttpURLConnection for the app's few plain requests: every call opens a connection through
 * open, which fixes the method and the timeouts, then writes or reads and disconnects in a finally
 * block. Status checking lives in one place, checkStatus, which readAll also runs before touching
 * the body, so callers get either the full body or an IOException, never an error page.
 * toQueryString stands apart: it only builds text and opens no connection.
 */
package app.chess.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls of the app: read a text, read a file's Last-Modified time, post a body, and
 * build a query string. A status of 400 or more is an IOException.
 */
public class HttpHelper {

    /**
     * Reads the answer to a GET as UTF-8 text.
     */
    public static String fetch(String url) throws IOException {
        // Same as fetchText, including the no-cache header.
        return fetchText(url);
    }

    /**
     * Reads the answer to a GET as UTF-8 text, asking caches for a fresh copy.
     */
    public static String fetchText(String url) throws IOException {
        HttpURLConnection connection = open(url, "GET");
        // Request headers must be set before the request goes out; here it goes out only when
        // readAll asks for the status code.
        connection.addRequestProperty("Cache-Control", "no-cache");
        try {
            // readAll throws before reading when the status is 400 or more, and the finally block
            // still disconnects.
            return new String(readAll(connection), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The Last-Modified time in ms that a HEAD request reports, 0 when the server sends none.
     */
    public static long getLastModified(String url) throws IOException {
        HttpURLConnection connection = open(url, "HEAD");
        try {
            checkStatus(connection);
            // A HEAD answer carries no body, so only the status is checked; getLastModified gives
            // 0 when the header is missing or can't be parsed.
            return connection.getLastModified();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the body as UTF-8 text and returns the answer as UTF-8 text.
     */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = open(url, "POST");
        // Output must be enabled before getOutputStream is called, and the body must be written
        // before readAll asks for the response.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
        try {
            OutputStream out = connection.getOutputStream();
            // A null body is sent as an empty one instead of failing.
            out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            out.close();
            return new String(readAll(connection), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * "key=value" pairs joined by '&', each part URL-encoded, e.g. {os=0, pkg=a.b} gives
     * "os=0&pkg=a.b".
     */
    public static String toQueryString(HashMap<String, Object> params) {
        StringBuilder query = new StringBuilder();
        try {
            // The pairs come in the HashMap's own iteration order, not the order they were put in;
            // an empty map gives an empty string.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder turns a space into '+', and String.valueOf turns a null value into
                // "null", e.g. {q=a b} gives "q=a+b".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // 15 s to connect and 30 s for each read; running out throws SocketTimeoutException, which
        // is an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static void checkStatus(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone out yet, so failures to connect
        // surface here.
        int status = connection.getResponseCode();
        if (status >= 400) {
            // Only the URL's path goes into the message, not the host or the query string.
            throw new IOException("HTTP " + status + " for " + connection.getURL().getPath());
        }
    }

    private static byte[] readAll(HttpURLConnection connection) throws IOException {
        checkStatus(connection);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which ends the loop; any positive count is
            // copied.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
