// Stand-in for the device's hidden android.dream.MandownManager ("mandown_service", not available off-device): only used as a field type in this project.
package android.dream;

public class MandownManager {
}
