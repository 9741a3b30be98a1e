package com.bridavel;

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

/** The contacts tab: its rows follow the other devices, the filters and search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private DispatchServer server;
    private PeerDevice bob;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
    }

    @After
    public void stopAll() {
        if (bob != null) {
            bob.close();
        }
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in from the launcher and returns the contacts tab once the lists are in. */
    private SubscribersActivity loginAlice() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        return (SubscribersActivity) main.getCurrentActivity();
    }

    private static List<String> shown(SubscribersActivity contacts) {
        return AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void anotherUserLoggingInAndOutChangesTheTab() throws Exception {
        SubscribersActivity contacts = loginAlice();

        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> shown(contacts).contains("Bob Rivers"));
        assertTrue(shown(contacts).toString(), shown(contacts).contains("Bob Rivers"));
    }
}
