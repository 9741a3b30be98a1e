// Stand-in for org.libsdl.app.SDLActivity (the SDL library's Activity, shipped with the native SDL
// video engine, not available off-device): only the message-box call the client makes. It keeps
// the last requested box instead of showing an SDL dialog.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

public class SDLActivity extends Activity {

    public Bundle lastMessagebox;

    public void messageboxCreateAndShow(Bundle args) {
        lastMessagebox = args;
    }
}
