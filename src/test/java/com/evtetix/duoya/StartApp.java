/*
 * Walks through the app's screens in Robolectric. It starts the launcher activity, saves a picture
 * of it and waits for it to finish or to start another activity, then builds the started activity
 * from its intent and repeats. The loop ends when a screen starts nothing within the wait, and
 * each picture is numbered by its place in the walk.
 */
package com.evtetix.duoya;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evtetix.duoya.user.view.LoginWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): does the host's part. It starts the backend replacement, starts
 * the launcher activity, follows each screen the app moves on to and saves a picture of it under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("backend replacement at " + TestEnv.SERVER.url());
        Activity activity = Robolectric.buildActivity(LoginWelcomeActivity.class).setup().get();
        for (int n = 1; activity != null; n++) {
            save(activity, n);
            final Activity current = activity;
            // waitFor gives up after ten seconds and its result is ignored; either way, the next
            // line decides whether the walk goes on.
            TestEnv.waitFor(() -> current.isFinishing()
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent off Robolectric's queue, unlike the peek
            // above, so each start is followed only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The activity is built from the intent itself, so the new screen sees its extras.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Fixed 480x800 pixel canvas; the view tree is measured and laid out to exactly that size
        // before it is drawn.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // For example, the first screen is saved as 1-LoginWelcomeActivity.png.
        File file = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
