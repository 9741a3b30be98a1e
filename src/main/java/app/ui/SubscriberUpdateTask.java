package app.ui;

import android.widget.TableLayout;

import app.ui2.WorkflowView;

import com.bridavel.BridaVelSystem;
import com.bridavel.SubscribersActivity;

import java.util.UUID;

/**
 * Redraws the contacts row of one target after its events or its saved default action changed:
 * kind 3 looks in the group table, any other kind in the device table. A target without a row is
 * skipped.
 */
public final class SubscriberUpdateTask implements Runnable {
    public final SubscribersActivity activity;
    public final int kind;
    public final UUID targetId;

    public SubscriberUpdateTask(SubscribersActivity activity, int kind, UUID targetId) {
        this.activity = activity;
        this.kind = kind;
        this.targetId = targetId;
    }

    @Override
    public final void run() {
        TableLayout table = kind == 3 ? activity.groupTable : activity.deviceTable;
        WorkflowView row = SubscribersActivity.findViewByUuid(targetId, table);
        if (row != null) {
            // The row's saved default action may have changed (the object settings dialogs' OK).
            if (BridaVelSystem.database != null) {
                row.setStatusCode(BridaVelSystem.database.loadObjectInfo(row.mode, targetId.toString()).firstValue);
            }
            row.refreshState();
        }
    }
}
