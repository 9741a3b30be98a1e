/*
 * A Runnable that performs one of eight unrelated jobs on a target with a payload, chosen by kind.
 * Callers build it and post it, as AudioDownloadDialog does with kind 0 through its Handler.
 * Kinds: 0 advances a chunked audio download, 1 records a cleared alarm and notifies, 2 refreshes
 * a walkie button. Kind 3 finishes a service connection, 4 returns a bitmap to a pool, 5 removes a
 * cache entry, 6 shows an SDL message box, and any other kind configures a code scanner preview.
 * Each kind casts target and payload to its own types, so a mismatched pair throws
 * ClassCastException.
 */
package app.ui2;

import app.ui.FleetDatabase;
import app.ui.DatabaseHelper;

import app.protocol.ControlMessage;
import app.protocol.EventRecord;
import app.protocol.OutgoingMessage;

import app.welsafen.ClientSession;
import app.welsafen.DeviceProfile;
import app.fleet.call.ActiveCall;

import device.hardware.DeviceHelper;

import app.events.DeviceEvent;
import app.events.AlarmClearedEvent;

import tasks.ConnectionTask;
import tasks.ResultCallback;

import status.ConnectionResult;
import service.ServiceClient;
import account.ConnectionInfo;

import tiles.BitmapPool;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;

import cache.CacheEntry;
import cache.CacheKey;

import camera.PreviewSize;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.budiyev.android.codescanner.CodeScanner;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.views.SOSButton;
import com.bridavel.views.WalkieStatusButton;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.libsdl.app.SDLActivity;

public final class DispatchTask implements java.lang.Runnable {

    public final Object target;
    public final Object payload;
    public final int kind;

    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Runs on the dialog's handler thread, so the counter and progress bar are touched
                // from one thread.
                int n = ((byte[])payload).length;
                AudioDownloadDialog dlg = (AudioDownloadDialog)target;
                dlg.bytesReceived += n;
                dlg.progressBar.setProgress(dlg.bytesReceived);
                // Example: totalBytes 20000, received 16384 gives min(8192, 3616) = 3616. Once
                // received reaches 20000 this is 0, and the else branch finishes.
                int packetSize = Math.min(dlg.chunkSize,dlg.totalBytes-dlg.bytesReceived);
                if (packetSize > 0){
                    String s = dlg.fileId;
                    ClientSession session = BridaVelSystem.session;
                    if (session != null) {
                        // Message 69 asks for the next chunk of this fileId, with the byte count
                        // in size.
                        ControlMessage message = new ControlMessage(69, (byte) 0);
                        message.mode = 1;
                        message.fileId = s;
                        message.size = packetSize;
                        session.sendEvent(message);
                    }
                }
                else{
                    String s = dlg.fileId;
                    ClientSession session = BridaVelSystem.session;
                    if (session != null) {
                        // Same closing message that AudioDownloadDialog.dismiss() sends; playback
                        // then starts from the completed file.
                        OutgoingMessage message = new OutgoingMessage(71, (byte) 0, 0);
                        message.mode = 1;
                        message.fileId = s;
                        session.sendEvent(message);
                    }
                    dlg.playDownloadedAudio();
                }
                return;
            }
            case 1: {
                // The stop time is recorded before the content update below.
                BridaVelSystem.database.setStopTime(((AlarmClearedEvent)payload).message.id, 2, new java.util.Date().getTime());
                FleetDatabase store = BridaVelSystem.database;
                EventRecord record = ((AlarmClearedEvent)payload).message;
                UUID eventId = record.id;
                String content = record.content;
                // Holding the helper's lock keeps other users of this store from opening or
                // closing store.db in the middle of this open-update-close sequence.
                synchronized ((DatabaseHelper) store.helper) {
                    try {
                        store.db = ((DatabaseHelper) store.helper).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("content", content);
                        ((SQLiteDatabase) store.db).update("events", values, "euuid=?", new String[]{eventId.toString()});
                        ((SQLiteDatabase) store.db).close();
                    } catch (SQLiteException e) {
                        // The database is closed on failure too, then the exception is logged and
                        // processing continues to the notification step.
                        SQLiteDatabase db = (SQLiteDatabase) store.db;
                        if (db != null && db.isOpen()) {
                            ((SQLiteDatabase) store.db).close();
                        }
                        DeviceHelper.logException(e);
                    }
                }
                UUID fromDev = ((AlarmClearedEvent)payload).message.senderId;
                // When this device raised the alarm, status 3 is sent to each active call with the
                // profile's emergency group, and only if that profile enables emergency voice
                // calls.
                if (fromDev != null && fromDev.equals(BridaVelSystem.deviceUuid)) {
                    DeviceProfile profile = (DeviceProfile) BridaVelSystem.dataStore.profiles.get(BridaVelSystem.currentProfileId);
                    if (profile != null && profile.emergencyVoiceCall) {
                        for (ActiveCall call : (Collection<ActiveCall>) BridaVelSystem.activeCalls.values()){
                            if (call.peerId.equals(profile.emergencyGroupId)){
                                BridaVelSystem.sendStatusWithArgs(call.peerId, (byte)3, 0,0);
                            }
                        }
                    }
                }
                else {
                    // Otherwise other devices' clears show a short toast built from two resource
                    // strings and the content. The target must be an SOSButton only on this path.
                    if (((AlarmClearedEvent)payload).message.content != null) {
                        SOSButton btn = (SOSButton)target;
                        String message = btn.getResources().getString(R.string.dispatch_event) + " " +
                                btn.getResources().getString(R.string.dispatch_message) + " " +
                                ((AlarmClearedEvent)payload).message.content;
                        DeviceHelper.showStyledToast(DeviceHelper.mainActivity,message, Toast.LENGTH_SHORT);
                    }
                }
                return;
            }
            case 2: {
                // Only code 13 reacts; it re-applies the button's own walkie id so the button
                // refreshes.
                if (((DeviceEvent)payload).code == 13){
                    WalkieStatusButton btn = (WalkieStatusButton)target;
                    btn.setWalkieId(btn.walkieId);
                }
                return;
            }
            case 3: {
                ConnectionTask ct = (ConnectionTask)target;
                // Without a pending callback for this key nothing happens.
                ResultCallback callback = (ResultCallback) ct.manager.pendingCallbacks.get(ct.key);
                if (callback != null) {
                    // Status code 0 counts as connected; any other result is delivered to the
                    // callback unchanged.
                    boolean connected = (((ConnectionResult)payload).statusCode == 0);
                    if (connected) {
                        ct.resolved = true;
                        ServiceClient manager = ct.client;
                        if (manager.requiresAccount()) {
                            // When an account is required, the remote service is requested only if
                            // account info is present; otherwise nothing more is done.
                            if (ct.resolved) {
                                ConnectionInfo info = ct.accountInfo;
                                if (info != null) {
                                    manager.getRemoteService(info, ct.scopes);
                                }
                            }
                        }
                        else {
                            try {
                                manager.getRemoteService(null, manager.getScopes());
                            }
                            catch (SecurityException se) {
                                android.util.Log.e("GoogleApiManager", "Failed to get service from broker. ", se);
                                manager.disconnect("Failed to get service from broker.");
                                // A SecurityException disconnects the client and delivers a
                                // ConnectionResult with code 10 instead of the original result.
                                callback.deliverResult(new ConnectionResult(10), null);
                            }
                        }
                    }
                    else {
                        callback.deliverResult((ConnectionResult)payload, null);
                    }
                }
                return;
            }
            case 4: {
                BitmapPool po = (BitmapPool)target;
                Drawable drawable = (Drawable)payload;
                if (drawable != null && drawable instanceof ReusableBitmapDrawable) {
                    Bitmap bitmap = ((ReusableBitmapDrawable)drawable).getBitmap();
                    // Only bitmaps that are not recycled, are mutable and have a known config are
                    // pooled, appended at the end under the pool's lock. A rejected non-null
                    // bitmap is logged, and non-reusable drawables are ignored.
                    if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable() && bitmap.getConfig() != null) {
                        synchronized (po.pool) {
                            po.pool.addLast(bitmap);
                            return;
                        }
                    } else {
                        if (bitmap != null) {
                            android.util.Log.d("OsmDroid", "Rejected bitmap from being added to BitmapPool.");
                        }

                        return;
                    }
                }
                return;
            }
            case 5: {
                CacheEntry c = (CacheEntry)target;
                // The removal runs under the entry's lock. The map is reached through two
                // FleetDatabase hops and keyed by link.db.
                synchronized (c.lock) {
                    FleetDatabase link = c.link;
                    ((Map) ((FleetDatabase) link.helper).helper).remove((CacheKey) link.db);
                }
                return;
            }
            case 6: {
                ((SDLActivity)target).messageboxCreateAndShow((Bundle)payload);
                return;
            }
            default: {
                CodeScanner scanner = (CodeScanner)target;
                // Preview settings are applied only after the scanner is initialized; the size is
                // set before focus and flash, and then the preview starts.
                if (scanner.mInitialized) {
                    scanner.mScannerView.setPreviewSize((PreviewSize) payload);
                    scanner.mScannerView.setAutoFocusEnabled(scanner.isAutoFocusEnabled());
                    scanner.mScannerView.setFlashEnabled(scanner.isFlashEnabled());
                    scanner.startPreview();
                }
                return;
            }
        }
    }
}
