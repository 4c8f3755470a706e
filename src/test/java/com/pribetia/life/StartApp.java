/*
 * Boots the app as the manifest declares it and reports what its first screen shows. A StubServer
 * is started first, then the first activity in this package answering MAIN with LAUNCHER is built
 * and the main looper is pumped for about a second. The visible texts are then printed and the
 * decor view is drawn to a PNG. Without a launcher activity, the method prints a note and returns
 * before any screen work.
 */
package com.pribetia.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribetia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Runs the stand-in server, then the app as the
 * manifest declares it (its Application, then the activity of the MAIN/LAUNCHER filter), prints
 * the texts the first screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity, so requests made during launch reach it.
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("stand-in server: " + server.base());

        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("launcher: none declared in the manifest yet");
            return;
        }
        // Only the first match is used, in the order the package manager returns.
        ActivityInfo info = found.get(0).activityInfo;
        System.out.println("launcher: " + info.name);
        main.setClassName(info.packageName, info.name);
        // The class is loaded by the name in the manifest; asSubclass throws ClassCastException if
        // it is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
        // Twenty passes of idle plus 50 ms sleep, so background work has about a second of real
        // time to post its results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("texts on the first screen:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size under the configured qualifiers; xxhdpi
        // scales by 3, so 411dp becomes 1233 px.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // A relative path, resolved against the working directory the test runs in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    /**
     * Depth-first. A view that is not shown is skipped with its whole subtree, and only non-empty
     * texts are printed.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
