package com.bridavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ChatEntry;
import app.ui2.ChatItemTag;
import app.ui2.WorkflowView;

import com.bridavel.views.MediaDownloadButton;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.DispatchServer;

/** Chat: texts to a group or user and back, read marks, badges, the 1004 notification, attachments both ways. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private static final UUID PATROL = UUID.fromString("b26a3559-1691-4ef7-853b-524dc81ff2c1");
    private static final UUID CONSOLE_DEVICE = UUID.fromString("0e21e5e8-7740-4836-9b3d-8cbae1a0be40");
    private static final int JOB_REQUEST = 48, JOB_CONTENT = 49, JOB_CONTENT_REQUEST = 50;
    private DispatchServer server;
    private PeerDevice bob;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ChatLayout chat;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer(new File("stubs/server/server-data.json"));
        AppHost.hostService();
        bob = PeerDevice.login(server.getPort(), "bob", "bob-pass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.login(login, "127.0.0.1:" + server.getPort(), "alice", "alice-pass");
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
        AppHost.waitFor(() -> BridaVelSystem.dataStore.groups.size() == 2 && bobsDevice() != null);
        chat = (ChatLayout) main.findViewById(R.id.chatLayout);
    }

    @After
    public void stopAll() {
        if (chat.timer != null) {
            chat.timer.cancel();
        }
        bob.close();
        AppHost.endProcess();
        server.stop();
    }

    private static UUID bobsDevice() {
        for (Object user : BridaVelSystem.dataStore.users.values()) {
            if (((app.welsafen.UserStatus) user).userName.equals("Bob Rivers")) {
                return ((app.welsafen.UserStatus) user).objectId;
            }
        }
        return null;
    }

    private SubscribersActivity contacts() {
        return (SubscribersActivity) main.getCurrentActivity();
    }

    /** Edge-swipes the row (its action menu) and picks the entry with this label. */
    private void menuEntry(WorkflowView row, String label) {
        row.performAction(row.mode == 3 ? (app.welsafen.TourRecord) BridaVelSystem.dataStore.groups.get(row.targetId) : null);
        ViewGroup list = row.menuOverlay.list;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private void openPatrol() {
        menuEntry(SubscribersActivity.findViewByUuid(PATROL, contacts().groupTable), "Chat");
    }

    private ChatEntry row(String text) {
        for (Object item : chat.adapter.items) {
            if (((ChatEntry) item).text.equals(text) && !((ChatEntry) item).id.isEmpty()) {
                return (ChatEntry) item;
            }
        }
        return null;
    }

    private void send(String text) {
        chat.messageInput.setText(text);
        main.findViewById(R.id.chat_send).performClick();
    }

    /** The list's view of a row, as the list shows it. */
    private View rowView(String id) {
        chat.chatList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        chat.chatList.layout(0, 0, 480, 4000);
        for (int i = 0; i < chat.chatList.getChildCount(); i++) {
            View child = chat.chatList.getChildAt(i);
            if (id.equals(((ChatItemTag) child.getTag()).eventId)) {
                return child;
            }
        }
        throw new AssertionError("row " + id + " not shown");
    }

    @Test
    public void textToPatrolAndTheConsolesReplyShowAsTextRowsAndTheReplyTurnsRead() throws Exception {
        openPatrol();
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("Patrol", chat.titleView.getText().toString());

        send("hi");
        ChatEntry sent = row("hi");
        assertEquals(1, sent.type);
        ObjectNode relayed = bob.await(JOB_REQUEST, 10000);
        assertEquals("hi", relayed.path("Text").asText());
        assertEquals(PATROL.toString(), relayed.path("GroupID").asText());
        assertEquals("Alice Walker", relayed.path("SenderName").asText());
        AppHost.waitFor(() -> sent.status == 9);
        assertEquals("the server took it", 9, sent.status);

        server.consoleMessage("dispatch", "Patrol", "on my way", null, null);
        AppHost.waitFor(() -> row("on my way") != null);
        ChatEntry reply = row("on my way");
        assertNotNull("reply not shown", reply);
        assertEquals(1, reply.type);
        assertEquals("Dispatch Console", reply.sender);
        AppHost.waitFor(() -> reply.status == 8);
        assertEquals("reply read", 8, reply.status);
        chat.refresh();
        assertEquals("read in the database too", 8, row("on my way").status);
        assertEquals(1, row("hi").type);
    }

    @Test
    public void emptyTextNoTargetOrNoLoginSendNothing() throws Exception {
        chat.setTarget(null, null, null);
        chat.sendMessage(UUID.randomUUID(), "lost", "", "", 1);
        assertNull(row("lost"));

        openPatrol();
        send("");
        assertEquals(0, chat.adapter.getCount());

        server.stop();
        AppHost.waitFor(() -> !BridaVelSystem.isConnected());
        send("offline");
        assertEquals("not shown as sent", 13, row("offline").status);
    }

    @Test
    public void aMessageForAnotherTargetGivesABadgeAndA1004OnlyInTheBackground() throws Exception {
        openPatrol();
        server.consoleMessage("dispatch", "alice", "come to the gate", null, null);
        WorkflowView console = SubscribersActivity.findViewByUuid(CONSOLE_DEVICE, contacts().deviceTable);
        AppHost.waitFor(() -> console.badgeCount == 1);
        assertEquals(1, console.badgeCount);
        assertNull("not a Patrol row", row("come to the gate"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull("no 1004 in the foreground", shadowOf(notifications).getNotification(1004));

        controller.pause();
        server.consoleMessage("dispatch", "alice", "still there?", null, null);
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(1004) != null);
        assertNotNull(shadowOf(notifications).getNotification(1004));
        assertEquals(2, console.badgeCount);
    }

    @Test
    public void anImageFromTheConsoleDownloadsUnderAFreeNameAndOpens() throws Exception {
        openPatrol();
        File clash = new File(app.storage.AppStorage.getFolder(3) + "gate.jpg");
        Files.write(clash.toPath(), new byte[] {1});
        byte[] image = new byte[10000];
        new java.util.Random(1).nextBytes(image);
        UUID id = server.consoleMessage("dispatch", "Patrol", "the gate", "gate.jpg", image);
        AppHost.waitFor(() -> row("the gate") != null);
        ChatEntry entry = row("the gate");
        assertEquals("image row", 3, entry.type);

        View view = rowView(id.toString());
        MediaDownloadButton download = view.findViewById(R.id.download);
        download.performClick();
        AppHost.waitFor(() -> entry.path != null && !entry.path.isEmpty());
        assertEquals(app.storage.AppStorage.getFolder(3) + "gate(1).jpg", entry.path);
        assertArrayEquals(image, Files.readAllBytes(new File(entry.path).toPath()));

        AppHost.hostMediaStore();
        rowView(id.toString()).findViewById(R.id.action_button).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("image/jpeg", opened.getType());
    }

    @Test
    public void cancellingADownloadStopsItAndResetsTheButton() throws Exception {
        openPatrol();
        UUID id = server.consoleMessage("dispatch", "Patrol", "report", "report.pdf", new byte[50000]);
        AppHost.waitFor(() -> row("report") != null);
        assertEquals("file row", 4, row("report").type);
        MediaDownloadButton download = rowView(id.toString()).findViewById(R.id.download);
        download.performClick();
        assertEquals(2, download.state);
        download.performClick();
        assertEquals(1, download.state);
        AppHost.waitFor(() -> server.stopped.contains(id));
        assertTrue("52 not sent", server.stopped.contains(id));
    }

    @Test
    public void aPickedFileIsUploadedAndTheOtherSideDownloadsIt() throws Exception {
        menuEntry(SubscribersActivity.findViewByUuid(bobsDevice(), contacts().deviceTable), "Chat");
        assertEquals("Bob Rivers", chat.titleView.getText().toString());
        main.findViewById(R.id.chat_attach).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf((android.app.Activity) main).getNextStartedActivityForResult();
        assertEquals(12, pick.requestCode);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(picked.toPath(), "meet at nine".getBytes());
        shadowOf((android.app.Activity) main).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(4, row("notes.txt").type);

        ObjectNode offered = bob.await(JOB_REQUEST, 10000);
        assertEquals("notes.txt", offered.path("FileName").asText());
        ObjectNode request = bob.body();
        request.put("JobID", offered.path("JobID").asText());
        bob.send(JOB_CONTENT_REQUEST, request);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ObjectNode chunk;
        do {
            chunk = bob.await(JOB_CONTENT, 10000);
            content.write(chunk.path("Data").binaryValue());
        } while ((chunk.path("DataFlags").asInt() & 1) == 0);
        assertEquals("meet at nine", content.toString());
        AppHost.waitFor(() -> row("notes.txt").status == 9);
        assertEquals("delivered", 9, row("notes.txt").status);
    }
}
