/*
 * Minimizes an answered call and checks that the call goes on in the float window: the screen
 * finishes, the window shows a running timer and 1002 is still talking. A tap on the window hides
 * it and starts the call screen again, which is built and must show the peer's name.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import app.floatcore.FloatWindow;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class FloatWindowReturnsToTheCallTest {

    /** Minimizing the call screen leaves the call in the float window; a tap on it opens the call again. */
    @Test
    public void theMinimizedCallGoesOnInTheFloatWindowUntilItIsTapped() throws Exception {
        Activity inCall = Screens.answeredCall();
        // Settings.canDrawOverlays reports true from here on, so the float window can be shown.
        ShadowSettings.setCanDrawOverlays(true);

        Screens.tap(inCall.getWindow().getDecorView(), "Minimize");
        Tries.settle();
        assertTrue(inCall.isFinishing());
        View window = FloatWindow.getView("FLOAT_WINDOW");
        assertTrue(window.isShown());
        // A timer text starting with 00:0 means a time under ten seconds is shown.
        assertTrue(((TextView) window.findViewById(R.id.tv_call_time)).getText().toString().startsWith("00:0"));
        // Minimizing does not end the call on 1002's side.
        assertEquals("talking", Pbx.get().phone("1002").state());

        window.performClick();
        Tries.settle();
        assertFalse(FloatWindowHelper.getInstance().isFloatWindowShowing());
        // The call screen is started from the application, not from an activity, so its intent is
        // read from the application's shadow.
        Activity back = Robolectric.buildActivity(CallContainerActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        Tries.settle();
        assertTrue(Screens.shows(back, "Bob Brown"));
    }
}
