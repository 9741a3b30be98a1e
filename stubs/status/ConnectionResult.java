// Stand-in for Google Play services' ConnectionResult (play-services-base is not served here): the status code
// of a connection attempt; 0 is success.
package status;

public final class ConnectionResult {
    public final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
