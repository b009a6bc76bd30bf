// Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1.
// Each server the app talks to is a Route in this folder. While it runs, every http(s) request
// the app makes is sent to it, keeping the host and path: http://host/path?q becomes
// http://127.0.0.1:<port>/host/path?q, so no URL of the app has to be known or decoded here.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalServer {

    /** One server that the app talks to. */
    public interface Route {
        /** Whether this route answers a request for this host and path. */
        boolean matches(String method, String host, String path);

        /** Answers the request; query is null when the URL has none. */
        void serve(Request request) throws IOException;
    }

    /** A request as a route sees it, and the means to answer it. */
    public static final class Request {
        public final String method, host, path, query;
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String host, String path) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.host = host;
            this.path = path;
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = readAll(exchange.getRequestBody());
        }

        /** A request header, or null. */
        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Sets a response header; call before respond. */
        public void setHeader(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        /** Sends the status and the body (nothing for HEAD). */
        public void respond(int status, String contentType, byte[] data) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean head = "HEAD".equals(method);
            exchange.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
            if (!head && data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1 and sends the app's requests to it. */
    public static LocalServer start(Route... routes) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LocalServer local = new LocalServer(http);
        for (Route route : routes) {
            local.add(route);
        }
        http.createContext("/", local::handle);
        http.start();
        LocalRouting.install(http.getAddress().getPort());
        return local;
    }

    /** Adds a route; earlier routes win. */
    public LocalServer add(Route route) {
        routes.add(route);
        return this;
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server; the app's requests then fail to connect. */
    public void stop() {
        LocalRouting.uninstall(port());
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the first path segment is the host the app asked for
            String raw = URI.create(exchange.getRequestURI().getRawPath()).getPath();
            String rest = raw.startsWith("/") ? raw.substring(1) : raw;
            int slash = rest.indexOf('/');
            String host = slash < 0 ? rest : rest.substring(0, slash);
            String path = slash < 0 ? "/" : rest.substring(slash);
            Request request = new Request(exchange, host, path);
            for (Route route : routes) {
                if (route.matches(request.method, host, path)) {
                    route.serve(request);
                    return;
                }
            }
            request.respond(404, "text/plain", ("no stand-in for " + host + path).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
