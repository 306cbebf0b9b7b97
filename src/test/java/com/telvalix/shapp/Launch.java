/*
 * Robolectric test that starts a BackEnd server and launches whichever activity the manifest marks
 * as launcher. It lets the activity run for about three seconds, prints each visible non-empty
 * text in its view tree and writes a PNG of the decor view to target/screen.png. The server is
 * stopped in finally, so it stops even when launching or drawing throws.
 */
package com.telvalix.shapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackEnd;

/**
 * The start: runs the app in Robolectric, its host, against the back-end stand-in. Run it with `mvn -q test -Dtest=Launch`.
 * It starts the launcher activity that the manifest names, lets the first screen load, prints the texts it shows and
 * saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Started before the activity so the first screen's requests have a server to answer them.
        BackEnd server = BackEnd.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launch intent's component names the launcher class, which is loaded by name and
            // narrowed to Activity.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // The loop always runs for about three seconds. On each pass, Wait.until with an
            // always-true condition idles the main looper once, and the sleep gives worker threads
            // time to post their results.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                Wait.until(() -> true);
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + launcher.getSimpleName() + ":");
            printTexts(root);
            // createBitmap rejects a zero width or height, so the decor view must already be laid
            // out by setup.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist. try-with-resources closes the file even if
            // compress throws.
            try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Returning here skips a hidden view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews as well, so their texts print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so texts print roughly in the order they appear in the
            // layout.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
