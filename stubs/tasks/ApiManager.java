// Stand-in for Google Play services' GoogleApiManager (play-services-base internal, not served here): the
// callbacks waiting for a connection, by the key of their API.
package tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiManager {
    public final Map<Object, ResultCallback> pendingCallbacks = new ConcurrentHashMap<Object, ResultCallback>();
}
