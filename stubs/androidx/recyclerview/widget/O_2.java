// Stand-in for the obfuscated androidx.recyclerview class O_2 (internal, not in the tree): the bounds callback that
// app.ui.FleetDatabase reads: parent start d() and end c(), a child's start b(view) and end a(view), and the children
// through b.u(index).
package androidx.recyclerview.widget;

import android.view.View;

public abstract class O_2 {
    public int a;
    public Children b;

    public interface Children {
        View u(int index);
    }

    public abstract int a(View child);

    public abstract int b(View child);

    public abstract int c();

    public abstract int d();
}
