package com.briravio.mmgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;

/**
 * The README's start command: does the host's part of starting the app as Android would, under
 * Robolectric. It starts the content-server stand-in, grants the permissions the manifest asks
 * for (as an installer that grants them), starts the launcher activity, lets the app's own timers
 * and transitions run until no new screen comes, then prints the texts on the screen reached and
 * saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 18080 matches the URLs the other tests use. The server is started before launch so
        // the app's first requests get answers.
        ContentServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Permissions are granted before the activity is created, so its checks at start already
        // pass.
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher match. If the manifest declares none, get(0) throws.
        ResolveInfo resolved = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, resolved.activityInfo.name);

        Activity screen = start(launcher);
        // Follows each screen the app opens on its own. It stops once a screen goes ten seconds of
        // app time without starting another.
        for (Intent next = settle(screen); next != null; next = settle(screen)) {
            screen = start(next);
        }

        System.out.println("Screen reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // A fixed 1080×1920 size keeps the image independent of the default display. Measure and
        // layout must come before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, and target/ must already exist, or the stream cannot
        // be opened.
        File png = new File("target/app-start.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. An implicit intent has none here, and getComponent()
        // returns null.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the app's timers for up to ten seconds; returns the next screen it starts, or null. */
    private static Intent settle(Activity screen) throws InterruptedException {
        // 100 rounds of 100 ms on the looper clock give 10 s of app time. The 10 ms real sleep
        // lets background threads make progress.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Hidden views and all their children are skipped, so only shown texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
