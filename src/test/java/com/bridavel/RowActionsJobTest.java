package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.settings.AppSettings;
import app.ui.MenuAction;
import app.ui.ObjectEditDialog2;
import app.ui.StatusDialog;
import app.ui2.WorkflowView;
import app.welsafen.CountedItem;
import app.welsafen.UserStatus;

import com.bridavel.views.WalkieStatusButton;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import device.hardware.DeviceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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

/** Row actions: a tap runs the row's saved default, the action menu's settings and active-group entries, the status picker. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsJobTest {
    private static final File DATA = new File("stubs/server/server-data.json");
    private static final UUID PATROL = UUID.fromString("b26a3559-1691-4ef7-853b-524dc81ff2c1");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DispatchServer server;
    private PeerDevice bob;
    private MainActivity main;

    @After
    public void stopAll() {
        if (bob != null) {
            bob.close();
        }
        AppHost.endProcess();
        server.stop();
    }

    /** Logs alice in from the launcher (starting the server on the data file unless it runs) and returns the contacts tab. */
    private SubscribersActivity loginAlice(File data) throws Exception {
        if (server == null) {
            server = AppHost.startServer(data);
        }
        AppHost.hostService();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.rememberCheck.setChecked(true);
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2 && BridaVelSystem.dataStore.tags.loaded
                && BridaVelSystem.dataStore.users.containsKey(BridaVelSystem.deviceUuid));
        return (SubscribersActivity) main.getCurrentActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WorkflowView patrolRow(SubscribersActivity contacts) {
        return SubscribersActivity.findViewByUuid(PATROL, contacts.groupTable);
    }

    private static void touch(View row, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, row.getHeight() / 2f, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void tap(WorkflowView row) {
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() / 2f);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() / 2f);
    }

    /** Opens the row's action menu by an edge drag and returns the ids of its entries. */
    private static List<Integer> openMenu(WorkflowView row) {
        float edge = row.getWidth() - 2;
        touch(row, MotionEvent.ACTION_DOWN, edge);
        touch(row, MotionEvent.ACTION_MOVE, edge - 40);
        touch(row, MotionEvent.ACTION_UP, edge - 40);
        assertNotNull("no action menu", row.menuOverlay);
        List<Integer> ids = new ArrayList<>();
        for (Object item : row.menuOverlay.items) {
            ids.add(((MenuAction) item).id);
        }
        return ids;
    }

    private static void pick(WorkflowView row, int id) {
        List<Integer> ids = openMenu(row);
        assertTrue(id + " not in " + ids, ids.contains(id));
        row.menuOverlay.list.getChildAt(ids.indexOf(id)).performClick();
        idle();
    }

    @Test
    public void settingsDialogChoiceBecomesTheRowsTap() throws Exception {
        SubscribersActivity contacts = loginAlice(DATA);
        pick(patrolRow(contacts), 11);
        ObjectEditDialog2 dialog = (ObjectEditDialog2) main.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no settings dialog", dialog);
        for (int i = 0; i < dialog.spinner.getCount(); i++) {
            if (main.getString(R.string.action_menu_chat).equals(dialog.spinner.getItemAtPosition(i))) {
                dialog.spinner.setSelection(i);
            }
        }
        idle();
        dialog.okButton.performClick();
        idle();

        tap(patrolRow(contacts));
        ChatLayout chat = main.findViewById(R.id.chatLayout);
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals(PATROL, chat.chatGroupId);

        // the saved choice holds for the rows of the next rebuild too
        contacts.rebuildLayout();
        assertEquals(6, patrolRow(contacts).statusCode);
    }

    @Test
    public void groupTapWithoutSavedDefaultStartsAPttHold() throws Exception {
        WorkflowView row = patrolRow(loginAlice(DATA));
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() / 2f);
        assertNotNull("no PTT hold", row.holdTimer);
        assertEquals(PATROL, row.holdTargetId);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() / 2f);
        assertNull(row.holdTimer);
        assertNull(main.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void withoutPermissionsATapOpensTheSettingsDialog() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(DATA);
        for (JsonNode contact : data.withArray("contacts")) {
            ((ObjectNode) contact).put("permissions", 0);
        }
        File file = folder.newFile("server-data.json");
        json.writeValue(file, data);
        SubscribersActivity contacts = loginAlice(file);
        tap(patrolRow(contacts));
        assertTrue(main.getFragmentManager().findFragmentByTag("dialog") instanceof ObjectEditDialog2);
    }

    @Test
    public void activeGroupEntriesToggleAndClearOnlyTheGroup() throws Exception {
        SubscribersActivity contacts = loginAlice(DATA);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        int account = prefs.getInt("UserID", -1);

        pick(patrolRow(contacts), 21);
        assertEquals(PATROL, AppSettings.defaultGroup);
        assertTrue(AppSettings.hasDefaultGroup());
        WorkflowView.pinIcon.setBounds(0, 0, 0, 0);
        patrolRow(contacts).draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        assertFalse("no pin drawn", WorkflowView.pinIcon.getBounds().isEmpty());
        assertEquals(PATROL.toString(), prefs.getString("pref_default_group", ""));
        List<Integer> ids = openMenu(patrolRow(contacts));
        assertTrue(ids.toString(), ids.contains(22) && !ids.contains(21));
        patrolRow(contacts).menuOverlay.dialog.dismiss();

        pick(patrolRow(contacts), 22);
        assertFalse(AppSettings.hasDefaultGroup());
        assertFalse(prefs.contains("pref_default_group"));
        assertEquals(account, prefs.getInt("UserID", -1));
        assertEquals(1, prefs.getInt("pref_login_state", 0));
        assertTrue(openMenu(patrolRow(contacts)).contains(21));
    }

    @Test
    public void pickedStatusIsEchoedShownAndSelectedAgainAtTheNextLogin() throws Exception {
        SubscribersActivity contacts = loginAlice(DATA);
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> SubscribersActivity.findViewByUuid(bob.deviceId, contacts.deviceTable) != null);
        int index = 0;
        CountedItem busy = null;
        for (Object tag : BridaVelSystem.dataStore.tags.values()) {
            index++;
            if ("Busy".equals(((CountedItem) tag).name)) {
                busy = (CountedItem) tag;
                break;
            }
        }
        assertNotNull("no Busy tag", busy);
        UUID busyId = busy.id;

        WalkieStatusButton button = main.findViewById(R.id.walkie_status_button);
        button.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, index, index);
        assertEquals(busyId, button.walkieId);
        assertEquals(busy.count, button.fillColor);
        server.changeTag(busyId.toString(), "Busy", 0xff123456);
        AppHost.waitFor(() -> button.fillColor == 0xff123456);
        assertEquals(0xff123456, button.fillColor);
        AppHost.waitFor(() -> busyId.equals(own().statusId));
        assertEquals(busyId, own().statusId);
        JsonNode echo;
        do {
            echo = bob.await(PeerDevice.DATAEX, 10000);
        } while (echo.path("ObjectType").asInt() != 10 || echo.path("Action").asInt() != 3);
        assertEquals(busyId.toString(), echo.path("Payload").path("DataObjetcs").path(0).path("StatusID").asText());

        // another device's status shows on its row
        ObjectNode control = bob.body().put("TagID", busyId.toString());
        bob.send(18, control);
        AppHost.waitFor(() -> busyId.equals(statusOfRow(contacts, bob.deviceId)));
        assertEquals(busyId, statusOfRow(contacts, bob.deviceId));

        // the main menu's status dialog shows its choice on the button too
        main.findViewById(R.id.walkie_menu_button).performClick();
        ((WalkieMainMenu) main.findViewById(R.id.walkie_menu)).menuPopup.list.getChildAt(WalkieMainMenu.statusItem)
                .performClick();
        idle();
        main.recreate(); // the screen turns with the dialog open
        idle();
        main = DeviceHelper.mainActivity;
        StatusDialog dialog = (StatusDialog) main.getFragmentManager().findFragmentByTag("dialog");
        int patrol = 1;
        while (!"On patrol".equals(((CountedItem) BridaVelSystem.dataStore.tags.get(dialog.ids.get(patrol))).name)) {
            patrol++;
        }
        UUID onPatrol = dialog.ids.get(patrol);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, patrol, patrol);
        idle();
        assertEquals(onPatrol, ((WalkieStatusButton) main.findViewById(R.id.walkie_status_button)).walkieId);

        AppHost.endProcess();
        loginAlice(DATA);
        AppHost.waitFor(() -> onPatrol.equals(own().statusId));
        assertEquals(onPatrol, own().statusId);
    }

    private static UUID statusOfRow(SubscribersActivity contacts, UUID id) {
        WorkflowView row = SubscribersActivity.findViewByUuid(id, contacts.deviceTable);
        return row == null ? null : row.detailId;
    }

    private static UserStatus own() {
        return (UserStatus) BridaVelSystem.dataStore.users.get(BridaVelSystem.deviceUuid);
    }
}
