// Stand-in for Google Play services' com.google.android.gms.common.api.Status (the play-services-base library is not
// on the classpath): only the type app.ui.FleetDatabase passes on.
package com.google.android.gms.common.api;

public final class Status {
}
