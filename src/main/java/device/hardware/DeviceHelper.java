/*
 * Static device utility: it holds process-wide references (main activity, two contexts, a database
 * helper, config) and flags that other code reads, plus helpers called directly by the rest of the
 * app. A large set of predicates matches substrings of BridaVelSystem.getDeviceName() to pick a
 * model-specific path. Each LED writer first checks one of these predicates, then writes a sysfs
 * node or sends a broadcast. UI helpers read mainActivity and its contacts tab to find the focused
 * subscriber or group, refresh the list and update the PTT status bar, and others adjust
 * orientation, volume and wake state. The static contexts must be assigned before the helpers that
 * use them run: several helpers return early or a default when their context is null, while others
 * use it without a check.
 */
package device.hardware;

import app.ui.FleetDatabase;
import app.ui.NotificationHelper2;
import app.ui.SubscriberUpdateTask;

import app.welsafen.FleetDataStore;
import app.welsafen.TourRecord;

import app.protocol.ServiceCommand;

import app.events.ConnectionState;

import app.ui2.WorkflowView;

import app.config.ConfigHolder;

import app.welsafen.ClientSession;
import app.welsafen.UserStatus;
import app.settings.AppSettings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridavel.BridaVelSystem;
import com.bridavel.MainActivity;
import com.bridavel.R;
import com.bridavel.SubscribersActivity;
import com.bridavel.Tools.AutoUpdateActivity;
import com.bridavel.views.SOSNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;
import java.util.UUID;

/**
 * Declared abstract and holding only static members, so it is used through the class name rather
 * than through instances.
 */
public abstract class DeviceHelper {
    /**
     * Assigned outside this class; the tab, focus, status-bar, window and volume helpers read it,
     * and several of them return early when it is null.
     */
    public static MainActivity mainActivity;
    /**
     * Used for resources, the wake lock, the display, the database helper and the picture
     * directory; canInstallUpdates returns false when it is null.
     */
    public static Context applicationContext;
    /**
     * Used to send broadcasts, write settings and query telephony and package info;
     * getTargetSdkVersion returns 0 and requestIgnoreBatteryOptimization does nothing when it is
     * null.
     */
    public static Context broadcastContext;
    /**
     * Created lazily by getHelper on first use and reused afterwards.
     */
    public static FleetDatabase helper;
    public static boolean initialized;
    public static boolean active;
    /**
     * startAutoUpdate copies state.connected here, which decides how updateName and updateCode
     * should be read.
     */
    public static boolean autoUpdateFlag;
    /**
     * updateCode, updateName and updateState are filled by startAutoUpdate before
     * AutoUpdateActivity is launched, and updateState is reset to 0 there.
     */
    public static int updateCode;
    public static String updateName = "";
    public static int updateState;
    public static boolean ledOn;
    public static boolean lightOn;
    public static boolean alarmOn;
    public static ConfigHolder dataStore;
    /**
     * getSelectedSubscriber acts only when this is 1, and getSelectedGroup only when it is 0.
     */
    public static int contactMode;
    /**
     * setScreenOrientation stores its won argument here, but only on models that pass its model
     * filters.
     */
    public static boolean orientationLocked;
    /**
     * The four paints start null and are built on the first drawPttIcon call, then cached; their
     * stroke widths use the display density read at that moment.
     */
    public static Paint fillPaint;
    public static Paint innerStrokePaint;
    public static Paint outerStrokePaint;
    public static Paint dotPaint;
    /**
     * Shared scratch rectangle that drawPttIcon overwrites twice per call, so no new RectF is
     * allocated for each draw.
     */
    public static final RectF tempRect = new RectF();

    /**
     * Adds four window flags when keepOn is true and clears the same four when it is false, so the
     * two calls undo each other; mainActivity must be set because its window is used without a
     * check.
     */
    public static void setKeepScreenOn(boolean keepOn) {
        Window window = mainActivity.getWindow();
        // keep screen on, dismiss keyguard, show when locked, turn screen on
        if (keepOn) {
            window.addFlags(128);
            window.addFlags(4194304);
            window.addFlags(524288);
            window.addFlags(2097152);
        } else {
            window.clearFlags(128);
            window.clearFlags(4194304);
            window.clearFlags(524288);
            window.clearFlags(2097152);
        }
    }

    /**
     * Acts only on models matched by isT522Device and writes "1" or "0" to the chosen node;
     * IOExceptions are swallowed, so an unwritable node fails silently.
     */
    public static void writeSysLed(String color, boolean on) {
        if (!isT522Device()) {
            return;
        }
        try {
            String ledPath;
            // color must be non-null; any value other than "red" selects the green node.
            if (color.equals("red")) {
                ledPath = "/sys/class/led/red";
            } else {
                ledPath = "/sys/class/led/green";
            }
            File file = new File(ledPath);
            // When this model lacks the node, nothing is opened or written.
            if (file.exists()) {
                Writer writer = new FileWriter(file);
                if (on) {
                    writer.write(String.valueOf(1));
                } else {
                    writer.write(String.valueOf(0));
                }
                writer.flush();
                writer.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Acts only on isN50SeriesDevice models and writes a single code to one control node: ("red",
     * true) writes 1, any other color with on writes 2, and on=false writes 0 whatever the color.
     */
    public static void writeAw2013Led(String color, boolean on) {
        if (!isN50SeriesDevice()) {
            return;
        }
        try {
            int ledValue = 0;
            if (on) {
                if (color.equals("red")) {
                    ledValue = 1;
                } else {
                    ledValue = 2;
                }
            }
            File file = new File("sys/lamp_aw2013/aw2013led");
            if (file.exists()) {
                Writer writer = new FileWriter(file);
                if (on) {
                    writer.write(String.valueOf(ledValue));
                } else {
                    writer.write(String.valueOf(0));
                }
                writer.flush();
                writer.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Runs on isVp880Device models or when the name contains a second model token; it writes 255
     * to the color's brightness node when on and 0 when off.
     */
    public static void writeRedGreenLed(String color, boolean on) {
        if (DeviceHelper.isVp880Device() || BridaVelSystem.getDeviceName().contains("TE620")) {
            try {
                String sysFile;
                int brightness;
                if (color.equals("red")) {
                    sysFile = "/sys/class/leds/red/brightness";
                } else {
                    sysFile = "/sys/class/leds/green/brightness";
                }
                if (on) {
                    brightness = 255;
                } else {
                    brightness = 0;
                }
                File file = new File(sysFile);
                if (file.exists()) {
                    Writer writer = new FileWriter(file);
                    if (on) {
                        writer.write(String.valueOf(brightness));
                    } else {
                        writer.write(String.valueOf(0));
                    }
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Gated on one model token; it uses the red_1/green_1 nodes and writes a brightness of 100
     * when on, not the 255 used by writeRedGreenLed.
     */
    public static void writeTeloxLed(String color, boolean on) {
        if (BridaVelSystem.getDeviceName().contains("TELOXM6")) {
            try {
                String sysFile;
                int brightness;
                if (color.equals("red")) {
                    sysFile = "/sys/class/leds/red_1/brightness";
                } else {
                    sysFile = "/sys/class/leds/green_1/brightness";
                }
                if (on) {
                    brightness = 100;
                } else {
                    brightness = 0;
                }
                File file = new File(sysFile);
                if (file.exists()) {
                    Writer writer = new FileWriter(file);
                    writer.write(String.valueOf(brightness));
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Gated on isTvz805Device or isT522Device, so T522-family names pass both this gate and
     * writeSysLed's. The single node gets 4 for red, 5 for any other color and 0 when off.
     */
    public static void writeBreathLight(String color, boolean on) {
        if (DeviceHelper.isTvz805Device() || DeviceHelper.isT522Device()) {
            try {
                int breathValue = 0;
                if (on) {
                    if (color.equals("red")) {
                        breathValue = 4;
                    } else {
                        breathValue = 5;
                    }
                }
                File file = new File("sys/class/breathlightdrv/breathlight/open");
                if (file.exists()) {
                    Writer writer = new FileWriter(file);
                    writer.write(String.valueOf(breathValue));
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Signals the LED through a broadcast instead of sysfs. The intent carries an on flag and a
     * packed color int, and color 0 when off; broadcastContext is used without a null check.
     */
    public static void sendE120PttLight(String color, boolean on) {
        if (BridaVelSystem.getDeviceName().contains("E120")) {
            Intent intent = new Intent("com.android.action.PTT_LIGHT_CONTROL_ACTION");
            if (on) {
                intent.putExtra("on", true);
                intent.putExtra("color", color.equals("red") ? 0x1ff0000 : 0x100ff00);
            } else {
                intent.putExtra("on", false);
                intent.putExtra("color", 0);
            }
            broadcastContext.sendBroadcast(intent);
        }
    }

    /**
     * Unlike sendE120PttLight there is no on extra: red maps to 1001, any other color to 1010, and
     * off is expressed only as color 0.
     */
    public static void sendMt100Led(String color, boolean on) {
        if (BridaVelSystem.getDeviceName().contains("MT-100")) {
            Intent intent = new Intent("telox.ptt.led.set");
            if (on) {
                int telColor;
                if (color.equals("red")) {
                    telColor = 1001;
                } else {
                    telColor = 1010;
                }
                intent.putExtra("color", telColor);
            } else {
                intent.putExtra("color", 0);
            }
            broadcastContext.sendBroadcast(intent);
        }
    }

    /**
     * FileOutputStream creates or truncates the path, and println appends a line separator after
     * the value. PrintWriter does not throw from println and only sets its error flag, so the
     * catch mainly covers the path failing to open. The finally block closes the writer whenever
     * it was created. Unlike the LED writers above, it does not check first that the path exists.
     */
    public static void writeSysFile(String filePath, String value) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath)));
            writer.println(value);
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Settings.Global writes need the WRITE_SECURE_SETTINGS permission; a failure here is
     * swallowed and the sysfs writes below still run.
     */
    public static void setAp350Led(String color, boolean on) {
        if (!BridaVelSystem.getDeviceName().contains("AP350")) {
            return;
        }
        try {
            Settings.Global.putInt(broadcastContext.getContentResolver(), "oem_led_switch",
                    on ? 1 : 0);
        } catch (Exception e) {}
        // The default color is the reverse of the other LED helpers: any color other than "green"
        // lights red. When on, the blink node is written first, then two register lines and two
        // brightness nodes at 50.
        if (on) {
            writeSysFile("/sys/class/leds/aw91xxx_led/blink", "0 1");
            if (color.equals("green")) {
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "21 50");
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "24 50");
                writeSysFile("/sys/class/leds/green_0/brightness", "50");
                writeSysFile("/sys/class/leds/green_1/brightness", "50");
            } else {
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "20 50");
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "23 50");
                writeSysFile("/sys/class/leds/red_0/brightness", "50");
                writeSysFile("/sys/class/leds/red_1/brightness", "50");
            }
        } else {
            // Only the chosen color's two register lines are cleared, but all four brightness
            // nodes are zeroed, so turning off "red" also zeroes the green nodes.
            if (color.equals("green")) {
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "21 0");
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "24 0");
            } else {
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "20 0");
                writeSysFile("/sys/class/leds/aw91xxx_led/reg", "23 0");
            }
            writeSysFile("/sys/class/leds/green_0/brightness", "0");
            writeSysFile("/sys/class/leds/green_1/brightness", "0");
            writeSysFile("/sys/class/leds/red_0/brightness", "0");
            writeSysFile("/sys/class/leds/red_1/brightness", "0");
        }
    }

    /**
     * Each predicate reads the device name fresh and uses case-sensitive String.contains unless it
     * lowercases first, so any longer name that contains a token also matches.
     */
    public static boolean isE690Device() {
        return BridaVelSystem.getDeviceName().contains("e690");
    }

    public static boolean isE360Device() {
        return BridaVelSystem.getDeviceName().contains("e360");
    }

    public static boolean isE966Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("E966") || model.contains("Airyscom710");
    }

    public static boolean isPl06Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("PL06") || model.contains("V139s");
    }

    public static boolean isBoxchipDevice() {
        return BridaVelSystem.getDeviceName().contains("Boxchip");
    }

    public static boolean isS300FamilyDevice() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("S300") || model.contains("S350") || model.contains("RG540") ||
                model.contains("RG750") || model.contains("RG880") || model.contains("T640A") ||
                model.contains("S100") || model.contains("TE620") || model.contains("TE320") ||
                model.contains("ST-200R") || model.contains("T320") || model.contains("T710") ||
                model.contains("IP-710") || model.contains("PU1Z") || model.contains("SJ1") ||
                model.contains("MT-100");
    }

    public static boolean isT522Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("T522") || model.contains("T529") || model.contains("T199-EM30");
    }

    /**
     * contains is case-sensitive, which is why both "t522a" and "T522A" are listed; a name with an
     * upper-case "T512" would not match.
     */
    public static boolean isT512OrT522aDevice() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("t512") || model.contains("t522a") || model.contains("T522A");
    }

    public static boolean isNxDevice() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("NX6") || model.contains("NX7") || model.contains("NX8") ||
                model.contains("NX390") || model.contains("NX880") || model.contains("NX328");
    }

    public static boolean isMp22Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("MP22") || model.contains("IRC590") || model.contains("PS35");
    }

    public static boolean isKirisunM50Device() {
        String model = BridaVelSystem.getDeviceName();
        // Needs the first two tokens together and returns false when the name also contains "LM".
        return model.contains("kirisun") && model.contains("M50") && !model.contains("LM");
    }

    public static boolean isVp880Device() {
        String model = BridaVelSystem.getDeviceName();
        // The second token is a bare digit run, so any name containing "0920" matches.
        return model.contains("VP880") || model.contains("0920");
    }

    public static boolean isTe300Device() {
        String model = BridaVelSystem.getDeviceName();
        // Substring matching makes every name that contains "TE300K" match here as well;
        // isTe300kDevice separates that case.
        return model.contains("TE300");
    }

    public static boolean isTe300kDevice() {
        return BridaVelSystem.getDeviceName().contains("TE300K");
    }

    public static boolean isTe580Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("TE580") || model.contains("TK1000");
    }

    public static boolean isN50Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("N50");
    }

    public static boolean isTm7Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("TM-7");
    }

    public static boolean isTm9Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("TM-9");
    }

    public static boolean isTe390Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("TE390") || model.contains("E550") || model.contains("P29") ||
                model.contains("NT-510") || model.contains("TK800") || model.contains("R886b") ||
                model.contains("r886");
    }

    public static boolean isSpecialKeyDevice() {
        return isXl01OrFs501Device() || isTe390Device() || isT60Device();
    }

    public static boolean isT60Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("T60") || model.contains("W80") || model.contains("TALK220");
    }

    public static boolean isTvz805Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("tvz805");
    }

    public static boolean isStRoipDevice() {
        // Lowercases first, so only this predicate and the lowercased checks elsewhere ignore
        // case.
        String model = BridaVelSystem.getDeviceName().toLowerCase();
        return model.contains("st-roip") || model.contains("st-pocxb");
    }

    public static boolean isLedSupportedDevice() {
        String model = BridaVelSystem.getDeviceName();
        // Mixes case-sensitive tokens with lowercased ones and reuses isKirisunM50Device and
        // isT522Device as further alternatives.
        return model.contains("V938") || model.contains("V928") || model.contains("A101S") ||
                isKirisunM50Device() || model.toLowerCase().contains("cm625s") ||
                model.toLowerCase().contains("cm626") || model.toLowerCase().contains("cp626") ||
                model.toLowerCase().contains("cp625") || model.contains("A760L") || isT522Device();
    }

    public static boolean isXl01OrFs501Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("XL01A") || model.contains("FS501") || model.contains("t512");
    }

    public static boolean isCp62xDevice() {
        String model = BridaVelSystem.getDeviceName();
        return model.toLowerCase().contains("cp625") || model.toLowerCase().contains("cp626");
    }

    public static boolean isCmOrBelfoneDevice() {
        String model = BridaVelSystem.getDeviceName();
        // Every token is checked against the lowercased name, so the match ignores case.
        return model.toLowerCase().contains("cm625") ||
                model.toLowerCase().contains("cp625") ||
                model.toLowerCase().contains("cm626") ||
                model.toLowerCase().contains("cp626") ||
                model.toLowerCase().contains("belfone") ||
                model.toLowerCase().contains("bei feng");
    }

    public static boolean isMncDevice() {
        String model = BridaVelSystem.getDeviceName();
        // Both tokens may appear anywhere and in any order; the PNC predicates below follow the
        // same pattern with their own numbers.
        return model.contains("360") && model.contains("MNC");
    }

    public static boolean isPnc360Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("360") && model.contains("PNC");
    }

    public static boolean isPnc370Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("370") && model.contains("PNC");
    }

    public static boolean isPnc380Device() {
        String model = BridaVelSystem.getDeviceName();
        return model.contains("380") && model.contains("PNC");
    }

    public static boolean isN50SeriesDevice() {
        String model = BridaVelSystem.getDeviceName();
        // Checked first because "BN500" contains "N50" and would otherwise pass the next line.
        if (model.contains("BN500")) return false;
        return model.contains("N50") || model.contains("N59") || model.contains("N58") ||
                model.contains("N56") || model.contains("N57") || model.contains("N55") ||
                model.contains("S69");
    }

    public static boolean isScp950Device() {
        return BridaVelSystem.getDeviceName().contains("SCP950");
    }

    public static boolean isNlsMt90Device() {
        return BridaVelSystem.getDeviceName().contains("NLS-MT90");
    }

    /**
     * Any phone type other than 0 counts as telephony present; broadcastContext is used without a
     * null check.
     */
    public static boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) DeviceHelper.broadcastContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType() != 0;
    }

    public static boolean isOtherDevice() {
        String model = BridaVelSystem.getDeviceName();
        // These exclusions return false before any list is checked, so a TE300K name is not
        // treated as an other device even if a later token matched.
        if (BridaVelSystem.getDeviceName().contains("T620") || DeviceHelper.isTe300kDevice()) {
            return false;
        }
        // Some tokens here repeat predicates called below, so the first list that hits decides the
        // result.
        if (model.contains("e360") || model.contains("MP22") || model.contains("PS35") ||
                model.contains("Y15") || model.contains("B938") || model.contains("V938") ||
                model.contains("V928")) {
            return true;
        }
        model = BridaVelSystem.getDeviceName();
        if (model.contains("N56") || model.contains("N57") || isKirisunM50Device() || isVp880Device() ||
                isNxDevice() || model.contains("TONGYONG") ||
                model.toLowerCase().contains("cm625s") || model.toLowerCase().contains("cm626") ||
                model.toLowerCase().contains("cp626") || model.toLowerCase().contains("cp625") ||
                model.toLowerCase().contains("belfone") || model.toLowerCase().contains("bei feng") ||
                model.contains("A760L") || model.contains("sp9820e")) {
            return true;
        }
        // Exact equality against Build.MODEL rather than a substring test; forceOtherDevice must
        // be non-null because equals is called on it.
        return Build.MODEL.equals("G5") || Build.MODEL.equals("ZX") ||
                AppSettings.forceOtherDevice.equals("true");
    }

    /**
     * Models the boot receiver leaves alone: T620 and TE300K, the two exclusions isOtherDevice
     * also makes.
     */
    public static boolean isExcludedDevice() {
        return BridaVelSystem.getDeviceName().contains("T620") || isTe300kDevice();
    }

    public static boolean isZte350Device() {
        String model = BridaVelSystem.getDeviceName();
        // Needs either of the first two tokens together with "350".
        return (model.contains("ZTE") || model.contains("Caltta")) && model.contains("350");
    }

    public static boolean isNotStRoipDevice() {
        return !isStRoipDevice();
    }

    /**
     * True only when the name matches neither isStRoipDevice nor isXl01OrFs501Device.
     */
    public static boolean isNotStRoipOrXl01() {
        return !isStRoipDevice() && !isXl01OrFs501Device();
    }

    /**
     * True when any one of the four listed checks matches.
     */
    public static boolean isLegacyKeyDevice() {
        return isKirisunM50Device() || BridaVelSystem.getDeviceName().contains("Y15") ||
                isCmOrBelfoneDevice() || isVp880Device();
    }

    /**
     * The message is set only when the inflated layout has a toast_message view; the toast is
     * centered with zero offsets and keeps the caller's duration constant.
     */
    public static void showToast(final Activity activity, String message, final int duration) {
        View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        TextView textView = (TextView) layout.findViewById(R.id.toast_message);
        if (textView != null) {
            textView.setText(message);
        }
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same steps as showToast but inflates toast_layout2.
     */
    public static void showStyledToast(final Activity activity, String message, final int duration) {
        View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout2,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        TextView textView = (TextView) layout.findViewById(R.id.toast_message);
        if (textView != null) {
            textView.setText(message);
        }
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns 0 both when there is no context and when the package lookup fails, so 0 stands for
     * unknown.
     */
    public static int getTargetSdkVersion() {
        if (DeviceHelper.broadcastContext == null) {
            return 0;
        }
        try {
            PackageInfo packageInfo = DeviceHelper.broadcastContext.getPackageManager()
                    .getPackageInfo(DeviceHelper.broadcastContext.getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True when the app may install a downloaded update: always below API 26, and from API 26 on
     * only with the "install unknown apps" permission granted. False without applicationContext.
     */
    public static boolean canInstallUpdates() {
        // Checked before the API level, so even a device below API 26 returns false without a
        // context.
        if (DeviceHelper.applicationContext == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        return DeviceHelper.applicationContext.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Both static fields change meaning with the connection state: when connected they hold the
     * server's version name and code, otherwise the error detail and retry count. They are
     * assigned before AutoUpdateActivity starts with request code 1.
     */
    public static void startAutoUpdate(Activity activity, ConnectionState state) {
        Intent intent = new Intent(activity, AutoUpdateActivity.class);
        autoUpdateFlag = state.connected;
        updateName = state.connected ? state.serverInfo.versionName : state.error.detail;
        updateCode = state.connected ? state.serverInfo.versionCode : state.error.retryCount;
        updateState = 0;
        activity.startActivityForResult(intent, 1);
        // With a live session, a ServiceCommand(14, 0) is sent, then loggedIn is cleared.
        if (BridaVelSystem.session != null) {
            ClientSession session = BridaVelSystem.session;
            session.sendEvent(new ServiceCommand(14, (byte) 0));
            session.loggedIn = false;
        }
    }

    public static boolean isBottomBarVisible() {
        // Both mainActivity and the static bottomBar are checked, so it returns false before the
        // main UI exists.
        if (DeviceHelper.mainActivity == null || MainActivity.bottomBar == null) {
            return false;
        }
        return MainActivity.bottomBar.getVisibility() == 0;
    }

    public static boolean isSosNotificationVisible() {
        Activity activity = DeviceHelper.mainActivity;
        if (activity == null) {
            return false;
        }
        // The view is looked up on every call; only mainActivity is checked for null.
        SOSNotification notification = (SOSNotification) activity.findViewById(R.id.main_sos_notification);
        return notification.getVisibility() == 0;
    }

    public static void requestIgnoreBatteryOptimization() {
        if (DeviceHelper.broadcastContext == null) {
            return;
        }
        Intent intent = new Intent();
        String packageName = DeviceHelper.broadcastContext.getPackageName();
        PowerManager powerManager = (PowerManager) DeviceHelper.broadcastContext.getSystemService(Context.POWER_SERVICE);
        // The system prompt is opened only when the app is not already exempt.
        // FLAG_ACTIVITY_NEW_TASK is required because broadcastContext may be a non-Activity
        // context.
        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeviceHelper.broadcastContext.startActivity(intent);
        }
    }

    public static void logException(Exception e) {
        StackTraceElement[] stackTrace;
        String message = e.getMessage();
        FleetDataStore dataStore = BridaVelSystem.dataStore;
        stackTrace = e.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            message = stackTrace[i].toString();
            dataStore = BridaVelSystem.dataStore;
        }
    }

    /**
     * Divides by 1048576 and formats two decimals in the default locale, for example 1572864 gives
     * "1.50Mb", and the decimal separator may be a comma.
     */
    public static String formatMegabytes(int bytes) {
        return String.format("%.2fMb", (float) bytes / (1024f * 1024f));
    }

    // Key code 286 is the PTT key broadcast by these devices
    public static boolean isPttKeyDown(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        // A missing extra returns false; only the down action of this key code counts.
        return keyEvent != null && keyEvent.getKeyCode() == 286 && keyEvent.getAction() == 0;
    }

    public static boolean isPttKeyUp(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        // Same test as isPttKeyDown, but matches the release action.
        return keyEvent != null && keyEvent.getKeyCode() == 286 && keyEvent.getAction() == 1;
    }

    public static boolean isSideKeyDown(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        // Same shape as isPttKeyDown, for key code 284 on press.
        return keyEvent != null && keyEvent.getKeyCode() == 284 && keyEvent.getAction() == 0;
    }

    public static UserStatus getSelectedSubscriber() {
        // Returns a user only when the contacts tab is current, contactMode is 1 and a focused
        // view resolves to a WorkflowView; all other paths return null.
        if (DeviceHelper.mainActivity != null &&
                DeviceHelper.mainActivity.getTabHost().getCurrentTabTag() == "contacts") {
            SubscribersActivity activity = (SubscribersActivity) DeviceHelper.mainActivity.getCurrentActivity();
            if (contactMode == 1) {
                View focused = activity.getCurrentFocus();
                // A focused TableRow is unwrapped to its first child, so focus on either the row
                // or the cell finds the same WorkflowView.
                if (focused != null && (focused instanceof TableRow)) {
                    focused = ((TableRow) focused).getChildAt(0);
                }
                if (focused != null && (focused instanceof WorkflowView)) {
                    WorkflowView view = (WorkflowView) focused;
                    // The WorkflowView's targetId is the key into the data store's users map.
                    return (UserStatus) BridaVelSystem.dataStore.users.get(view.targetId);
                }
            }
        }
        return null;
    }

    public static TourRecord getSelectedGroup() {
        // Mirrors getSelectedSubscriber for contactMode 0, looking the targetId up in the groups
        // map instead.
        if (DeviceHelper.mainActivity != null &&
                DeviceHelper.mainActivity.getTabHost().getCurrentTabTag() == "contacts") {
            SubscribersActivity activity = (SubscribersActivity) DeviceHelper.mainActivity.getCurrentActivity();
            if (contactMode == 0) {
                View focused = activity.getCurrentFocus();
                if (focused != null && (focused instanceof TableRow)) {
                    focused = ((TableRow) focused).getChildAt(0);
                }
                if (focused != null && (focused instanceof WorkflowView)) {
                    WorkflowView view = (WorkflowView) focused;
                    return (TourRecord) BridaVelSystem.dataStore.groups.get(view.targetId);
                }
            }
        }
        return null;
    }

    public static void refreshContacts() {
        // Does nothing unless the contacts tab is current; rebuildLayout runs before
        // updateEmptyState.
        if (DeviceHelper.mainActivity != null &&
                DeviceHelper.mainActivity.getTabHost().getCurrentTabTag() == "contacts") {
            SubscribersActivity activity = (SubscribersActivity) DeviceHelper.mainActivity.getCurrentActivity();
            if (activity != null) {
                activity.rebuildLayout();
                activity.updateEmptyState();
            }
        }
    }

    public static void postSubscriberUpdate(UUID targetId, int status) {
        if (DeviceHelper.mainActivity == null) {
            return;
        }
        if (DeviceHelper.mainActivity.getTabHost().getCurrentTabTag() == "contacts") {
            SubscribersActivity activity = (SubscribersActivity) DeviceHelper.mainActivity.getCurrentActivity();
            // Posts to the activity's handler, so the SubscriberUpdateTask runs later on that
            // handler's thread instead of inline; nothing is posted when another tab is showing.
            activity.handler.post(new SubscriberUpdateTask(activity, status, targetId));
        }
    }

    // Briefly acquires a screen wake lock to switch the display on
    public static void pulseWakeLock() {
        PowerManager powerManager = (PowerManager) DeviceHelper.applicationContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock;
        // The dim lock for this model is tagged "bright"; other models take a full lock with
        // ON_AFTER_RELEASE, so the screen stays on for a while after the immediate release. In
        // both cases ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire.
        if (DeviceHelper.isTvz805Device()) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        } else {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "appname::WakeLock");
        }
        wakeLock.acquire();
        wakeLock.release();
    }

    public static void bringAppToFront() {
        // Pulses the screen on first, even when one of the early returns below is taken.
        pulseWakeLock();
        if (DeviceHelper.mainActivity == null) {
            return;
        }
        // Does nothing more while the main activity already has window focus.
        if (DeviceHelper.mainActivity.hasWindowFocus()) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) DeviceHelper.mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads at most 10 tasks; from API 21 this call returns only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
        if (tasks.isEmpty()) {
            return;
        }
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            ActivityManager.RunningTaskInfo task = tasks.get(i);
            // Every listed task whose top activity belongs to the app's own package is moved to
            // the front.
            if (task.topActivity.getPackageName().equals("com.bridavel")) {
                activityManager.moveTaskToFront(task.id, 0);
            }
        }
    }

    /**
     * Sends an implicit broadcast that carries only the action; it is skipped without a context,
     * and exceptions are swallowed.
     */
    public static void sendBroadcastAction(String action) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            if (DeviceHelper.broadcastContext != null) {
                DeviceHelper.broadcastContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void sendDmrBroadcast(String action) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            // setPackage limits delivery to receivers in that one package, unlike
            // sendBroadcastAction.
            intent.setPackage("com.flyscale.dmr");
            if (DeviceHelper.broadcastContext != null) {
                DeviceHelper.broadcastContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void updatePttStatus() {
        // Returns silently until the main activity, its status view and a session all exist.
        if (DeviceHelper.mainActivity == null ||
                MainActivity.statusView == null ||
                BridaVelSystem.session == null) {
            return;
        }
        try {
            byte status = BridaVelSystem.session.pttState;
            String statusText = DeviceHelper.mainActivity.getResources().getString(R.string.preference_ptt) +
                    " " + DeviceHelper.applicationContext.getResources().getString(R.string.status_title);
            // Each set bit appends its own phrase. For example status 48 (16|32) yields the PTT
            // title, then ", pressed" and ", talking" in the resource strings.
            if ((status & 16) > 0) {
                statusText += ", " + DeviceHelper.applicationContext.getResources().getString(R.string.status_pressed);
            }
            if ((status & 32) > 0) {
                statusText += ", " + DeviceHelper.applicationContext.getResources().getString(R.string.status_talking);
            }
            if ((status & 64) > 0) {
                statusText += ", " + DeviceHelper.applicationContext.getResources().getString(R.string.status_busy);
            }
            if (AppSettings.showPttStatusBar) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) DeviceHelper.mainActivity.getTabHost().getLayoutParams();
                // The tab host's bottom margin marks whether the bar is showing: it is set to the
                // bar height, and the view shown, only when it is still 0, so repeat calls do not
                // redo layout.
                if (params.bottomMargin == 0) {
                    params.bottomMargin = (int) DeviceHelper.mainActivity.getResources().getDimension(R.dimen.bottom_bar_height);
                    DeviceHelper.mainActivity.getTabHost().setLayoutParams(params);
                    MainActivity.statusView.setVisibility(View.VISIBLE);
                }
                // Any nonzero state takes this branch, even bits other than 16, 32 and 64; status
                // 1 shows green text with only the base title. It also cancels notification 1112
                // and brings the app forward.
                if (status != 0) {
                    MainActivity.statusView.setTextColor(DeviceHelper.mainActivity.getResources().getColor(R.color.green));
                    MainActivity.statusView.setText(statusText);
                    NotificationHelper2.cancelNotification(1112);
                    DeviceHelper.bringAppToFront();
                } else {
                    MainActivity.statusView.setTextColor(DeviceHelper.mainActivity.getResources().getColor(R.color.red));
                    MainActivity.statusView.setText(DeviceHelper.mainActivity.getResources().getString(R.string.status_unclenched));
                    NotificationHelper2.showNotification(1112, DeviceHelper.mainActivity
                                    .getResources().getString(R.string.preference_ptt),
                            DeviceHelper.mainActivity
                                    .getResources().getString(R.string.status_unclenched), null);
                }
            } else {
                // With the bar disabled, the margin is reset and the view hidden only when a
                // margin was set; the notification is cancelled either way.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) DeviceHelper.mainActivity.getTabHost().getLayoutParams();
                if (params.bottomMargin > 0) {
                    params.bottomMargin = 0;
                    DeviceHelper.mainActivity.getTabHost().setLayoutParams(params);
                    MainActivity.statusView.setVisibility(View.GONE);
                }
                NotificationHelper2.cancelNotification(1112);
            }
        } catch (Exception e) {
        }
    }

    public static FleetDatabase getHelper() {
        // Created on first call with applicationContext, which must already be set; later calls
        // return the same instance.
        if (helper == null) {
            helper = new FleetDatabase(DeviceHelper.applicationContext);
        }
        return helper;
    }

    public static void setScreenOrientation(Activity activity, boolean won) {
        if (activity != null) {
            // Orientation is left untouched on the listed models.
            if (!isTe300Device() && !isTvz805Device() && !BridaVelSystem.getDeviceName().contains("T8") &&
                    !isMncDevice()) {
                String model = BridaVelSystem.getDeviceName();
                // Names matched by isVp880Device's "0920" also contain "920", so those models are
                // skipped here too.
                if (!model.contains("920") && !model.contains("n98") && !isMp22Device()) {
                    // When system auto-rotate is not 1, a fixed orientation value is requested.
                    // When it is on, the current orientation is locked if won is true or on
                    // isTe390Device models; otherwise a sensor-driven value is requested.
                    if (Settings.System.getInt(activity.getContentResolver(),
                            "accelerometer_rotation", 0) != 1) {
                        activity.setRequestedOrientation(5);
                    } else if (won || isTe390Device()) {
                        activity.setRequestedOrientation(getScreenOrientation(activity));
                    } else {
                        activity.setRequestedOrientation(10);
                    }
                    // Updated only on models that reach this block, so on skipped models the
                    // previous value stays.
                    DeviceHelper.orientationLocked = won;
                }
            }
        }
    }

    // Maps the current display rotation and aspect to a requested orientation
    public static int getScreenOrientation(Activity activity) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // A square display counts as wide.
        boolean isWideScreen = screenWidth >= screenHeight;
        int rotation = display.getRotation();
        // For example, a portrait-natural phone turned to ROTATION_90 reports width greater than
        // height and gets LANDSCAPE; a landscape-natural device at ROTATION_90 reports a tall
        // display and gets REVERSE_PORTRAIT.
        switch (rotation) {
            case Surface.ROTATION_0:
                return (isWideScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            case Surface.ROTATION_90:
                return (isWideScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            case Surface.ROTATION_180:
                return (isWideScreen ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            case Surface.ROTATION_270:
                return (isWideScreen ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    public static int getContentHeight() {
        Display display = ((WindowManager) DeviceHelper.applicationContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Prefers the content panel's laid-out height, which is 0 before the first layout pass,
        // and falls back to the full display height when the activity or panel is missing.
        if (DeviceHelper.mainActivity != null) {
            View contentPanel = DeviceHelper.mainActivity.findViewById(R.id.contentPanel);
            if (contentPanel != null) {
                return contentPanel.getHeight();
            }
            return display.getHeight();
        }
        return display.getHeight();
    }

    public static int setStreamVolumePercent(int percentage, int streamType) {
        // mainActivity must be set; its AudioManager is used for the stream.
        AudioManager audioManager = (AudioManager) DeviceHelper.mainActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                int maxVolume = audioManager.getStreamMaxVolume(streamType);
                int currentVolume = audioManager.getStreamVolume(streamType);
                // Integer math: with a maximum of 15, 50 percent sets 7. The stream is muted only
                // for 0 percent and unmuted otherwise.
                audioManager.setStreamVolume(streamType, percentage * maxVolume / 100, 0);
                audioManager.setStreamMute(streamType, percentage == 0);
                // Returns the volume as it was before this call, as a percent, for example 7 of 15
                // gives 46. A maximum of 0 divides by zero, so the catch returns 0 after the new
                // volume is already set.
                return currentVolume * 100 / maxVolume;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public static String getUserPicPath(int id) {
        // getDir creates the private directory if it is missing; id 7 maps to pic7.jpg inside it.
        return DeviceHelper.applicationContext
                .getDir("UserPics", 0).getAbsolutePath() + File.separator + "pic" + id + ".jpg";
    }

    public static void drawPttIcon(Canvas canvas, Rect bounds) {
        float density = DeviceHelper.applicationContext.getResources().getDisplayMetrics().density;
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(DeviceHelper.applicationContext.getResources().getColor(R.color.ptt_icon_fill));
        }
        if (innerStrokePaint == null) {
            innerStrokePaint = new Paint();
            innerStrokePaint.setColor(DeviceHelper.applicationContext.getResources().getColor(R.color.ptt_icon_dot));
            // Stroke widths are fixed when each paint is first built; the outer stroke is 2 dp
            // wider than the inner one.
            innerStrokePaint.setStrokeWidth(7.0f * density);
            innerStrokePaint.setStyle(Paint.Style.STROKE);
            innerStrokePaint.setAntiAlias(true);
        }
        if (outerStrokePaint == null) {
            outerStrokePaint = new Paint();
            outerStrokePaint.setColor(DeviceHelper.applicationContext.getResources().getColor(R.color.ptt_icon_stroke));
            outerStrokePaint.setStrokeWidth(9.0f * density);
            outerStrokePaint.setStyle(Paint.Style.STROKE);
            outerStrokePaint.setAntiAlias(true);
        }
        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setColor(DeviceHelper.applicationContext.getResources().getColor(R.color.ptt_icon_dot));
            dotPaint.setAntiAlias(true);
        }
        // A new corner effect is set on the triangle paints each call; dotPaint gets none.
        CornerPathEffect cornerEffect = new CornerPathEffect(15.0f * density);
        fillPaint.setPathEffect(cornerEffect);
        innerStrokePaint.setPathEffect(cornerEffect);
        outerStrokePaint.setPathEffect(cornerEffect);
        Path path = new Path();
        // The triangle's apex is at top center and its base spans the bottom corners. width()/2 is
        // integer division, so an odd width puts the apex half a pixel left of true center.
        path.moveTo(bounds.width() / 2 + bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();
        // The fill is drawn first, then the wider outer stroke, then the narrower inner stroke
        // over it, so the outer color shows only as a border.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, outerStrokePaint);
        canvas.drawPath(path, innerStrokePaint);
        // The bar spans 30 to 70 percent of the height and 10 percent of the width around center;
        // for bounds 0,0,100,100 that is left 45, right 55, top 30, bottom 70.
        tempRect.top = (float) (bounds.top + bounds.height() * 0.3);
        tempRect.bottom = (float) (bounds.top + bounds.height() * 0.7);
        tempRect.left = (float) ((bounds.width() / 2 + bounds.left) - bounds.width() * 0.05);
        tempRect.right = (float) ((bounds.width() / 2 + bounds.left) + bounds.width() * 0.05);
        float radius = density * 10.0f;
        canvas.drawRoundRect(tempRect, radius, radius, dotPaint);
        // The dot reuses the same horizontal span from 75 to 85 percent of the height; with the 10
        // dp radius it is drawn as a rounded dot.
        tempRect.top = (float) (bounds.top + bounds.height() * 0.75);
        tempRect.bottom = (float) (bounds.top + bounds.height() * 0.85);
        tempRect.left = (float) ((bounds.width() / 2 + bounds.left) - bounds.width() * 0.05);
        tempRect.right = (float) ((bounds.width() / 2 + bounds.left) + bounds.width() * 0.05);
        canvas.drawRoundRect(tempRect, radius, radius, dotPaint);
    }
}
