// Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (the play-services-maps library is not
// on the classpath): only the type app.ui.FleetDatabase takes.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
