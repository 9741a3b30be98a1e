// Stand-in for the device's hidden android.dsp API (DSP radio service "dsp_service", not available off-device): only the members this project calls or overrides.
package android.dsp.proxy;

/**
 * Only used as a field type in this project.
 */
public class PppManager {
}
