package com.bridavel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.UUID;

import app.protocol.EmergencyMessage;
import app.ui.DeferredAction2;
import app.welsafen.ClientSession;

/**
 * The foreground service that keeps the client running while no screen is shown; started and
 * bound by BridaVelSystem.attachActivity. It is also the man-down detector: with a profile that
 * enables it, the accelerometer is watched and a man-down alarm is sent when the wearer falls
 * (algorithm 0: free fall, then impact, then lying tilted) or stays tilted (algorithm 1) for
 * manDownTimeout seconds.
 */
public class BridaVelService extends Service implements SensorEventListener {

    /**
     * Set while a downloaded update is being installed, so the service is not restarted then.
     */
    public static boolean installing;

    public SensorManager sensorManager;
    public Sensor accelerometer;

    public int algorithm;
    public int manDownTimeout;
    public float impactThreshold = 20.0f;
    public float freeFallThreshold = 2.0f;
    public int tiltAngle = 30;

    /**
     * A man-down alarm was sent and not yet reset.
     */
    public boolean sending;
    public boolean retryScheduled;
    public int retryCount;

    private boolean freeFallSeen;
    private boolean impactSeen;
    private long tiltedSince;

    private static final int NOTIFICATION_ID = 1000;
    private static final String CHANNEL_ID = "service";

    private final IBinder binder = new LocalBinder();

    public final class LocalBinder extends Binder {
        public BridaVelService getService() {
            return (BridaVelService.this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        BridaVelSystem.service = this;
        // A phone call pauses the received voice (CallStateListener, AppSettings.pauseOnPhoneCall).
        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ((android.telephony.TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(new app.ui.CallStateListener(), android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        BridaVelSystem.applyProfile(); // the profile may have come with the login, before the service
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return (builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setSmallIcon(R.drawable.ic_stat_connected)
                .setOngoing(true)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return (START_STICKY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (binder);
    }

    @Override
    public void onDestroy() {
        resetDetection();
        if (BridaVelSystem.service == this) {
            BridaVelSystem.service = null;
        }
        super.onDestroy();
    }

    /**
     * Stops listening and forgets every detection step, so a new profile starts from scratch.
     */
    public void resetDetection() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        freeFallSeen = false;
        impactSeen = false;
        tiltedSince = 0;
        sending = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || sending) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);

        if (magnitude < freeFallThreshold) {
            freeFallSeen = true;
        } else if (freeFallSeen && magnitude > impactThreshold) {
            impactSeen = true;
        }

        // Angle between the device's long axis and the vertical: 0 upright, 90 lying flat.
        double tilt = (magnitude == 0) ? 0 : Math.toDegrees(Math.acos(Math.min(1.0, Math.abs(y) / magnitude)));
        boolean armed = (algorithm == 1) || impactSeen;
        long now = SystemClock.elapsedRealtime();
        if (armed && tilt > tiltAngle) {
            if (tiltedSince == 0) {
                tiltedSince = now;
            } else if (now - tiltedSince >= manDownTimeout * 1000L) {
                sendManDown();
            }
        } else {
            tiltedSince = 0;
            if (tilt <= tiltAngle) {
                // the wearer is up again
                freeFallSeen = false;
                impactSeen = false;
            }
        }
    }

    /**
     * Sends the man-down alarm (START_EMERGENCY, reason 1) once; resetDetection rearms it.
     */
    private void sendManDown() {
        ClientSession session = BridaVelSystem.session;
        sending = true;
        if ((session == null) || !BridaVelSystem.isConnected()) {
            // Offline: the user is told and a reconnect is requested; detection rearms.
            retryCount++;
            tiltedSince = 0;
            new Handler(Looper.getMainLooper()).post(new DeferredAction2(this, 2));
            return;
        }
        EmergencyMessage message = new EmergencyMessage(79, (byte) 0);
        message.emergencyId = UUID.randomUUID();
        message.profileId = BridaVelSystem.currentProfileId;
        message.reason = 1;
        session.sendEvent(message);
        BridaVelSystem.sosActive = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The detection works on magnitudes and angles only; sensor accuracy does not change it.
    }
}
