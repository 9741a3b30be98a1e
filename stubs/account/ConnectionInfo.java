// Stand-in for Google Play services' account accessor (play-services-base, not served here): the signed-in
// account a service client is connected for.
package account;

public final class ConnectionInfo {
    public final String accountName;

    public ConnectionInfo(String accountName) {
        this.accountName = accountName;
    }
}
