package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jaltalin.linkus.business.login.LoginActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloud.aioc.defaultdialer.R;

/**
 * What a person does in the tries: type into the login screen and wait for the app. Each try runs
 * in a JVM of its own (surefire's reuseForks=false), as App starts once per process.
 */
public final class Tries {

    private Tries() {
    }

    public static LoginActivity logIn(String user, String password, String sn) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        ((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
        EditText passwordInput = activity.findViewById(R.id.et_login_password);
        passwordInput.requestFocus();
        passwordInput.setText(password);
        ((EditText) activity.findViewById(R.id.et_login_sn)).setText(sn);
        activity.findViewById(R.id.btn_login).performClick();
        settle();
        return activity;
    }

    /** Runs the main looper, with its clock, while the SDK's and the app's workers answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Settles until done holds (at most ten times): for an answer that comes over the loopback's HTTP. */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The screen the activity started last, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
