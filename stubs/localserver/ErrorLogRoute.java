// Stand-in for the app's error log server, which can't be had here. Made with the report address
// the app uses (passed in at run time), it takes each posted log, keeps it with its query, and
// answers 200.
package localserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ErrorLogRoute extends AddressRoute {
    private final List<String[]> logs = new CopyOnWriteArrayList<>();

    public ErrorLogRoute(String reportAddress) {
        super("POST", reportAddress);
    }

    /** The logs received so far, each as {query, body}. */
    public List<String[]> logs() {
        return logs;
    }

    @Override
    public void serve(LocalServer.Request request) throws IOException {
        logs.add(new String[]{request.query, new String(request.body, "UTF-8")});
        request.respond(200, "text/plain", new byte[0]);
    }
}
