package app.protocol;

/**
 * One iBeacon sighting kept for the beacon log: major/minor identify the beacon; txPower and rssi
 * in dBm, distance in metres, time in epoch milliseconds.
 */
public final class BeaconSample {
    public final short major;
    public final short minor;
    public final int txPower;
    public final int rssi;
    public final double distance;
    public final long time;

    public BeaconSample(short major, short minor, int txPower, int rssi, double distance, long time) {
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.distance = distance;
        this.time = time;
    }
}
