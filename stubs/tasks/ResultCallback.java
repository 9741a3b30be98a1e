// Stand-in for Google Play services' connection result callback (play-services-base internal, not served here):
// receives the outcome of a service connection.
package tasks;

import status.ConnectionResult;

public interface ResultCallback {
    void deliverResult(ConnectionResult result, Exception error);
}
