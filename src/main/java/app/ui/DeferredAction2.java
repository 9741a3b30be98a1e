/*
 * Runs one of many unrelated jobs, picked by kind, against the object held in target, which is
 * cast to whatever type that job expects. The jobs cover chat read-marking, reconnect handling,
 * man-down detection settings, push-to-talk timers, alarm dialogs and event records, update
 * cancellation, LED blinking, accessory scanning, a single HTTPS fetch, tile preloading and tile
 * cache trimming. Kinds 1, 7, 16, 18 and 19 expect target to be a DispatchTask and act on that
 * task's own target. A caller must pair each kind with the right object, or the cast fails when
 * run is called.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridavel.AudioLayout;
import com.bridavel.ChatLayout;
import com.bridavel.BridaVelService;
import com.bridavel.BridaVelSystem;
import com.bridavel.R;
import com.bridavel.WelsaFenLayout;
import com.bridavel.MainActivity;
import com.bridavel.PTTLayout;
import com.bridavel.Tools.AutoUpdateActivity;
import com.bridavel.client.audiovideo.SoundManager;
import com.bridavel.settings.SettingsBTAccessories;
import com.bridavel.views.ChatList;
import com.bridavel.views.PTTButton;
import com.bridavel.views.SOSButton;
import com.bridavel.views.SOSNotification;

import device.hardware.DeviceHelper;
import device.hardware.LedBlink;
import maptiles.TilePreCache;
import app.protocol.EmergencyMessage;
import app.ui2.ChatEntry;
import app.ui2.VolumeDialog;
import app.ui2.WorkflowView;
import app.welsafen.DeviceProfile;
import app.welsafen.TourRecord;
import app.fleet.call.ActiveCall;
import app.statusview.ScanStatusDisplay;
import app.events.AlarmEvent;
import worker.WorkerHolder;
import apiclient.ApiCaller;
import apiclient.ResultCallback;
import tasks.ResultHolder;
import service.ServiceClient;
import org.osmdroid.config.Configuration;
import app.installer.ApkInstaller;
import maptiles.TileCache;
import maptiles.TileFutureProvider;
import maptiles.TileProvider;
import maptiles.TileProviderException;
import maplayers.TileLayer;
import mapcache.DrawableCache;
import mapkeys.TileKeyIterator;
import mapkeys.TileKeySet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

// Runnable whose behaviour is selected by the kind given at construction.
public final class DeferredAction2 implements Runnable {
	/**
	 * Selects the branch of run. Any value outside 0 to 23 falls through to the tile cache trim in
	 * the default branch.
	 */
	public final int kind;
	/**
	 * Object the chosen job acts on. Its required type depends on kind, and the wrong type fails
	 * only when run casts it.
	 */
	public final Object target;

	/**
	 * Always builds kind 22 with the holder as target. The caller argument is not kept.
	 */
	public DeferredAction2(ApiCaller caller, ResultHolder holder) {
		kind = 22;
		target = holder;
	}

	public DeferredAction2(Object target2, int k) {
		kind = k;
		target = target2;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			AudioLayout audioLayout = (AudioLayout) target;
			// A visible audio panel is refilled with the current calls. A hidden one only
			// re-evaluates whether it should show.
			if (audioLayout.getVisibility() == View.VISIBLE) {
				audioLayout.populateActiveCalls();
			} else {
				audioLayout.refreshVisibility();
			}
			break;
		}

		case 1: {
			// Read-marking runs only while the screen is on and DeviceHelper.initialized is false.
			// Otherwise nothing changes, not even previousPosition.
			@SuppressWarnings("deprecation")
			boolean screenOn = ((PowerManager) DeviceHelper.mainActivity.getSystemService(Context.POWER_SERVICE)).isScreenOn();
			if (screenOn && !DeviceHelper.initialized) {
				ChatList listView = ((ChatLayout) ((DispatchTask) target).target).chatList;
				if (listView != null) {
					if (listView.getCount() != 0) {
						int top = ((ChatLayout) ((DispatchTask) target).target).chatList.getFirstVisiblePosition();
						ChatLayout chatLayout = (ChatLayout) ((DispatchTask) target).target;
						// Marking needs two runs. A run that sees a new top position sets
						// scrollPending, and a later run that finds the same top with
						// scrollPending set marks messages read. For example, tops 2, 5, 5 act on
						// the third run, while 2, 5, 6 keep deferring.
						if (top == chatLayout.previousPosition) {
							if (chatLayout.scrollPending) {
								ChatList badgeList = chatLayout.chatList;
								// Adapter entries from the top row to the end with status 7 become
								// 8, so rows that have no view yet are updated in the data too.
								for (int i = top; i < badgeList.getAdapter().getCount(); i++) {
									ChatEntry entry = (ChatEntry) badgeList.getAdapter().getItem(i);
									if (entry.status == 7) {
										entry.status = 8;
									}
								}
								// Only attached child rows are walked, from child 0 across the
								// visible span. A badge tagged 7 is redrawn as status 8, so the
								// screen matches the adapter without a reload.
								int j = 0;
								while (true) {
									if (j <= badgeList.getLastVisiblePosition() - badgeList.getFirstVisiblePosition()) {
										View row = badgeList.getChildAt(j);
										if (row == null) {
											break;
										}
										ImageView badge = (ImageView) row.findViewById(R.id.type_icon);
										// Each badge tag must hold an Integer status, or the cast
										// throws.
										if (badge != null && ((Integer) badge.getTag()).intValue() == 7) {
											badgeList.applyStatus(8, badge);
										}
										j++;
									} else {
										break;
									}
								}
								ChatList chatList = ((ChatLayout) ((DispatchTask) target).target).chatList;
								ChatEntry entry = (ChatEntry) chatList.getAdapter().getItem(top);
								// Use the first non-empty event uuid among the top three entries.
								String euuid = entry.id;
								if ("".equals(euuid)) {
									int m = top + 1;
									if (m >= chatList.getCount() || "".equals(euuid = ((ChatEntry) chatList.getAdapter().getItem(m)).id)) {
										int k = top + 2;
										if (k >= chatList.getCount() || "".equals(euuid = ((ChatEntry) chatList.getAdapter().getItem(k)).id)) {
											euuid = "";
										}
									}
								}
								ChatLayout chatLayout2 = (ChatLayout) ((DispatchTask) target).target;
								FleetDatabase db = chatLayout2.database;
								UUID groupId = chatLayout2.chatGroupId;
								UUID deviceId = chatLayout2.chatDeviceId;
								// The update runs under the helper's monitor. db.db is replaced by
								// a fresh writable handle, and on success it is closed again
								// before the lock is released.
								synchronized ((DatabaseHelper) db.helper) {
									try {
										db.db = ((DatabaseHelper) db.helper).getWritableDatabase();
										// Looks up the eid of the chosen event. If none is found
										// no row is updated, but subscribers are still notified
										// below.
										Cursor cursor = ((SQLiteDatabase) db.db).query(true, "events",
												new String[]{
													"eid"
												}, "euuid=?", new String[]{
													euuid.toString()
												}, (String) null, (String) null, (String) null, (String) null);
										if (cursor.moveToFirst()) {
											int eid = cursor.getInt(cursor.getColumnIndex("eid"));
											ContentValues values = new ContentValues();
											values.put("estate", Integer.valueOf(8));
											// Rows from that eid onward that are still in state 7,
											// for the local user only, are set to 8. Group chats
											// are matched by group id; device chats by device id,
											// with group rows excluded.
											if (groupId != null) {
												((SQLiteDatabase) db.db).update("events", values, "eid>=? and groupid=? and thisuserid=? and estate = 7", new String[]{
														String.valueOf(eid), groupId.toString(), BridaVelSystem.localUserId.toString()
													});
											} else if (deviceId != null) {
												((SQLiteDatabase) db.db).update("events", values, "eid>=? and deviceid=? and thisuserid=? and estate = 7 and groupid is null", new String[]{
														String.valueOf(eid), deviceId.toString(), BridaVelSystem.localUserId.toString()
													});
											}
										}
										cursor.close();
										((SQLiteDatabase) db.db).close();
										// The notification goes out after the database is closed,
										// with code 3 for a group chat and 1 for a device chat.
										if (groupId != null) {
											DeviceHelper.postSubscriberUpdate(groupId, 3);
										} else if (deviceId != null) {
											DeviceHelper.postSubscriberUpdate(deviceId, 1);
										}
									} catch (SQLiteException se) {
										// On a database error the handle is closed if still open
										// and the error is logged. scrollPending is still cleared
										// below, so this scroll is not retried.
										if (db.db != null && ((SQLiteDatabase) db.db).isOpen()) {
											((SQLiteDatabase) db.db).close();
										}
										DeviceHelper.logException(se);
									}
								}
								((ChatLayout) ((DispatchTask) target).target).scrollPending = false;
								NotificationHelper2.cancelNotification(1004);
							}
						} else if (top != chatLayout.previousPosition) {
							chatLayout.scrollPending = true;
						}
						((ChatLayout) ((DispatchTask) target).target).previousPosition = top;
					}
				}
			}
			break;
		}

		case 2: {
			BridaVelService svc = (BridaVelService) target;
			// A lost connection starts a reconnect, except under algorithm 1 when a retry is
			// already scheduled. That algorithm therefore sends at most one reconnect while
			// retryScheduled stays true.
			boolean disconnected = !BridaVelSystem.isConnected();
			if (svc.algorithm == 1 && svc.retryScheduled) {
				disconnected = false;
			}
			if (disconnected) {
				DeviceHelper.showToast(DeviceHelper.mainActivity, DeviceHelper.broadcastContext.getString(R.string.reconnecting), 0);
				BridaVelSystem.sendReconnect((byte) 1);
				if (svc.algorithm == 1) {
					svc.retryScheduled = true;
				}
			}
			// sending and retryCount are reset on every run, whether or not a reconnect was sent.
			svc.sending = false;
			svc.retryCount = 0;
			break;
		}

		case 3: {
			DeviceProfile profile = (DeviceProfile) target;
			if (MainActivity.screenSosView != null) {
				// 0 and 8 are View.VISIBLE and View.GONE, so the on-screen SOS view follows the
				// profile's screenSos flag.
				MainActivity.screenSosView.setVisibility(profile.screenSos ? 0 : 8);
			}
			BridaVelService svc = BridaVelSystem.service;
			if (svc != null) {
				// With man-down on, detection is reset first, then the timeout, algorithm and
				// thresholds are copied in. The accelerometer listener is then registered at delay
				// 3, SENSOR_DELAY_NORMAL. With man-down off, only the reset runs.
				if (profile.manDown) {
					int timeout = profile.manDownTimeout;
					int algo = profile.manDownAlgorithm;
					int tilt = profile.tiltAngle;
					float freeFall = profile.freeFallThreshold;
					float impact = profile.impactThreshold;
					svc.resetDetection();
					svc.manDownTimeout = timeout;
					svc.algorithm = algo;
					svc.impactThreshold = impact;
					svc.freeFallThreshold = freeFall;
					svc.tiltAngle = tilt;
					Sensor accelerometer = svc.accelerometer;
					if (accelerometer != null) {
						svc.sensorManager.registerListener(svc, accelerometer, 3);
						break;
					}
				} else {
					svc.resetDetection();
				}
			}
			break;
		}

		case 4: {
			((WelsaFenLayout) target).refreshTours();
			break;
		}

		case 5: {
			MainActivity.callController.showCall((ActiveCall) target, false);
			break;
		}

		case 6: {
			try {
				PTTLayout pttLayout = (PTTLayout) target;
				// pressed is cleared before resetPtt. Any exception from either, including a
				// failed cast, is swallowed.
				pttLayout.pttButton.pressed = false;
				pttLayout.resetPtt();
			} catch (Exception ignored) {
			}
			break;
		}

		case 7: {
			// Notification 12 plays on every tick, before the limit check.
			SoundManager.playNotification(12);
			PTTLayout pttLayout = (PTTLayout) ((DispatchTask) target).target;
			// Each run adds one to elapsedSeconds and shows it, and a transmission that reaches 60 is
			// ended instead of counted. When not transmitting, the count keeps rising.
			if (pttLayout.active && pttLayout.elapsedSeconds == 60) {
				pttLayout.finishTalk(true);
			} else {
				pttLayout.elapsedSeconds++;
				pttLayout.refresh();
			}
			break;
		}

		case 8: {
			SoundManager.playNotification(12);
			DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, true);
			// Back cannot cancel the dialog. Its only button hands this action to a
			// DialogConfirmListener of kind 2.
			new AlertDialog.Builder(DeviceHelper.mainActivity).setIcon(R.drawable.ic_dialog_warning).setMessage(DeviceHelper.applicationContext.getText(R.string.alarm_message)).setTitle(DeviceHelper.applicationContext.getText(R.string.alarm_title)).setCancelable(false).setPositiveButton(DeviceHelper.applicationContext.getText(R.string.dialog_ok), new DialogConfirmListener(this, 2)).show();
			break;
		}

		case 9: {
			// Flags the session's transfer as cancelled before anything else. The activity then
			// returns -1 (RESULT_OK) if succeeded is set, otherwise 0 (RESULT_CANCELED), clears
			// active and pendingInstall, shows a toast and finishes.
			if (BridaVelSystem.session != null) {
				BridaVelSystem.session.transferCancelled = true;
			}
			AutoUpdateActivity activity = (AutoUpdateActivity) target;
			activity.setResult(activity.succeeded ? -1 : 0, activity.getIntent());
			DeviceHelper.active = false;
			ApkInstaller.pendingInstall = false;
			AutoUpdateActivity updateActivity = (AutoUpdateActivity) target;
			DeviceHelper.showStyledToast(updateActivity, updateActivity.getResources().getString(R.string.update_cancelled), 1);
			((AutoUpdateActivity) target).finish();
			break;
		}

		case 10: {
			// Only on those models does each run swap which LED is lit, so posting this repeatedly
			// blinks red and green in turn. greenOn tracks whether green is the lit colour.
			if (DeviceHelper.isXl01OrFs501Device()) {
				LedBlink blink = (LedBlink) target;
				if (blink.greenOn) {
					NotificationHelper2.setLed("green", false);
					NotificationHelper2.setLed("red", true);
				} else {
					NotificationHelper2.setLed("red", false);
					NotificationHelper2.setLed("green", true);
				}
				blink.greenOn = !blink.greenOn;
			}
			break;
		}

		case 11: {
			((WorkerHolder) target).thread.quit();
			break;
		}

		case 12: {
			try {
				// Any running scan is stopped before a new one starts with the string array
				// target. Any failure, including a missing instance, is logged.
				SettingsBTAccessories.instance.scanner.stop();
				SettingsBTAccessories scanner = SettingsBTAccessories.instance;
				scanner.scanner.start(scanner, (String[]) target, 17);
			} catch (Exception ex) {
				DeviceHelper.logException(ex);
			}
			break;
		}

		case 13: {
			try {
				// Fetches the URL held in target. A plain http URL does not yield an
				// HttpsURLConnection, so the cast fails and lands in the outer catch.
				HttpsURLConnection conn = (HttpsURLConnection) new URL((String) target).openConnection();
				try {
					String body = "";
					if (conn != null) {
						try {
							// Lines are joined with no separator, so the logged body loses its
							// line breaks. A read error prints a stack trace and leaves body as
							// initialised.
							BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							String line = "";
							while (true) {
								String next = reader.readLine();
								if (next == null) {
									break;
								}
								line = line + next;
							}
							reader.close();
							body = line;
						} catch (IOException ioException) {
							ioException.printStackTrace();
						}
					}
					AppLog.logInfo("MP22", body);
				} finally {
					// Whether or not the read succeeds, the connection is closed and scanPaused is
					// cleared.
					conn.disconnect();
					ScanStatusDisplay.scanPaused = false;
				}
			} catch (Exception exception2) {
				exception2.printStackTrace();
			}
			break;
		}

		case 14: {
			((PTTButton) target).invalidate();
			break;
		}

		case 15: {
			AlarmEvent event = (AlarmEvent) target;
			EmergencyMessage frame = event.message;
			SessionState state = new SessionState();
			// retryCount is fixed at 17 for every alarm record. flags and priority are likewise
			// set to 1 below.
			state.retryCount = 17;
			// An alarm raised by this device gets statusCode 2 and sound 15. One from another
			// device gets statusCode 1 and sound 11.
			if (frame.clientId.equals(BridaVelSystem.deviceUuid)) {
				state.statusCode = 2;
				SoundManager.playNotification(15);
				DeviceProfile profile = (DeviceProfile) BridaVelSystem.dataStore.profiles.get(BridaVelSystem.currentProfileId);
				// A voice call starts only when the current profile enables it and its emergency
				// group exists in the data store. A 300 ms sleep on the running thread comes
				// before the status is sent, and an interrupt only cuts that pause short.
				if (profile != null && profile.emergencyVoiceCall && profile.emergencyGroupId != null && BridaVelSystem.dataStore.groups.get(profile.emergencyGroupId) != null) {
					try {
						Thread.sleep(300L);
					} catch (InterruptedException ignored) {
					}
					DeviceHelper.setScreenOrientation(DeviceHelper.mainActivity, true);
					BridaVelSystem.sendStatusWithArgs(profile.emergencyGroupId, (byte) 2, 0, 0);
				}
			} else {
				state.statusCode = 1;
				SoundManager.playNotification(11);
			}
			state.flags = 1;
			state.startTime = System.currentTimeMillis();
			state.tokenId = BridaVelSystem.localUserId;
			state.uuid = frame.emergencyId;
			state.priority = 1;
			state.deviceId = frame.clientId;
			// The alarm's group is the emergency group of the profile it was raised under.
			DeviceProfile alarmProfile = frame.profileId != null ? (DeviceProfile) BridaVelSystem.dataStore.profiles.get(frame.profileId) : null;
			state.groupId = alarmProfile != null ? alarmProfile.emergencyGroupId : null;
			TourRecord alarmGroup = state.groupId != null ? (TourRecord) BridaVelSystem.dataStore.groups.get(state.groupId) : null;
			state.groupName = alarmGroup != null ? alarmGroup.label : "";
			BridaVelSystem.database.saveEvent(state);
			break;
		}

		case 16: {
			SOSButton button = (SOSButton) ((DispatchTask) target).target;
			// Flips the lowest bit of pressState and redraws, so repeated posting makes the button
			// alternate between two looks.
			button.pressState ^= 1;
			button.invalidate();
			break;
		}

		case 17: {
			((SOSNotification) target).showAlert();
			break;
		}

		case 18: {
			VolumeDialog volumeDialog = (VolumeDialog) ((DispatchTask) target).target;
			// Dismissal takes two runs. The first run that finds dirty false only sets it, and a
			// later run dismisses the dialog.
			if (volumeDialog.dirty) {
				volumeDialog.dismiss();
			} else {
				volumeDialog.dirty = true;
			}
			break;
		}

		case 19: {
			DispatchTask task = (DispatchTask) target;
			WorkflowView workflowView = (WorkflowView) task.target;
			// Only while a hold timer exists does this stop the parent intercepting touches and
			// release the hold.
			if (workflowView.holdTimer != null) {
				((ViewGroup) workflowView.getParent()).requestDisallowInterceptTouchEvent(true);
				((WorkflowView) task.target).releaseHold();
			}
			break;
		}

		case 20: {
			((ResultCallback) target).onResult();
			break;
		}

		case 21: {
			MultiTypeCallback wrapper = (MultiTypeCallback) target;
			// The message is logged through the client of the ResultCallback wrapped in the
			// MultiTypeCallback.
			ServiceClient client = ((ResultCallback) wrapper.target).client;
			client.logMessage(client.getClass().getName() + " disconnecting because it was signed out.");
			break;
		}
		case 22:
			throw null;

		case 23: {
			loadTiles();
			break;
		}

		default: {
			// Trims the tile database. When the cache file exceeds the configured maximum, the
			// soonest-expiring tiles are deleted until the removed bytes bring it down to the trim
			// size.
			TileCache tileCache = (TileCache) target;
			tileCache.getClass();
			SQLiteDatabase db = TileCache.openDatabase();
			if (db != null && db.isOpen()) {
				// The expires index serves the ordered chunk query below.
				db.execSQL("CREATE INDEX IF NOT EXISTS expires_index ON tiles (expires);");
				long actualCapacity = TileCache.cacheFile.length();
				if (actualCapacity > Configuration.getInstance().getTileFileSystemCacheMaxBytes()) {
					// For example, a 120 MB file with a 100 MB maximum and an 80 MB trim size must
					// lose 40 MB of tile data.
					long numberOfBytesToRemove = actualCapacity - Configuration.getInstance().getTileFileSystemCacheTrimBytes();
					int chunkSize = Configuration.getInstance().getTileGCBulkSize();
					long sleepTimer = Configuration.getInstance().getTileGCBulkPauseInMillis();
					StringBuilder whereClause = new StringBuilder();
					boolean firstLoop = true;
					db = TileCache.openDatabase();
					// Every pass after the first waits the configured bulk pause. Each pass then
					// fetches up to chunkSize rows that have an expiry, oldest expiry first.
					while (numberOfBytesToRemove > 0) {
						if (firstLoop) {
							firstLoop = false;
						} else if (sleepTimer > 0) {
							try {
								Thread.sleep(sleepTimer);
							} catch (InterruptedException e) {
							}
						}
						System.currentTimeMillis();
						Cursor cursor;
						try {
							// LENGTH(HEX(tile))/2 gives the blob's byte count, which is subtracted
							// from the bytes still to remove.
							cursor = db.rawQuery("SELECT key,LENGTH(HEX(tile))/2 FROM tiles " + "WHERE expires IS NOT NULL " + "" + "ORDER BY " + "expires" + " ASC LIMIT " + chunkSize, null);
						} catch (Exception ex) {
							TileCache.reportError(ex);
							return;
						}
						cursor.moveToFirst();
						whereClause.setLength(0);
						whereClause.append("key in (");
						String delim = "";
						// Keys are gathered into one IN list. Collection stops once enough bytes
						// are counted, so the last chunk may delete fewer rows than it fetched.
						while (!cursor.isAfterLast()) {
							long rowKey = cursor.getLong(0);
							long size = cursor.getLong(1);
							cursor.moveToNext();
							whereClause.append(delim).append(rowKey);
							numberOfBytesToRemove -= size;
							delim = ",";
							if (numberOfBytesToRemove <= 0) {
								break;
							}
						}
						cursor.close();
						// No row was collected, meaning no tiles with an expiry remain, so
						// trimming stops even if the file is still over size.
						if ("".equals(delim)) {
							break;
						}
						whereClause.append(')');
						// A full-disk error is reported and the loop goes on to the next chunk.
						// Any other error is reported and ends the trim.
						try {
							db.delete("tiles", whereClause.toString(), null);
						} catch (SQLiteFullException ex) {
							Log.e("OsmDroid", "SQLiteFullException while cleanup.", ex);
							TileCache.reportError(ex);
						} catch (Exception ex) {
							TileCache.reportError(ex);
							return;
						}
					}
				}
			} else {
				Configuration.getInstance().getClass();
			}
			break;
		}

		}
	}

	// Loads every pending tile key that is not cached yet, trying the providers in order.
	private final void loadTiles() {
		while (true) {
			// Each pass of the outer loop loads at most one key and repeats until the iterator is
			// exhausted.
			TilePreCache decryptor = (TilePreCache) target;
			long key;
			while (true) {
				TileKeySet keys = (TileKeySet) decryptor.keySet;
				// Keys are drawn under the key set's lock, so several loaders can share one
				// iterator. Keys already cached are skipped, and -1 marks that none are left.
				synchronized (keys) {
					if (!((TileKeyIterator) decryptor.keyIterator).hasNext()) {
						key = -1L;
						break;
					}
					key = ((Long) ((TileKeyIterator) decryptor.keyIterator).next()).longValue();
				}
				if (((DrawableCache) decryptor.cache).get(key) == null) {
					break;
				}
			}
			if (key == -1L) {
				return;
			}

			// Providers are tried in list order, and the first non-null drawable is cached. A key
			// that no provider loads is dropped, because the iterator has already moved past it.
			for (TileProvider provider : (ArrayList<TileProvider>) decryptor.providers) {
				try {
					if (provider instanceof TileFutureProvider) {
						TileFutureProvider future = (TileFutureProvider) provider;
						// For future-backed providers, get blocks until the layer is ready. A
						// layer with flag bit 2 set is skipped.
						TileLayer layer = (TileLayer) future.future.get();
						if (layer != null && (layer.config.flags & 2) != 0) {
							continue;
						}
					}
					Drawable drawable = provider.tileSource().loadDrawable(key);
					if (drawable != null) {
						((DrawableCache) decryptor.cache).put(key, drawable);
						break;
					}
				} catch (TileProviderException ignored) {
				}
			}
		}
	}
}
