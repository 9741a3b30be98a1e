// Stand-in for the evdenor vendor SDK's obfuscated library package (not available off-device): only what com.evdenor.api.SDKManager uses.
package P;

import I0.DmrManager;
import J0.TetraManager;

// One class serves DMR (mode 2) and TETRA (mode 3); the mode is kept as given.
public class ManagerImpl implements DmrManager, TetraManager {

    private final int mode;

    public ManagerImpl(int mode) {
        this.mode = mode;
    }
}
