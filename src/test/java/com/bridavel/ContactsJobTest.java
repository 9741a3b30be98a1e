package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.events.CallEvent2;
import app.fleet.call.ActiveCall;
import app.fleet.call.PendingCall;
import app.ui2.WorkflowView;
import app.welsafen.UserStatus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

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

import server.DispatchServer;

/** The contacts tab: its rows follow the other devices and call events; the modes and search narrow the lists. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private static final File DATA = new File("stubs/server/server-data.json");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DispatchServer server;
    private PeerDevice bob;

    @After
    public void stopAll() {
        if (bob != null) {
            bob.close();
        }
        AppHost.endProcess();
        server.stop();
    }

    /** Starts the server on the data file, logs alice in from the launcher and returns the contacts tab. */
    private SubscribersActivity loginAlice(File data, int groups) throws Exception {
        server = AppHost.startServer(data);
        AppHost.hostService();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(activity, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == groups && !BridaVelSystem.dataStore.users.isEmpty());
        return (SubscribersActivity) main.getCurrentActivity();
    }

    /** The rows of the tab as "mode title" (1 user, 2 contact, 3 group), groups first. */
    private static List<String> rows(SubscribersActivity contacts) {
        List<String> rows = new ArrayList<>();
        for (TableLayout table : new TableLayout[] {contacts.groupTable, contacts.deviceTable}) {
            for (int i = 0; i < table.getChildCount(); i++) {
                WorkflowView row = (WorkflowView) ((TableRow) table.getChildAt(i)).getChildAt(0);
                rows.add(row.mode + " " + row.title);
            }
        }
        return rows;
    }

    private static void chooseMode(SubscribersActivity contacts, int item) {
        contacts.findViewById(R.id.subscribers_mode).performClick();
        contacts.eventSource.list.getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherUserLoggingInAndOutChangesTheTab() throws Exception {
        SubscribersActivity contacts = loginAlice(DATA, 2);

        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> rows(contacts).contains("1 Bob Rivers"));
        assertTrue(rows(contacts).toString(), rows(contacts).contains("1 Bob Rivers"));
        assertFalse(rows(contacts).toString(), rows(contacts).contains("2 Bob Rivers"));

        bob.close();
        AppHost.waitFor(() -> rows(contacts).contains("2 Bob Rivers"));
        assertEquals("[3 Maintenance, 3 Patrol, 1 Dispatch Console, 2 Bob Rivers, 2 Carol Locked]",
                rows(contacts).toString());

        chooseMode(contacts, 0); // Online only
        assertEquals("[3 Maintenance, 3 Patrol, 1 Dispatch Console]", rows(contacts).toString());
        chooseMode(contacts, 1); // All
        assertTrue(rows(contacts).toString(), rows(contacts).contains("2 Bob Rivers"));
    }

    /** "Show all" is the same switch as the mode entry: it flips between all rows and the online ones. */
    @Test
    public void showAllFlipsBetweenAllAndOnline() throws Exception {
        SubscribersActivity contacts = loginAlice(DATA, 2);
        contacts.findViewById(R.id.subscribers_filter).performClick();
        contacts.secondaryEventSource.list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3 Maintenance, 3 Patrol, 1 Dispatch Console]", rows(contacts).toString());

        contacts.findViewById(R.id.subscribers_filter).performClick();
        contacts.secondaryEventSource.list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(contacts).toString(), rows(contacts).contains("2 Carol Locked"));
    }

    @Test
    public void searchNarrowsTheListsAndKeepsRxOnlyGroupsHidden() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode data = (ObjectNode) json.readTree(DATA);
        ObjectNode listenOnly = data.withArray("groups").addObject();
        listenOnly.put("id", UUID.randomUUID().toString()).put("name", "Patrol Listen").put("rxOnly", true);
        File file = folder.newFile("server-data.json");
        json.writeValue(file, data);
        SubscribersActivity contacts = loginAlice(file, 3);
        List<String> all = rows(contacts);
        assertFalse(all.toString(), all.contains("3 Patrol Listen"));
        assertFalse("own device listed: " + all, all.toString().contains("Alice Walker"));
        EditText search = contacts.findViewById(R.id.subscribers_search);

        search.setText("PATR");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3 Patrol]", rows(contacts).toString());

        search.setText("l"); // also in "Alice Walker" (this device) and "Patrol Listen" (RxOnly)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3 Patrol, 1 Dispatch Console, 2 Carol Locked]", rows(contacts).toString());

        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, rows(contacts));
    }

    @Test
    public void callEventsAndSubscriberStatusRefreshTheirRow() throws Exception {
        SubscribersActivity contacts = loginAlice(DATA, 2);
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        AppHost.waitFor(() -> SubscribersActivity.findViewByUuid(bob.deviceId, contacts.deviceTable) != null);
        WorkflowView row = SubscribersActivity.findViewByUuid(bob.deviceId, contacts.deviceTable);
        UserStatus entry = (UserStatus) BridaVelSystem.dataStore.users.get(bob.deviceId);

        row.showBadge = true;
        BridaVelSystem.session.handleSoundState((byte) 1, bob.deviceId, (byte) 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row.showBadge);

        ActiveCall call = new PendingCall(UUID.randomUUID(), UUID.randomUUID(), (byte) 0, bob.deviceId, "Bob Rivers",
                BridaVelSystem.localUserId, "Alice Walker");
        BridaVelSystem.activeCalls.put(call.callId, call);
        assertFalse(row.busy);
        BridaVelSystem.postCallEvent(new CallEvent2(entry.userId, "Bob Rivers", bob.deviceId, call, (byte) 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.busy);
    }
}
