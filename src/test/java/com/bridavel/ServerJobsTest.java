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
import android.preference.PreferenceManager;

import app.settings.AppSettings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.DeviceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DispatchServer;

/** Jobs the dispatcher drives from the server: pushed settings, settings export, confirm requests, listen-in, the log. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ObjectMapper json = new ObjectMapper();
    private DispatchServer server;

    @After
    public void stopAll() {
        AppHost.endProcess();
        if (server != null) {
            server.stop();
        }
    }

    /** The server's data file with the given DEVICE_CONTEXT flags (serverFlag, serverLog). */
    File dataWith(boolean serverFlag, boolean serverLog) throws Exception {
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/server-data.json"));
        data.put("serverFlag", serverFlag);
        data.put("serverLog", serverLog);
        File file = folder.newFile();
        json.writeValue(file, data);
        return file;
    }

    /** Starts the server on the data file and logs alice in (account remembered) up to the main screen. */
    void loginAlice(File data) throws Exception {
        server = AppHost.startServer(data);
        AppHost.hostService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.rememberCheck.setChecked(true);
        AppHost.login(login, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2);
    }

    /** Waits for the device's frame of that code naming the id (in ID or JobID). */
    ObjectNode reply(int code, UUID id) throws InterruptedException {
        ObjectNode[] found = new ObjectNode[1];
        AppHost.waitFor(() -> {
            for (ObjectNode body : server.received("alice", code)) {
                if (id.toString().equals(body.path(body.has("JobID") ? "JobID" : "ID").asText())) {
                    found[0] = body;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no reply " + code + " for " + id, found[0]);
        return found[0];
    }

    static Properties settingsFile() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), AppSettings.SETTINGS_FILE))) {
            settings.load(in);
        }
        return settings;
    }

    static boolean pref(String name) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(name, true);
    }

    @Test
    public void pushedSettingsApplyAndTheMainScreenShowsThem() throws Exception {
        loginAlice(dataWith(false, false));
        UUID job = server.pushSettings("alice", "{\"TxSound\":false,\"SetEmergencyVolume\":true,\"EmergencyVolume\":7,"
                + "\"DeviceChannels\":[{\"ChannelNum\":2,\"ChannelName\":\"Ops\"}],"
                + "\"PreventCpuSleep\":true,\"PingServer\":false}");

        assertEquals(3, reply(DispatchServer.OTAP_JOB_RESPONSE, job).path("State").asInt());
        assertFalse(AppSettings.txSound);
        assertFalse(pref("pref_tx_sound"));
        assertTrue("PingServer overwrote the CPU-sleep setting", pref("pref_prevent_cpu_sleep"));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("pref_emergency_volume", -1));
        assertEquals("Ops", AppSettings.deviceChannels[1]);
        assertEquals("Ops", settingsFile().getProperty("CH2"));
        AppHost.waitFor(() -> "settings".equals(DeviceHelper.mainActivity.tabHost.getCurrentTabTag()));
        assertEquals("settings", DeviceHelper.mainActivity.tabHost.getCurrentTabTag());

        // a wrong value ends the job early; what it applied before is kept as the app runs it
        reply(DispatchServer.OTAP_JOB_RESPONSE, server.pushSettings("alice", "{\"TxSound\":true,\"BoostLevel\":\"high\"}"));
        assertTrue(AppSettings.txSound);
        assertTrue("applied but not saved", pref("pref_tx_sound"));
    }

    @Test
    public void exportedSettingsImportBackWhole() throws Exception {
        loginAlice(dataWith(false, false));
        UUID request = server.requestSettings("alice");
        String exported = reply(DispatchServer.OTAP_SETTINGS_RESPONSE, request).path("Settings").asText();
        JsonNode settings = json.readTree(exported);
        assertTrue(settings.path("TxSound").asBoolean());
        JsonNode account = settings.path("DeviceAccounts").path(0);
        assertEquals("alice", account.path("Login").asText());
        assertEquals(account.path("ID").asText(), settings.path("DefaultUser").asText());

        reply(DispatchServer.OTAP_JOB_RESPONSE, server.pushSettings("alice", "{\"TxSound\":false}"));
        assertFalse(pref("pref_tx_sound"));
        reply(DispatchServer.OTAP_JOB_RESPONSE, server.pushSettings("alice", exported));
        assertTrue(pref("pref_tx_sound"));
        assertEquals("alice", settingsFile().getProperty("LoginName"));
    }

    @Test
    public void confirmRequestsAndResponsesAreAnswered() throws Exception {
        loginAlice(dataWith(false, false));
        UUID request = server.sendCommand("alice", DispatchServer.COMMAND_REQUEST, "ok?");
        ObjectNode response = reply(DispatchServer.COMMAND_RESPONSE, request);
        assertEquals("ok?", response.path("Value").asText());
        assertEquals(0, response.path("Status").asInt());

        UUID answer = server.sendCommand("alice", DispatchServer.COMMAND_RESPONSE, "done");
        reply(DispatchServer.COMMAND_CONFIRM, answer);
    }

    static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void listenInOpensTheMicrophoneWhileTheServerAllowsIt() throws Exception {
        loginAlice(dataWith(true, false));
        reply(DispatchServer.OTAP_JOB_RESPONSE, server.pushSettings("alice", "{\"RemoteMonitoring\":true}"));
        assertTrue(AppSettings.remoteMonitoring);

        server.stealthControl("alice", 1);
        AppHost.waitFor(() -> server.received("alice", DispatchServer.DEVICE_STEALTH_CONTROL).size() == 1
                && server.rtpCount("alice") > 0);
        assertEquals(1, server.received("alice", DispatchServer.DEVICE_STEALTH_CONTROL).get(0).path("Media").asInt());
        assertTrue(server.rtpCount("alice") > 0);
        assertNotNull(notification(1111));

        server.stealthControl("alice", 0);
        AppHost.waitFor(() -> notification(1111) == null);
        assertNull(notification(1111));
        Thread.sleep(200); // what was on its way
        int sent = server.rtpCount("alice");
        Thread.sleep(500);
        assertEquals(sent, server.rtpCount("alice"));
    }

    @Test
    public void listenInIsRefusedWithoutTheServersFlag() throws Exception {
        loginAlice(dataWith(false, false));
        reply(DispatchServer.OTAP_JOB_RESPONSE, server.pushSettings("alice", "{\"RemoteMonitoring\":true}"));
        assertFalse(AppSettings.remoteMonitoring);

        server.stealthControl("alice", 1);
        AppHost.waitFor(() -> server.received("alice", DispatchServer.DEVICE_STEALTH_CONTROL).size() == 1);
        assertEquals(0, server.received("alice", DispatchServer.DEVICE_STEALTH_CONTROL).get(0).path("Media").asInt());
        assertNull(notification(1111));
        assertEquals(0, server.rtpCount("alice"));
    }

    List<String> logLines() {
        List<String> lines = new ArrayList<>();
        for (ObjectNode line : server.received("alice", DispatchServer.SIMPLE_MESSAGE)) {
            if (line.has("Level")) {
                lines.add(line.path("Text").asText());
            }
        }
        return lines;
    }

    @Test
    public void logLinesReachTheServerWhenItAsksForThem() throws Exception {
        loginAlice(dataWith(false, true));
        AppHost.waitFor(() -> logLines().contains("Android.BridaVelSystem New Activity (MainActivity)"));
        List<String> lines = logLines();
        assertTrue(lines.toString(), lines.contains("Android.BridaVelSystem New Activity (MainActivity)"));
        assertTrue(lines.toString(), lines.contains("Android.BridaVelConnector Connecting ..."));
    }

    @Test
    public void noLogLinesGoToTheServerUnlessItAsks() throws Exception {
        loginAlice(dataWith(false, false));
        // the device's frames keep their order: what it logged before this answer would be there
        reply(DispatchServer.COMMAND_RESPONSE, server.sendCommand("alice", DispatchServer.COMMAND_REQUEST, "ok?"));
        assertEquals(List.of(), logLines());
    }
}
