// Stand-in for the evdenor vendor SDK's obfuscated library package (not available off-device): only what com.evdenor.api.SDKManager uses.
package I0;

public interface DmrManager {
}
