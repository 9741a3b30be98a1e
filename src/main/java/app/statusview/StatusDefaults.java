/*
 * Abstract event listener declaring a static int constant, assigned 0 when the class is
 * initialized.
 */
package app.statusview;

import app.events.EventListener;

import java.util.UUID;

public abstract class StatusDefaults
implements EventListener {
    public static final int DEFAULT;

    static {
        DEFAULT = 0;
        UUID.fromString("00000000-0000-0000-0000-000000000000");
    }
}
