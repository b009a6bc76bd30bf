// Part of the stand-in for the app's servers: sends every http(s) request of this JVM to the
// LocalServer on 127.0.0.1, keeping the host and path (http://host/p -> http://127.0.0.1:port/host/p).
// The JVM takes one URLStreamHandlerFactory only, so the port is kept in a system property that
// each server sets; Robolectric's sandboxes share it that way.
package localserver;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class LocalRouting extends URLStreamHandler {
    private static final String PORT = "localserver.port";
    private final URL jdkBase;

    private LocalRouting(URL jdkBase) {
        this.jdkBase = jdkBase;
    }

    static synchronized void install(int port) throws IOException {
        System.setProperty(PORT, String.valueOf(port));
        if (System.getProperty(PORT + ".installed") != null) {
            return;
        }
        // a URL made before the factory keeps the JDK's own handler, and URLs made from it inherit it
        LocalRouting routing = new LocalRouting(new URL("http://127.0.0.1/"));
        URL.setURLStreamHandlerFactory(protocol ->
                "http".equals(protocol) || "https".equals(protocol) ? routing : null);
        System.setProperty(PORT + ".installed", "true");
    }

    static synchronized void uninstall(int port) {
        if (String.valueOf(port).equals(System.getProperty(PORT))) {
            System.clearProperty(PORT);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return openConnection(url, null);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        String port = System.getProperty(PORT);
        if (port == null) {
            throw new IOException("no network here: " + url.getHost());
        }
        String file = url.getFile().isEmpty() ? "/" : url.getFile();
        URL local = new URL(jdkBase, "http://127.0.0.1:" + Integer.parseInt(port) + "/" + url.getHost() + file);
        return local.openConnection(Proxy.NO_PROXY);
    }
}
