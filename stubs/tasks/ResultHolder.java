// Stand-in for Google Play services' pending result holder (play-services-base internal, not served here): only a
// parameter type of an app.ui.DeferredAction2 constructor; it carries the result once set.
package tasks;

public final class ResultHolder {
    public volatile Object result;
}
