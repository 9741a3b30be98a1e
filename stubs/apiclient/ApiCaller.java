// Stand-in for Google Play services' API call owner (play-services-base internal, not served here): only a
// parameter type of an app.ui.DeferredAction2 constructor; it names the API it calls.
package apiclient;

public final class ApiCaller {
    public final String apiName;

    public ApiCaller(String apiName) {
        this.apiName = apiName;
    }
}
