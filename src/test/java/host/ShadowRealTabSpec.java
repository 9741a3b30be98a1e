package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host fix: Android's own TabSpec, to go with ShadowRealTabHost. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
