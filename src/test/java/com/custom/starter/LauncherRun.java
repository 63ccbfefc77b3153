/*
 * Walks the app's screens in the order its activities start one another, inside a single
 * Robolectric test. It begins from the package's launch intent and builds and sets up that
 * activity. It then idles the main looper until the activity starts another one or an error is
 * recorded, and the next intent drives the following round. Any error ends the walk after printing
 * each cause with its frames from com.custom code. Every screen, whether reached cleanly or not,
 * is drawn to a PNG by save().
 */
package com.custom.starter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import io.reactivex.exceptions.CompositeException;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command, not part of the test run: does what a phone's launcher does. Robolectric has
 * created MyApp; this starts the launcher activity, runs the main looper until the screen moves on, follows
 * each activity started, saves target/screen-N-Name.png of each screen and prints where it got to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void start() throws Exception {
        Throwable[] crash = new Throwable[1];
        // Errors handed to this thread's uncaught-exception handler are stored in crash instead of
        // ending the run, so the polling loop can stop on them.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crash[0] = error);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; intent != null; screen++) {
            // Keeps the simple class name: the greedy pattern removes everything through the last
            // dot, so a.b.C becomes C.
            String name = intent.getComponent().getClassName().replaceAll(".*\\.", "");
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            Activity activity = controller.get();
            // Cleared so the loop moves on only when this activity starts another one.
            intent = null;
            try {
                controller.setup();
                System.out.println("START reached screen " + screen + ": " + name);
                // At most 100 rounds with 50 ms pauses, about five seconds per screen.
                for (int i = 0; i < 100 && intent == null && crash[0] == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(activity).getNextStartedActivity();
                    if (intent == null) Thread.sleep(50);
                }
                // A stored crash is rethrown so the catch below reports it like any other error.
                if (crash[0] != null) throw crash[0];
            } catch (Throwable stop) {
                System.out.println("START stopped on screen " + screen + " (" + name + ") by:");
                // A CompositeException bundles several errors, so each is printed separately.
                for (Throwable cause : stop instanceof CompositeException ? ((CompositeException) stop).getExceptions() : List.of(stop)) {
                    System.out.println("START   " + cause);
                    for (StackTraceElement frame : cause.getStackTrace())
                        if (frame.getClassName().startsWith("com.custom") && !frame.getClassName().endsWith("LauncherRun"))
                            System.out.println("START     at " + frame);
                }
                // Ends the outer loop after this screen.
                intent = null;
            } finally {
                // Runs in finally so the last screen is saved even when it failed.
                save(activity, "target/screen-" + screen + "-" + name.replace(".", "") + ".png");
            }
        }
    }

    /**
     * Draws the window's decor view into a 720×1280 ARGB bitmap and writes it as a PNG; the folder
     * in path must already exist or FileOutputStream throws.
     */
    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly the bitmap's size so draw() fills the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START saved " + path);
    }
}
