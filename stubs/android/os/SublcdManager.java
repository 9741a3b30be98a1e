// Stand-in for the hidden android.os.SublcdManager ("sublcd" system service of TE390 devices, drives the sub-LCD; not
// available off-device): only the members this project calls. It keeps the registration and the drawn text lines.
package android.os;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SublcdManager {
    public boolean registered;
    public final List<String> lines = new ArrayList<String>();

    public void registerEvent(Context context) {
        registered = true;
    }

    public void unregisterEvent(Context context) {
        registered = false;
    }

    public void clearContentArea(Context context, boolean redraw) {
        lines.clear();
    }

    public void drawText(Context context, int x, int y, int width, int height, int textSize, String text, int color,
            int align, int flags) {
        lines.add(text);
    }
}
