// Part of the stand-in for the app's servers: a route for one server address the app uses (passed
// in at run time), answering the requests of one method for that host and path; the query is not
// part of the match.
package localserver;

import java.net.URI;

abstract class AddressRoute implements LocalServer.Route {
    private final String method;
    private final String host;
    private final String path;

    AddressRoute(String method, String address) {
        URI uri = URI.create(address.split("\\?")[0]);
        this.method = method;
        host = uri.getHost();
        path = uri.getPath();
    }

    @Override
    public boolean matches(String method, String host, String path) {
        return this.method.equals(method) && this.host.equals(host) && this.path.equals(path);
    }
}
