package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host fix: Android's own TabHost (Robolectric's shadow keeps tabs in a list and shows no content). */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
