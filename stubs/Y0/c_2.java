// Stand-in for the obfuscated library class Y0.c_2 (a bundled library's internal, not in the tree): the Runnable that
// app.ui.FleetDatabase.startGarbageCollector runs on its "GarbageCollector" thread; it runs the owner's task.
package Y0;

import app.ui.FleetDatabase;

public final class c_2 implements Runnable {
    public final FleetDatabase owner;

    public c_2(FleetDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((Runnable) owner.helper).run();
    }
}
