/*
 * Drives the LED display of one PTT device model through its LedDisplay extension class, reached
 * only by reflection, so any missing method or failure is printed and ignored. initialize
 * registers the shared PttKnobReceiver and sends the non-empty channels as the "Groups" option,
 * with the current one marked. It then sends the top-level menu whose Groups_ID entry the receiver
 * listens for. selectedIndex is the index into AppSettings.deviceChannels that this class and the
 * receiver both move and show.
 */
package app.statusview;

import android.app.TabActivity;
import android.content.Context;
import android.content.IntentFilter;

import app.settings.AppSettings;
import app.ui.NotificationHelper;
import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import device.hardware.DeviceHelper;
import com.syronia.pttExtensions.LedDisplay;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

// Manages Syronia PTT device LED display and group selection receiver
public abstract class LedDisplayHelper {
    /**
     * There is one receiver for the process. Its static setup gives it mode 0 and owner "SELECT",
     * so an options intent that carries only the option id still counts as a selection.
     */
    public static final PttKnobReceiver receiver;
    /**
     * -1 means no channel has been chosen yet; initialize resets it before rebuilding the list.
     */
    public static int selectedIndex;

    static {
        final PttKnobReceiver knobReceiver = new PttKnobReceiver();
        knobReceiver.groupId = null;
        knobReceiver.owner = "SELECT";
        receiver = knobReceiver;
    }

    public static void showMessage(final TabActivity tabActivity, final String id, final String line1, final String line2) {
        try {
            // getInstance is static, so the LedDisplay.class receiver passed to invoke is ignored.
            // The display object is fetched anew on every call.
            final Object ledDisplay = LedDisplay.class.getDeclaredMethod("getInstance", Context.class).invoke(LedDisplay.class, tabActivity);
            if (ledDisplay != null) {
                final Method declaredMethod = ledDisplay.getClass().getDeclaredMethod("drawMsgText", JSONObject.class);
                if (declaredMethod != null) {
                    // The message is one JSON object with a display id and two text lines. Callers
                    // pass "Ch" plus the selected index as the id.
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("line1", line1);
                    jsonObject.put("line2", line2);
                    declaredMethod.invoke(ledDisplay, jsonObject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void initialize() {
        final MainActivity mainActivity = DeviceHelper.mainActivity;
        // Nothing is registered or sent unless the device name contains toronto_sd7.
        if (!BridaVelSystem.getDeviceName().contains("toronto_sd7")) {
            return;
        }
        LedDisplayHelper.selectedIndex = -1;

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syronia.intent.action.ROTARY_KNOB");
        intentFilter.addAction("com.mcx.intent.action.PTT_LED_OPTIONS_INFO");
        // The receiver is registered before the options are sent, so knob and option broadcasts
        // that follow are already caught.
        NotificationHelper.registerExportedReceiver(DeviceHelper.mainActivity, LedDisplayHelper.receiver, intentFilter);

        try {
            final Object ledDisplay = LedDisplay.class.getDeclaredMethod("getInstance", Context.class).invoke(LedDisplay.class, DeviceHelper.mainActivity);
            if (ledDisplay != null) {
                final Method declaredMethod = ledDisplay.getClass().getDeclaredMethod("setDeviceOptions", JSONObject.class);
                if (declaredMethod != null) {
                    final JSONObject jsonObject = new JSONObject();
                    final JSONArray jsonArray = new JSONArray();
                    int i = 0;
                    listing:
                    {
                        scan:
                        {
                            while (true) {
                                try {
                                    // Reaching the end of the array leaves scan and goes on to
                                    // send the list. An exception inside the loop, such as a null
                                    // entry failing trim, leaves listing and skips the send
                                    // entirely.
                                    if (i >= AppSettings.deviceChannels.length) {
                                        break scan;
                                    }
                                    if (!AppSettings.deviceChannels[i].trim().equals("")) {
                                        // The first non-blank index is the fallback selection, and
                                        // a channel equal to currentChannel overrides it; with
                                        // duplicate names the last match wins. For {"", "A", "B"}
                                        // with current "B", the entries are Group1 and Group2
                                        // (current) and selectedIndex is 2. With current "Z", it
                                        // stays 1.
                                        if (LedDisplayHelper.selectedIndex == -1) {
                                            LedDisplayHelper.selectedIndex = i;
                                        }
                                        final JSONObject groupEntry = new JSONObject();
                                        groupEntry.put("id", new StringBuilder("Group").append(i).toString());
                                        groupEntry.put("name", AppSettings.deviceChannels[i]);
                                        groupEntry.put("type", 3);
                                        if (AppSettings.deviceChannels[i].equals(AppSettings.currentChannel)) {
                                            LedDisplayHelper.selectedIndex = i;
                                            groupEntry.put("current", true);
                                        }
                                        jsonArray.put(groupEntry);
                                    }
                                    ++i;
                                    continue;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break listing;
                                }
                            }
                        }
                        try {
                            // With no non-blank channels nothing is sent, and currentChannel and
                            // selectedIndex (-1) are left as they are.
                            if (jsonArray.length() > 0) {
                                jsonObject.put("name", "Groups");
                                jsonObject.put("type", 1);
                                jsonObject.put("values", jsonArray);
                                declaredMethod.invoke(ledDisplay, jsonObject);
                                // The chosen name is written back and saved, so an unmatched
                                // current channel is replaced by the first non-blank one.
                                AppSettings.currentChannel = AppSettings.deviceChannels[LedDisplayHelper.selectedIndex];
                                AppSettings.saveChannels(false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            final Object ledDisplay = LedDisplay.class.getDeclaredMethod("getInstance", Context.class).invoke(LedDisplay.class, DeviceHelper.mainActivity);
            if (ledDisplay != null) {
                final Method declaredMethod = ledDisplay.getClass().getDeclaredMethod("setDeviceOptions", JSONObject.class);
                if (declaredMethod != null) {
                    final JSONObject jsonObject = new JSONObject();
                    final JSONArray jsonArray = new JSONArray();
                    // This single entry's id, Groups_ID, is the value PttKnobReceiver compares
                    // with the option id extra.
                    final JSONObject groupsOption = new JSONObject();
                    groupsOption.put("name", "Groups");
                    groupsOption.put("id", "Groups_ID");
                    groupsOption.put("type", 1);
                    groupsOption.put("priority", true);
                    jsonArray.put(groupsOption);
                    jsonObject.put("name", "PTT App Options");
                    jsonObject.put("type", 1);
                    jsonObject.put("values", jsonArray);
                    declaredMethod.invoke(ledDisplay, jsonObject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
