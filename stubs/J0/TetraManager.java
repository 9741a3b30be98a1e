// Stand-in for the evdenor vendor SDK's obfuscated library package (not available off-device): only what com.evdenor.api.SDKManager uses.
package J0;

public interface TetraManager {
}
