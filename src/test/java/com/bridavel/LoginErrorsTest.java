package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.DispatchServer;

/** The login's error paths: each leaves the login screen open with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DispatchServer server;

    @After
    public void stopAll() {
        AppHost.endProcess();
        if (server != null) {
            server.stop();
        }
    }

    private LoginActivity loginAgainst(File data, String user, String password) throws Exception {
        server = AppHost.startServer(data);
        AppHost.hostService();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), user, password);
        AppHost.waitFor(() -> AppHost.lastToast() != null);
        return activity;
    }

    private void assertRefused(LoginActivity activity, int message) {
        assertEquals(activity.getString(message), AppHost.lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = loginAgainst(new File("stubs/server/server-data.json"), "alice", "wrong");
        assertRefused(activity, R.string.invalid_password);
    }

    @Test
    public void lockedUserIsRefused() throws Exception {
        LoginActivity activity = loginAgainst(new File("stubs/server/server-data.json"), "carol", "carol-pass");
        assertRefused(activity, R.string.user_locked);
    }

    @Test
    public void refusedVersionIsReported() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/server-data.json"));
        data.put("minVersionCode", 99);
        File refusing = folder.newFile("server-data.json");
        json.writeValue(refusing, data);
        LoginActivity activity = loginAgainst(refusing, "alice", "alice-pass");
        assertRefused(activity, R.string.invalid_app_version);
    }

    @Test
    public void emptyFieldsArePromptedWithoutConnecting() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "", "alice", "alice-pass");
        assertEquals(activity.getString(R.string.p2kTypeIndentifier), AppHost.lastToast());
        AppHost.login(activity, "127.0.0.1:1", "", "alice-pass");
        assertEquals(activity.getString(R.string.p2kTypeUserName), AppHost.lastToast());
        assertNull(BridaVelSystem.session);
    }
}
