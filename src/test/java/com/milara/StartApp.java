/*
 * A single JUnit test that starts the backend replacement and resolves the app's launcher activity
 * from the package manager. It sets that activity up under Robolectric with native graphics. It
 * then walks the decor view, printing every visible non-empty text, and draws the same view into a
 * PNG file.
 */
package com.milara;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * The README's start command: starts the backend replacement on 127.0.0.1, launches the app's
 * launcher activity under Robolectric, prints the texts on screen and writes a screenshot PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // startBackend also sets milara.server, so the app's own requests go to this port.
        System.out.println("Backend replacement on port " + TestSupport.startBackend().getPort());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the activity class; loading it by name needs an
        // unchecked cast, hence the suppression.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // A condition that is already true makes waitFor idle the main looper just once, so work
        // posted during setup runs before drawing.
        TestSupport.waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activityClass.getSimpleName());
        printTexts(root);
        // The bitmap takes the laid-out size of the decor view; filling it with white makes
        // transparent areas come out white in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // The path comes from the "screenshot" system property, defaulting to
        // target/screenshot.png relative to the working directory; missing parent directories are
        // created.
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their labels print too, depth-first
        // in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
