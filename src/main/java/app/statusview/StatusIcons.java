/*
 * Holds one shared static KeyEventReceiver, created with argument 3 when the class is first
 * initialized.
 */
package app.statusview;

import app.ui.KeyEventReceiver;

public abstract class StatusIcons {
    public static final KeyEventReceiver indicator = new KeyEventReceiver(3);
}
