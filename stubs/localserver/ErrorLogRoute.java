// Stand-in for the app's error log server, which can't be had here. Made with the report address
// the app uses (passed in at run time), it takes each posted log, keeps it with its query, and
// answers 200.
package localserver;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ErrorLogRoute implements LocalServer.Route {
    private final String host;
    private final String path;
    private final List<String[]> logs = new CopyOnWriteArrayList<>();

    public ErrorLogRoute(String reportAddress) {
        URI uri = URI.create(reportAddress.split("\\?")[0]);
        host = uri.getHost();
        path = uri.getPath();
    }

    /** The logs received so far, each as {query, body}. */
    public List<String[]> logs() {
        return logs;
    }

    @Override
    public boolean matches(String method, String host, String path) {
        return "POST".equals(method) && this.host.equals(host) && this.path.equals(path);
    }

    @Override
    public void serve(LocalServer.Request request) throws IOException {
        logs.add(new String[]{request.query, new String(request.body, "UTF-8")});
        request.respond(200, "text/plain", new byte[0]);
    }
}
