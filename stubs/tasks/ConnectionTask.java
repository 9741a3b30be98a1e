// Stand-in for Google Play services' connection progress record (play-services-base internal, not served here):
// the manager and key of a pending connection, its client, account and scopes, and whether it resolved.
package tasks;

import account.ConnectionInfo;
import service.ServiceClient;

import java.util.Set;

public final class ConnectionTask {
    public final ApiManager manager;
    public final Object key;
    public final ServiceClient client;
    public ConnectionInfo accountInfo;
    public Set<String> scopes;
    public boolean resolved;

    public ConnectionTask(ApiManager manager, Object key, ServiceClient client) {
        this.manager = manager;
        this.key = key;
        this.client = client;
    }
}
