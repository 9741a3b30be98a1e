package com.bridavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import app.events.ConnectionState;
import app.events.EventListener;
import app.protocol.JobBuffer;
import app.protocol.VersionInfoMessage;
import app.settings.SettingsJson;
import app.storage.AppStorage;
import app.welsafen.ClientSession;
import com.bridavel.Tools.AutoUpdateActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import device.hardware.DeviceHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.DispatchServer;

/** Self-update: the offer at login, the download to the installer and its confirmation, declining, cancelling, jobs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageInstaller installer = app.getPackageManager().getPackageInstaller();
    private final List<Integer> committed = new ArrayList<>();
    private DispatchServer server;
    private byte[] pkg;
    private LoginActivity loginScreen;

    @Before
    public void watchInstaller() {
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override public void onCreated(int id) { }
            @Override public void onBadgingChanged(int id) { }
            @Override public void onActiveChanged(int id, boolean active) { }
            @Override public void onProgressChanged(int id, float progress) { }
            @Override public void onFinished(int id, boolean success) {
                committed.add(id);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    @After
    public void stopAll() {
        AppHost.endProcess();
        if (server != null) {
            server.stop();
        }
    }

    /** A server of the given version (refusing clients below minVersionCode) offering a package of that size. */
    private void startServer(String version, int minVersionCode, int size, int blockSize) throws Exception {
        pkg = new byte[size];
        new Random(size).nextBytes(pkg);
        Files.write(folder.getRoot().toPath().resolve("update.apk"), pkg);
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(new File("stubs/server/server-data.json"));
        data.put("serverVersion", version).put("minVersionCode", minVersionCode).put("updatePackage", "update.apk")
                .put("updateBlockSize", blockSize);
        File file = new File(folder.getRoot(), "server-data.json");
        json.writeValue(file, data);
        server = AppHost.startServer(file);
        AppHost.hostService();
    }

    private void login() {
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(loginScreen, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
    }

    /** Logs in and waits for the update offer, whose message is checked. */
    private AlertDialog offer(int message) throws Exception {
        login();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update offered", dialog);
        assertEquals(loginScreen.getString(message, "1.1", DeviceHelper.formatMegabytes(pkg.length)),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Update pressed on the offer: the intent of the update screen that the login screen opens for its result. */
    private Intent accept(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(loginScreen).getNextStartedActivityForResult().intent;
        assertEquals(AutoUpdateActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private AutoUpdateActivity updateScreen(Intent intent) {
        return Robolectric.buildActivity(AutoUpdateActivity.class, intent).setup().get();
    }

    private void assertMainScreenOpens() throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(loginScreen).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The download stops (after the block in flight): no more blocks come, nothing is written or installed. */
    private void assertDownloadStopped(ClientSession session) throws Exception {
        Thread.sleep(300);
        int received = session.apkBytesReceived;
        Thread.sleep(500);
        assertEquals(received, session.apkBytesReceived);
        assertTrue(received < pkg.length);
        assertFalse(downloaded().exists());
        assertTrue(committed.isEmpty());
    }

    private File downloaded() {
        return new File(app.getExternalFilesDir(null), "InstallPackges/BridaVel.apk");
    }

    @Test
    public void acceptedUpdateIsDownloadedCommittedAndItsConfirmationStarted() throws Exception {
        startServer("1.1", 1, 200000, 16384);
        AutoUpdateActivity update = updateScreen(accept(offer(R.string.msg_new_version)));
        AppHost.waitFor(() -> committed.size() == 1);
        assertEquals(100, update.progressBar.getProgress());
        assertArrayEquals(pkg, Files.readAllBytes(downloaded().toPath()));

        // Android's installer answers that the user must confirm, with its confirmation screen.
        IntentSender answer = ReflectionHelpers.getField(Shadow.extract(installer.openSession(committed.get(0))),
                "statusReceiver");
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        shadowOf(app).clearNextStartedActivities();
        answer.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("confirmation not started", started);
        assertEquals(confirm.getAction(), started.getAction());
    }

    @Test
    public void aPackageDownloadedBeforeTheUpdateScreenListensIsInstalled() throws Exception {
        startServer("1.1", 1, 10, 16384);
        Intent intent = accept(offer(R.string.msg_new_version));
        AppHost.waitFor(() -> DeviceHelper.updateState == 100);
        updateScreen(intent);
        AppHost.waitFor(() -> committed.size() == 1);
        assertEquals(1, committed.size());
    }

    @Test
    public void decliningANewerVersionOpensTheMainScreen() throws Exception {
        startServer("1.1", 1, 1000, 16384);
        offer(R.string.msg_new_version).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertMainScreenOpens();
    }

    @Test
    public void decliningARequiredVersionClosesTheClient() throws Exception {
        startServer("1.1", 99, 1000, 16384);
        offer(R.string.msg_version_upgrade).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> BridaVelSystem.session == null);
        assertNull(BridaVelSystem.session);
        assertNull(shadowOf(loginScreen).getNextStartedActivity());
    }

    // Blocks of 16 bytes: the download is still running when the user leaves the update screen.
    @Test
    public void cancelStopsTheDownloadAndReturnsToTheLoginScreen() throws Exception {
        startServer("1.1", 1, 400000, 16);
        AutoUpdateActivity update = updateScreen(accept(offer(R.string.msg_new_version)));
        ClientSession session = BridaVelSystem.session;
        update.findViewById(R.id.update_cancel).performClick();
        assertTrue(update.isFinishing());
        Intent login = shadowOf(update).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertDownloadStopped(session);
    }

    @Test
    public void backKeyCancelsTheDownload() throws Exception {
        startServer("1.1", 1, 400000, 16);
        AutoUpdateActivity update = updateScreen(accept(offer(R.string.msg_new_version)));
        update.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
        assertEquals(update.getString(R.string.update_cancelled), AppHost.lastToast());
        assertDownloadStopped(BridaVelSystem.session);
    }

    @Test
    public void versionsAreComparedPartByPart() throws Exception {
        startServer("1.0", 1, 1000, 16384);
        login();
        assertMainScreenOpens();
        PackageInfo client = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<Object> offers = new ArrayList<>();
        EventListener listener = (sender, event) -> {
            if (event instanceof ConnectionState) {
                offers.add(event);
            }
        };
        BridaVelSystem.loginEvents.addListener(listener);
        String[][] cases = {{"1.10", "1.9", "true"}, {"1.9", "1.10", "false"}, {"1.2", "1.2", "false"},
            {"1.2.1", "1.2", "true"}, {"1.2", "1.2.1", "false"}, {"1.2", "1.2.0", "false"}, {"1.2b", "1.2a", "true"},
            {"1.2a", "1.2b", "false"}};
        for (String[] c : cases) {
            client.versionName = c[1];
            VersionInfoMessage ack = new VersionInfoMessage(6, (byte) 0);
            ack.versionName = c[0];
            offers.clear();
            BridaVelSystem.session.handleLoginResponse(true, ack, null);
            assertEquals("server " + c[0] + ", client " + c[1], Boolean.parseBoolean(c[2]), !offers.isEmpty());
        }
    }

    @Test
    public void pushedUpdateJobIsInstalledWithPermissionAndReportedAtTheNextLogin() throws Exception {
        startServer("1.0", 1, 40000, 16384);
        login();
        assertMainScreenOpens();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        UUID refused = UUID.randomUUID();
        server.pushUpdateJob("alice", refused, "1.1", pkg);
        AppHost.waitFor(() -> SettingsJson.map.get(refused) != null
                && ((JobBuffer) SettingsJson.map.get(refused)).complete);
        assertTrue("job not received", ((JobBuffer) SettingsJson.map.get(refused)).complete);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UUID job = UUID.randomUUID();
        server.pushUpdateJob("alice", job, "1.1", pkg);
        AppHost.waitFor(() -> committed.size() == 1);
        assertEquals(1, committed.size());
        assertArrayEquals(pkg, Files.readAllBytes(new File(AppStorage.getDirectory(11), "BridaVel.apk").toPath()));

        // The app starts again in the installed version and logs in.
        AppHost.endProcess();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        login();
        assertMainScreenOpens();
        assertEquals(Integer.valueOf(0), server.jobState(job));
        assertNull(server.jobState(refused));
    }
}
