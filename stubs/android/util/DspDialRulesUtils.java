// Stand-in for the device's vendor android.util.DspDialRulesUtils (dial-rule number conversion of the DSP radio, not available off-device): only the members this project calls.
// Without the device's dial rules a number and its air-interface id are the same string; a number that is not an int has no air-interface id (-1).
package android.util;

import android.content.Context;

public class DspDialRulesUtils {

    public static String phoneNumber2StrAirInterfaceID(Context context, String number, int type) {
        return String.valueOf(phoneNumber2AirInterfaceID(context, number, type));
    }

    public static String airInterfaceID2PhoneNumber(Context context, String id, int type) {
        return id;
    }

    public static int phoneNumber2AirInterfaceID(Context context, String number, int type) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
