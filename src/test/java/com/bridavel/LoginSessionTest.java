package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DispatchServer;

/** The login job around the login itself: the saved account on the next start, a cancelled login, a lost server. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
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

    /** Logs alice in with remember checked and returns the intent of the main screen it opens. */
    private Intent loginAlice(LoginActivity activity) throws Exception {
        activity.rememberCheck.setChecked(true);
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        return next[0];
    }

    @Test
    public void nextStartShowsTheSavedAccount() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginAlice(first);

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("[alice]", next.userNames.toString());
        assertEquals("alice", next.userNameEdit.getText().toString());
        assertEquals("127.0.0.1:" + server.getPort(), next.identifierEdit.getText().toString());
        assertTrue(next.rememberCheck.isChecked());
        assertEquals("alice-pass", next.passwordEdit.getText().toString());
    }

    @Test
    public void cancellingTheProgressDialogStopsTheClient() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        server.stop(); // nothing answers, so the login stays in progress
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        assertTrue(activity.progressDialog.isShowing());
        assertNotNull(BridaVelSystem.session);

        activity.progressDialog.cancel();
        AppHost.waitFor(() -> BridaVelSystem.session == null);
        assertNull(BridaVelSystem.session);
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lostServerShowsDisconnectedAndLogsInAgain() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAlice(activity)).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        int port = server.getPort();

        server.stop();
        AppHost.waitFor(() -> contacts.offlinePanel.getVisibility() == View.VISIBLE);
        List<String> shown = AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.disconnected)));
        assertEquals(main.getString(R.string.disconnected), statusNotification());

        server = new DispatchServer(DATA, new File("stubs/server/server.p12"));
        server.start(port);
        AppHost.waitFor(() -> contacts.onlinePanel.getVisibility() == View.VISIBLE
                && BridaVelSystem.dataStore.groups.size() == 2);
        assertEquals(View.VISIBLE, contacts.onlinePanel.getVisibility());
        assertFalse(AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>())
                .contains(main.getString(R.string.disconnected)));
        assertEquals(main.getString(R.string.connected), statusNotification());
    }

    private static String statusNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1000);
        return notification == null ? null
                : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
