// Stand-in for the device's hidden android.dream.MandownConfig (man-down settings bean, not available off-device): only the members this project uses.
package android.dream;

public class MandownConfig {
    public int preAlertTime;
    public int enterDelayTime;
    public int exitDelayTime;
    public int tiltAngle;
}
