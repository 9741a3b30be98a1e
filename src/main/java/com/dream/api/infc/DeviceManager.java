/*
 * Declares device information queries: IMEI and IMSI lookups, some by slot index, the serial
 * number, settings reads that take a ContentResolver and a default int, and getters for PTT,
 * secret, hide and safety mode states. Only getDeviceType carries a LimitDevice list, which
 * restricts it to five models.
 */
package com.dream.api.infc;

import android.content.ContentResolver;

public interface DeviceManager {
    @LimitDevice({"PDM680","PDC760","PTC760","PDC680","PTC680"})
    public int getDeviceType();

    public String getDeviceSlotImei(int slotId);

    public String getDeviceImei();

    public String getDeviceSN();

    public int getGlobalInt(ContentResolver cr, String name, int def);

    public int getSecureIntForUser(ContentResolver cr, String name, int def);

    public void thirdBroadcastForToast(String text);

    public boolean isVersionAfterTwo();

    public String getImeis(int slot);

    public String getImsis(int slot);

    public int getP1VirtualPttState();

    public int getP2VirtualPttState();

    public int setColorForPoc(int color);

    public boolean isExistShelterMode();

    public int turnOff(int index);

    public int getSecretModeMeeting();

    public int getSecretModeStatus();

    public boolean isSafeVersion();

    public int getSafetySubstituteState();

    public int getEmergencyAlarmType();

    public int getHideModeStatus();

    public boolean getSafeVersion();

    public String getCurrentDevice();

    public String getDefaultImei();

    public String getDefaultImsi();
}
