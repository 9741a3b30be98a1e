// Stand-in for Google Play services' Api.Client (play-services-base, not served here): the members
// app.ui2.DispatchTask and app.ui.DeferredAction2 call on a connected service client.
package service;

import account.ConnectionInfo;

import java.util.Set;

public interface ServiceClient {
    boolean requiresAccount();

    Set<String> getScopes();

    void getRemoteService(ConnectionInfo accountInfo, Set<String> scopes);

    void disconnect(String reason);

    void logMessage(String message);
}
