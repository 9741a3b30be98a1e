package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.lcddisplay.ILcdDisplayService;
import android.content.Context;
import android.graphics.Rect;
import android.os.SublcdManager;

import app.settings.AppSettings;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import server.DispatchServer;

/** The terminals' own displays follow login, connection, talks and alarms. */
@RunWith(RobolectricTestRunner.class)
public class StatusDisplayJobTest {
    private static final File DATA = new File("stubs/server/server-data.json");
    private DispatchServer server;
    private PeerDevice bob;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer(DATA);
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

    /** Logs alice in from the launcher and opens the main screen it starts. */
    private MainActivity loginAlice() throws Exception {
        return AppHost.openMain(server, "alice", "alice-pass");
    }

    @Test
    public void subLcdFollowsLoginTalksConnectionAndAlarms() throws Exception {
        ShadowBuild.setModel("TE390");
        List<List<String>> drawn = new ArrayList<>(); // every full screen, as a later event may redraw it at once
        SublcdManager lcd = new SublcdManager() {
            @Override
            public void drawText(Context context, int x, int y, int width, int height, int textSize, String text,
                    int color, int align, int flags) {
                super.drawText(context, x, y, width, height, textSize, text, color, align, flags);
                if (lines.size() == 3) {
                    drawn.add(new ArrayList<>(lines));
                }
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("sublcd", lcd);
        MainActivity main = loginAlice();
        String title = "Robolectric TE390";
        assertEquals(Arrays.asList("", title, "Online"), lcd.lines);

        int port = server.getPort();
        server.stop();
        AppHost.waitFor(() -> lcd.lines.contains("Offline"));
        assertEquals(Arrays.asList("", title, "Offline"), lcd.lines);
        server = new DispatchServer(DATA, new File("stubs/server/server.p12"));
        server.start(port);
        AppHost.waitFor(() -> lcd.lines.contains("Online"));
        assertEquals(Arrays.asList("", title, "Online"), lcd.lines);

        MainActivity.screenSosView.performLongClick();
        AppHost.waitFor(() -> lcd.lines.contains("SOS"));
        assertEquals(Arrays.asList("SOS", title, "Online"), lcd.lines);
        server.clearAlarms();
        AppHost.waitFor(() -> !lcd.lines.contains("SOS"));
        assertEquals(Arrays.asList("", title, "Online"), lcd.lines);

        // bob talks on Patrol, alice's group: the lines show that talk (its group, another talker), then idle again
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> AppHost.texts(contacts.getWindow().getDecorView(), new ArrayList<>()).contains("Bob Rivers"));
        PttJobTest.selectPatrol(contacts);
        ObjectNode request = bob.body();
        request.put("CallID", PttJobTest.PATROL.toString());
        request.put("Action", 2);
        bob.send(PttJobTest.PTT_REQUEST, request);
        AppHost.waitFor(() -> drawn.contains(Arrays.asList("", "Patrol", "Acknowledged")));
        assertTrue(drawn.toString(), drawn.contains(Arrays.asList("", "Patrol", "Acknowledged")));
        // an own alarm during the talk, and its end, change the alarm line only
        MainActivity.screenSosView.performLongClick();
        AppHost.waitFor(() -> lcd.lines.contains("SOS"));
        assertEquals(Arrays.asList("SOS", "Patrol", "Acknowledged"), lcd.lines);
        server.clearAlarms();
        AppHost.waitFor(() -> !lcd.lines.contains("SOS"));
        assertEquals(Arrays.asList("", "Patrol", "Acknowledged"), lcd.lines);
        request.put("Action", 3);
        bob.send(PttJobTest.PTT_REQUEST, request);
        AppHost.waitFor(() -> lcd.lines.contains("Online"));
        assertEquals(Arrays.asList("", AppSettings.getIdleTitle(), "Online"), lcd.lines);
        assertEquals("Patrol", AppSettings.getIdleTitle());
    }

    @Test
    public void zteLcdShowsTheLoginStateAgainAfterAReconnect() throws Exception {
        ShadowBuild.setModel("ZTE G350");
        String[] status = new String[1];
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("lcddisplay", new ILcdDisplayService() {
            @Override
            public void initDisplayMode(int mode, int flags) {
            }

            @Override
            public void setDisplayString(String text, Rect area) {
            }

            @Override
            public void setStatusBarString(String text, Rect area, int flags) {
                status[0] = text;
            }

            @Override
            public void updateLCDDisplay() {
            }
        });
        loginAlice();
        AppHost.waitFor(() -> "User authenticated".equals(status[0]));
        assertEquals("User authenticated", status[0]);

        int port = server.getPort();
        server.stop();
        AppHost.waitFor(() -> "Not logged in".equals(status[0]));
        assertEquals("Not logged in", status[0]);
        server = new DispatchServer(DATA, new File("stubs/server/server.p12"));
        server.start(port);
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
        AppHost.waitFor(() -> "User authenticated".equals(status[0]));
        assertEquals("User authenticated", status[0]);
    }
}
