package com.bridavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.DispatchServer;

/** The login job end to end: launcher -> login form -> stand-in server on loopback -> main screen with its lists. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = new DispatchServer(new File("stubs/server/server-data.json"), new File("stubs/server/server.p12"));
        server.start(0);
        hostService();
    }

    /** Robolectric binds no service by itself: as Android would, create BridaVelService and hand out its binder. */
    static void hostService() {
        BridaVelService service = Robolectric.buildService(BridaVelService.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridaVelService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), BridaVelService.class), service.onBind(intent));
    }

    @After
    public void stopAll() {
        BridaVelSystem.shutdown();
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees: visible text views and the titles of the subscriber rows. */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof app.ui2.WorkflowView) {
            out.add(((app.ui2.WorkflowView) view).title);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void loginShowsMainScreenWithServersUsersAndGroups() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        activity.identifierEdit.setText("127.0.0.1:" + server.getPort());
        activity.userNameEdit.setText("alice");
        activity.passwordEdit.setText("alice-pass");
        activity.findViewById(R.id.login_button).performClick();

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("main screen not opened", next[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> BridaVelSystem.dataStore != null && BridaVelSystem.dataStore.groups.size() == 2);
        SubscribersActivity contacts = (SubscribersActivity) main.getCurrentActivity();
        List<String> shown = texts(contacts.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Patrol"));
        assertTrue(shown.toString(), shown.contains("Dispatch Console"));
    }
}
