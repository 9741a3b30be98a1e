// Stand-in for the evdenor vendor SDK's obfuscated library package (not available off-device): only what com.evdenor.api.SDKManager uses.
package H0;

import android.content.Context;

public class CommonManagerImpl implements CommonManager {

    private final Context context;

    public CommonManagerImpl(Context context) {
        this.context = context;
    }
}
