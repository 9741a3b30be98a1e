package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bridavel.AppHost;
import com.bridavel.LoginActivity;
import com.bridavel.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the program in Robolectric, its Android host, as Android starts it: the
 * manifest's launcher Activity, then every Activity it starts. With -Daccount=login:password@host:port it fills
 * the login form and presses the login button as a user would. Prints the texts of each screen (each tab of the main
 * screen too) and writes each screen as a PNG under target/screens/. Not part of the test run (the name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    private int screens;

    @Test
    public void run() throws Exception {
        String account = System.getProperty("account", "alice:alice-pass@127.0.0.1:10000");
        String login = account.substring(0, account.indexOf(':'));
        String password = account.substring(account.indexOf(':') + 1, account.lastIndexOf('@'));
        String server = account.substring(account.lastIndexOf('@') + 1);
        AppHost.hostService();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);

        if (activity instanceof LoginActivity) {
            System.out.println("== login as " + login + " on " + server);
            AppHost.login((LoginActivity) activity, server, login, password);
        }
        while (true) {
            Activity from = activity;
            Intent[] next = new Intent[1];
            AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
            if (AppHost.lastToast() != null) {
                System.out.println("== message: " + AppHost.lastToast());
            }
            if (next[0] == null) {
                show(activity);
                break;
            }
            activity = start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
            if (activity instanceof MainActivity) {
                AppHost.waitFor(() -> false == com.bridavel.BridaVelSystem.dataStore.users.isEmpty());
                MainActivity main = (MainActivity) activity;
                for (String tab : new String[] {"contacts", "map", "events", "settings"}) {
                    main.getTabHost().setCurrentTabByTag(tab);
                    long settled = System.currentTimeMillis() + 1000;
                    AppHost.waitFor(() -> System.currentTimeMillis() > settled);
                    show(main.getCurrentActivity());
                }
                show(activity);
                break;
            }
        }
        AppHost.endProcess();
    }

    private Activity start(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long settled = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > settled);
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = AppHost.texts(root, new ArrayList<>());
        System.out.println("== screen " + activity.getClass().getSimpleName() + ": " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + png);
    }
}
