package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.DispatchServer;

/** The login job end to end: launcher -> login form -> stand-in server on loopback -> main screen with its lists. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        AppHost.endProcess();
        server.stop();
    }

    @Test
    public void loginShowsMainScreenWithServersUsersAndGroups() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");

        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        List<String> shown = AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Patrol"));
        assertTrue(shown.toString(), shown.contains("Maintenance"));
        assertTrue(shown.toString(), shown.contains("Dispatch Console"));
    }
}
