package device.util;

import android.content.Context;

import com.bridavel.BridaVelSystem;

import java.util.ArrayList;

import app.ui.LabeledId;
import app.ui2.ActionMenuDialog;

/**
 * Bit helpers over a permission/option mask: bit n stands for action or option n.
 */
public final class DeviceUtils {

    public static long setFlag(int bit, long mask) {
        return mask | (1L << bit);
    }

    public static long clearFlag(int bit, long mask) {
        return mask & ~(1L << bit);
    }

    public static boolean hasFlag(int bit, long mask) {
        return (mask & (1L << bit)) != 0;
    }

    /**
     * The menu actions whose bit is set in mask, in menu order, each with its label: the choices
     * of the object dialogs' default-action spinner.
     */
    public static ArrayList<LabeledId> loadLabels(long mask, Context context) {
        ArrayList<LabeledId> labels = new ArrayList<LabeledId>();
        for (int[] entry : ActionMenuDialog.ENTRIES) {
            if (entry[0] >= 0 && hasFlag(entry[0], mask)) {
                labels.add(new LabeledId(entry[0], context.getString(entry[1])));
            }
        }
        return labels;
    }

    /**
     * Sets the PoC LED colour (0 off, 1 red, 2 green) through the vendor's dream interface
     * service; without that service nothing happens.
     */
    public static void setLedColor(int color) {
        android.dream.DreamInterfaceManager manager = android.dream.DreamInterfaceManager.getInstance();
        if (manager != null) {
            manager.setColorForPoc(color);
        }
    }

    /** The timer row (periodic requests through the session) is offered only while logged in. */
    public static boolean supportsTimer() {
        return BridaVelSystem.session != null && Boolean.TRUE.equals(BridaVelSystem.session.loggedIn);
    }
}
