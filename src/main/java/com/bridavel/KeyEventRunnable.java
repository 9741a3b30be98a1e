package com.bridavel;

import android.view.KeyEvent;

/**
 * Hands a key the hub accepted to the main screen on its UI thread.
 */
public final class KeyEventRunnable implements Runnable {

    private final MainActivity activity;
    private final KeyEvent event;

    public KeyEventRunnable(MainActivity activity, KeyEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        activity.handleKeyEvent(event);
    }
}
