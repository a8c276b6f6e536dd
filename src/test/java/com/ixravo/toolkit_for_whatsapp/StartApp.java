/*
 * Drives one launch from start to end, in a fixed order. Phone empties storage, grants permission
 * and seeds the media before any activity is set up, because setup runs the screen's creation
 * code, which may read them. Then each activity the current screen starts is built in turn, until
 * none starts within three seconds. Last, the final screen's visible texts are printed and its
 * decor view is drawn into a PNG.
 */
package com.ixravo.toolkit_for_whatsapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from its launcher entry on the test phone, as a
 * user who has granted storage, with a small WhatsApp media tree; prints the screen it reaches
 * and the texts on it, and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.resetStorage();
        Phone.grantStorage();
        Phone.seedWhatsApp();
        // A 16 GB data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 2097152, 2097152);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the launch intent's component, so the test follows
        // whichever activity the manifest marks as the launcher.
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Follow the screens the app opens until it settles
        for (Intent next; ; ) {
            // The lambda cannot capture the reassigned screen, so it gets a final copy; the
            // one-element array carries the started intent back out.
            Activity current = screen;
            Intent[] started = new Intent[1];
            // waitFor idles the main looper between polls, so activities started from posted or
            // background work are caught too.
            if (!Phone.waitFor(() -> (started[0] = shadowOf(current).getNextStartedActivity()) != null, 3000)) break;
            next = started[0];
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("\n== Screen reached: " + screen.getClass().getSimpleName() + "\n" + texts);

        // At xhdpi, 2 px per dp, the 360x640 dp screen is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown also checks ancestors, so a hidden container's labels are skipped along with it.
        if (!view.isShown()) return;
        // Empty TextViews add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
