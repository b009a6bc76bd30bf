// Stand-in for the server of the app's "our apps" list, which can't be had here. It routes by
// the shape of the request, not by host: a GET for a .json file is answered with the list of the
// apps added here, as a JSON array of {name, sub, pkg, act}. Add it before routes that answer
// other .json files.
package localserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppListRoute implements LocalServer.Route {
    private final List<String> apps = new CopyOnWriteArrayList<>();

    /** Adds an app to the list: its name, its line below the name, its package and activity. */
    public AppListRoute add(String name, String sub, String pkg, String act) {
        apps.add("{\"name\":" + ImportRoute.quote(name) + ",\"sub\":" + ImportRoute.quote(sub)
                + ",\"pkg\":" + ImportRoute.quote(pkg) + ",\"act\":" + ImportRoute.quote(act) + "}");
        return this;
    }

    @Override
    public boolean matches(String method, String host, String path) {
        return "GET".equals(method) && path.endsWith(".json");
    }

    @Override
    public void serve(LocalServer.Request request) throws IOException {
        request.respond(200, "application/json", ("[" + String.join(",", apps) + "]").getBytes("UTF-8"));
    }
}
