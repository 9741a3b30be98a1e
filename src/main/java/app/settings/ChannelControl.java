package app.settings;

import android.app.Dialog;

import java.util.Stack;

/**
 * The channel key (extKey two): a press steps to the next channel, a long press to the previous
 * one, both wrapping around. Also holds the audio records waiting to be played (queue, newest
 * first) while pending is set, and the dialog playing the current one.
 */
public final class ChannelControl {
    public static boolean pending = false;
    public static final Stack queue = new Stack();
    public static Dialog currentDialog;

    private ChannelControl() {
    }

    public static void handlePress() {
        if (AppSettings.channelCount == 0) {
            return;
        }
        AppSettings.channelIndex = AppSettings.channelIndex < AppSettings.channelCount ? AppSettings.channelIndex + 1 : 1;
        select();
    }

    public static void handleLongPress() {
        if (AppSettings.channelCount == 0) {
            return;
        }
        AppSettings.channelIndex = AppSettings.channelIndex > 1 ? AppSettings.channelIndex - 1 : AppSettings.channelCount;
        select();
    }

    private static void select() {
        AppSettings.currentChannel = AppSettings.channels[AppSettings.channelIndex - 1];
        AppSettings.selectChannel(false);
    }
}
