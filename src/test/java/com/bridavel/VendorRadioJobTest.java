package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import server.DispatchServer;

/** The vendor radio SDK (com.dream.api): the radio's side keys drive PTT and SOS, as its call service allows. */
@RunWith(RobolectricTestRunner.class)
public class VendorRadioJobTest {
    private static final int PTT_REQUEST = 37, START_EMERGENCY = 79;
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

    /** Logs alice in from the launcher, opens the main screen and chooses Patrol as the PTT target. */
    private MainActivity loginAlice() throws Exception {
        MainActivity main = AppHost.openMain(server, "alice", "alice-pass");
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        PttJobTest.menu(SubscribersActivity.findViewByUuid(PttJobTest.PATROL, contacts.groupTable),
                R.string.action_menu_ptt);
        return main;
    }

    /** The radio sends a key broadcast. */
    private static void key(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PTT actions the server got, once count of them arrived (and half a second more). */
    private List<Integer> pttActions(int count) throws InterruptedException {
        AppHost.waitFor(() -> server.received("alice", PTT_REQUEST).size() >= count);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> actions = new ArrayList<>();
        for (ObjectNode body : server.received("alice", PTT_REQUEST)) {
            assertEquals(PttJobTest.PATROL.toString(), body.path("CallID").asText());
            actions.add(body.path("Action").asInt());
        }
        return actions;
    }

    @Test
    public void sideKeyTalksOnThePttPanel() throws Exception {
        loginAlice();
        PTTLayout panel = MainActivity.pttLayout;

        key(new Intent("com.dream.sk1_down"));
        assertEquals(List.of(2), pttActions(1));
        AppHost.waitFor(() -> panel.active);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue("not talking", panel.active);

        key(new Intent("com.dream.sk1_up"));
        assertEquals(List.of(2, 3), pttActions(2));
        assertFalse(panel.active);
    }

    @Test
    public void aNarrowbandCallRefusesThePressButNotTheRelease() throws Exception {
        loginAlice();
        key(new Intent("com.dream.sk1_down"));
        assertEquals(List.of(2), pttActions(1));

        ShadowSystemProperties.override("sys.dmr.prop.in_nb_call", "1"); // the radio takes a narrowband call
        key(new Intent("com.dream.sk1_up"));
        assertEquals(List.of(2, 3), pttActions(2));
        key(new Intent("com.dream.sk1_down"));
        assertEquals(List.of(2, 3), pttActions(2));
        assertFalse(MainActivity.pttLayout.active);
    }

    @Test
    public void onlyTheTopKeyRaisesSos() throws Exception {
        loginAlice();

        key(new Intent("com.dream.side.key.action").putExtra("keyCode", 1006).putExtra("operator", 0));
        key(new Intent("com.dream.side.key.action").putExtra("keyCode", 1002).putExtra("operator", 1));
        for (int ignored : new int[] {16, 90, 103}) { // keys the radio's call service handles itself
            key(new Intent("com.dream.thirdpartyDefine").putExtra("key", ignored).putExtra("operation", 0));
        }
        assertEquals(List.of(), pttActions(0));
        assertEquals(0, server.received("alice", START_EMERGENCY).size());

        key(new Intent("com.dream.side.key.action").putExtra("keyCode", 1002).putExtra("operator", 0));
        AppHost.waitFor(() -> server.received("alice", START_EMERGENCY).size() > 0);
        assertEquals(1, server.received("alice", START_EMERGENCY).size());
    }

    @Test
    public void aTalkLightsTheSendLedOfAnHytRadio() throws Exception {
        ShadowBuild.setModel("HYTS5A1");
        loginAlice();
        com.dream.autosdk.UserSettingManager radio = com.dream.autosdk.UserSettingManager.getInstance();

        key(new Intent("com.dream.sk1_down"));
        AppHost.waitFor(() -> Boolean.TRUE.equals(radio.leds.get(19)));
        assertEquals(true, radio.leds.get(19));
        key(new Intent("com.dream.sk1_up"));
        AppHost.waitFor(() -> Boolean.FALSE.equals(radio.leds.get(19)));
        assertEquals(false, radio.leds.get(19));
        assertEquals(false, radio.leds.get(20));
    }
}
