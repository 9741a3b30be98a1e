/*
 * Holds a lookup table from each BluetoothConnectorEvent ordinal to a small case number, filled
 * once when the class is first used. The listed events get numbers 1 to 11 in the order shown, and
 * any entry left unset stays 0, which matches no case.
 */
package ble;

import com.bridavel.bluetooth.BluetoothConnector;

/**
 * Maps the ordinal of each BluetoothConnectorEvent to its case in a switch over the events
 */
public abstract class BluetoothEventOrdinals {
    /**
     * Sized to the number of enum constants, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent = new int[BluetoothConnector.BluetoothConnectorEvent.values().length];

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError only for that entry; that entry stays 0 while the others are still
        // filled.
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.pttPressed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.pttReleased.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.ptt2Pressed.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.ptt2Released.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.sosPressed.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.b1Pressed.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.b2Pressed.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.volumeUpPressed.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.volumeUpReleased.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.volumeDownPressed.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridavel$bluetooth$BluetoothConnector$BluetoothConnectorEvent[BluetoothConnector.BluetoothConnectorEvent.volumeDownReleased.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
    }
}
