package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.settings.AppSettings;

import com.bridavel.views.SOSNotification;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import server.DispatchServer;

/** The main screen: its tabs and tab history, taps where its controls are drawn, the menu's logout and exit, boot autostart, a refused re-login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final File DATA = new File("stubs/server/server-data.json");
    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(DATA);
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in with remember checked, from the launcher, and opens the main screen it starts. */
    private MainActivity loginAlice() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.rememberCheck.setChecked(true);
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(MainActivity main, int item) {
        main.findViewById(R.id.walkie_menu_button).performClick();
        ((WalkieMainMenu) main.findViewById(R.id.walkie_menu)).menuPopup.list.getChildAt(item).performClick();
        idle();
    }

    /** The back key as Android sends it: down and up, to the window. */
    private static void back(MainActivity main) {
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A finger's tap where the view is drawn: DOWN and UP at the centre of its rectangle, sent to the window. */
    private static void tap(MainActivity main, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void everyTabOpensBackWalksTheHistoryAndLogoutEndsTheSession() throws Exception {
        MainActivity main = loginAlice();
        BridaVelService service = BridaVelSystem.service;
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());

        main.getTabHost().setCurrentTabByTag("map");
        assertTrue(((OSMActivity) main.getCurrentActivity()).mapView.isShown());
        main.getTabHost().setCurrentTabByTag("events");
        assertTrue(main.getCurrentActivity() instanceof EventsActivity);
        main.getTabHost().setCurrentTabByTag("settings");
        assertEquals("settings", main.getTabHost().getCurrentTabTag());

        back(main);
        assertEquals("events", main.getTabHost().getCurrentTabTag());
        back(main);
        assertEquals("map", main.getTabHost().getCurrentTabTag());
        back(main);
        assertEquals("contacts", main.getTabHost().getCurrentTabTag());
        assertFalse(shadowOf((Activity) main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf((Activity) main).isTaskMovedToBack());

        menu(main, WalkieMainMenu.logoutItem);
        assertEquals(LoginActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(BridaVelSystem.session);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void tapsOnASmallScreenReachTheSettingsTabAndTheAlarmBannersClose() throws Exception {
        MainActivity main = loginAlice(); // her profile shows the SOS button
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_sos).getVisibility());
        tap(main, main.getTabHost().getTabWidget().getChildTabViewAt(3));
        assertEquals("settings", main.getTabHost().getCurrentTabTag());

        SOSNotification banner = main.findViewById(R.id.main_sos_notification);
        server.raiseAlarm("dispatch", null);
        AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        tap(main, ((ViewGroup) banner.getChildAt(1)).getChildAt(1)); // Close
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void exitKillsTheProcess() throws Exception {
        MainActivity main = loginAlice();
        menu(main, WalkieMainMenu.exitItem);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(BridaVelSystem.session);
    }

    @Test
    public void bootLogsInTheRememberedAccountUntilTheUserLogsOut() throws Exception {
        MainActivity main = loginAlice();
        AppHost.endProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_autostart", true).commit();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity booted = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        assertNotNull(BridaVelSystem.session);
        assertEquals(2, BridaVelSystem.dataStore.groups.size());

        menu(booted, WalkieMainMenu.logoutItem);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.endProcess();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Notification posted = notification(1000);
        assertNotNull(posted);
        assertNotNull(posted.getChannelId());
        assertNotNull(posted.getSmallIcon());
    }

    @Test
    public void refusedReloginShowsTheReasonAndGoesToTheLoginScreen() throws Exception {
        MainActivity main = loginAlice();
        int port = server.getPort();
        server.stop();
        File changed = File.createTempFile("server-data", ".json");
        Files.write(changed.toPath(), new String(Files.readAllBytes(DATA.toPath())).replace("alice-pass", "changed").getBytes());
        server = new DispatchServer(changed, new File("stubs/server/server.p12"));
        server.start(port);

        AppHost.waitFor(() -> main.isFinishing());
        assertEquals(main.getString(R.string.invalid_password), AppHost.lastToast());
        assertEquals(LoginActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        assertNull(BridaVelSystem.session);
    }
}
