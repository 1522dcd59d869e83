/*
 * Finds every activity of this package that answers the launcher intent, launches each, draws its
 * decor view into an ARGB bitmap and saves it as a PNG named after the class. The camera is
 * started first and stopped in finally, so it is stopped even when a launch throws.
 */
package com.prirelio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import camera.StandInCamera;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start, as its host runs it: each launcher activity in the manifest is launched with
 * the stand-in camera up and the proxy setting pointed at it, and a picture of its first screen
 * is written to target/screens/. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInCamera camera = StandInCamera.reachedByProxy(Files.createTempDirectory("sd").toFile());
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // setPackage limits the query to this app's own activities.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            File dir = new File("target/screens");
            // The result of mkdirs is ignored; an existing folder is reused and same-named
            // pictures are overwritten.
            dir.mkdirs();
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
                // Loads the class named in the manifest; asSubclass throws ClassCastException if
                // it is not an Activity.
                Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                // A copy of the launcher intent aimed at this class, so each activity receives the
                // launcher action and category.
                Activity activity = Robolectric.buildActivity(cls, new Intent(launcher).setClassName(context, cls.getName())).setup().get();
                shadowOf(getMainLooper()).idle();
                View root = activity.getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size; createBitmap throws if either
                // side is zero, so layout must have happened during setup and idle.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(dir, cls.getSimpleName() + ".png"))) {
                    // The quality of 100 has no effect on lossless PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("started " + cls.getName() + " -> target/screens/" + cls.getSimpleName() + ".png");
            }
        } finally {
            // Runs even when a launch or a write throws.
            camera.stopAndUnproxy();
        }
    }
}
