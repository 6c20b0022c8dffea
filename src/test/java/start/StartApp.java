/*
 * Walks the app from its launcher activity through at most five screens, each built and set up by
 * Robolectric and given time to settle before its texts are printed and its view tree is drawn to
 * a PNG. Each next screen is the intent the current activity started, so the walk stops early when
 * a screen starts nothing.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: App boots in Robolectric with the stand-ins, then the manifest's
 * launcher activity opens; each screen it reaches is saved as target/screens/NN-Name.png and its
 * visible texts are printed. Run alone (README), as App starts once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A null launch, from a package without a launcher activity or a screen that started
        // nothing, ends the loop before the five-screen cap.
        for (int n = 1; launch != null && n <= 5; n++) {
            // The intent's component class name picks the activity class; asSubclass throws
            // ClassCastException when that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            settle();
            show(n, activity);
            // getNextStartedActivity takes the oldest pending started intent, so a screen that
            // starts several is followed only to its first.
            launch = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper with a 50 ms real sleep between them, about one
        // second, let worker threads post results that a later idle then runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + n + " " + name + ": " + texts);
        // Measuring and laying out at exactly 1080 by 1920 gives the same-sized bitmap a full
        // frame to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the number, so screen 3 showing LoginActivity is saved as
        // 03-LoginActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", n, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with all its children, so only texts whose
        // whole ancestor chain is visible are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
