/*
 * Gives a view a translucent grey background while it has focus and clears it to transparent when
 * focus leaves. The alpha field selects between two branches that set identical colours.
 */
package app.ui2;

import android.graphics.Color;
import android.view.View;

public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final int alpha;

    public FocusHighlightListener(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus){
        if (alpha == 0) {
            if (hasFocus) {
                // Alpha 100 of 255 is about 39% opacity over grey (100, 100, 100).
                view.setBackgroundColor(Color.argb(100, 100, 100, 100));
            } else {
                view.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
        else {
            if (hasFocus) {
                view.setBackgroundColor(Color.argb(100, 100, 100, 100));
            } else {
                view.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
    }
}
