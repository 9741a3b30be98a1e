/*
 * Collapses the given tab bottom button when the animation it listens to ends, which also happens
 * after the animation is cancelled.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bridavel.views.TabBottomButton;

public final class TabButtonAnimationListener extends android.animation.AnimatorListenerAdapter {

    public final TabBottomButton button;

    public TabButtonAnimationListener(TabBottomButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(android.animation.Animator animation) {
        button.collapse();
    }
}
