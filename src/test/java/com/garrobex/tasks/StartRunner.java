/*
 * Walks the app from its launcher activity through each activity that a screen starts, logging
 * each screen's class, title and shown texts and writing a PNG of its view tree. The walk stops
 * when nothing was started, when the started intent names no component, or after eight screens.
 */
package com.garrobex.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.infrastructure.InfrastructureSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: plays the phone. It installs the stubs/ stand-ins, starts the
 * manifest's launcher as Android would, follows each activity that a screen starts, prints the
 * activity, title and visible texts of each screen and saves a PNG of it under target/screens.
 * Not one of CI's tests (its name matches no test pattern): run it with
 * {@code mvn -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /**
     * Caps the walk, so screens that keep starting each other still end the run.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the launcher is built, so the first screen already finds what it installs.
        InfrastructureSetup.install();
        // Null when the manifest has no launcher activity, and then the loop does not run.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Lets work the screen posted up to one second ahead run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== Screen " + screen + ": " + type.getName());
            System.out.println("   title: " + activity.getTitle());
            View root = activity.getWindow().getDecorView().getRootView();
            printTexts(root);
            // For example the third screen, of a class Foo, is saved as 3-Foo.png.
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            save(root, png);
            System.out.println("   picture: " + png.getPath());
            if (activity.isFinishing()) {
                System.out.println("   finished");
            }
            // Takes the next activity the screen just shown started; an intent with no component
            // can't be loaded by class name, so the walk stops there.
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("   started " + next + " (not in this app)");
                next = null;
            }
        }
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, as none of it is on screen.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        // A zero size is raised to 1, since Bitmap.createBitmap refuses a width or height of 0.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
