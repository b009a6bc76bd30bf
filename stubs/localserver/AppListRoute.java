// Stand-in for the server of the app's "our apps" list, which can't be had here. Made with the
// list's address the app uses (passed in at run time), it answers a GET for it with the apps added
// here, as a JSON array of {name, sub, pkg, act}.
package localserver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppListRoute extends AddressRoute {
    private final List<String> apps = new CopyOnWriteArrayList<>();

    public AppListRoute(String listAddress) {
        super("GET", listAddress);
    }

    /** Adds an app to the list: its name, its line below the name, its package and activity. */
    public AppListRoute add(String name, String sub, String pkg, String act) {
        apps.add("{\"name\":" + ImportRoute.quote(name) + ",\"sub\":" + ImportRoute.quote(sub)
                + ",\"pkg\":" + ImportRoute.quote(pkg) + ",\"act\":" + ImportRoute.quote(act) + "}");
        return this;
    }

    @Override
    public void serve(LocalServer.Request request) throws IOException {
        request.respond(200, "application/json", ("[" + String.join(",", apps) + "]").getBytes("UTF-8"));
    }
}
