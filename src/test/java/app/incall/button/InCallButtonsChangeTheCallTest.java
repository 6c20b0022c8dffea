/*
 * Drives one answered call from 1001 to 1002 through each in-call button, checking both the call's
 * effect and the button's pressed icon. The test logs in, dials 1002 on the dial pad, opens the
 * call screen from the started intent and has the stub phone answer. Mute, Hold twice, Speaker,
 * the audio route, Keypad and Record are then pressed in turn. Each press is followed by
 * Tries.settle so the change reaches the PBX stub and the views. The two helpers find a button by
 * its label and read which drawable resource its icon was made from.
 */
package app.incall.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.model.InCallModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;
import stub.pbx.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class InCallButtonsChangeTheCallTest {

    @Test
    public void muteHoldSpeakerRouteKeypadAndRecordChangeTheCall() throws Exception {
        // Phone-state, microphone and Bluetooth-connect permissions are granted up front so no
        // permission request interrupts the call.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // The main screen is built from the intent the login screen started, as the login flow
        // would open it.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup().get();
        Tries.settle();
        // Types 1002 one key at a time on the dial pad.
        for (String key : new String[]{"1", "0", "0", "2"}) {
            Screens.tap(main.findViewById(R.id.dial_pad_layout), key);
        }
        main.findViewById(R.id.tab_dial_call_iv).performClick();
        Tries.settle();
        // The call screen is built from the intent that the dial button started.
        Activity inCall = Robolectric.buildActivity(CallContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Phone bob = Pbx.get().phone("1002");
        bob.answer();
        Tries.settle();
        View screen = inCall.getWindow().getDecorView();
        // The model of the first call, whose flags are checked after the buttons.
        InCallModel call = CallManager.getInstance().getFirstCall();

        button(screen, "Mute").performClick();
        Tries.settle();
        assertTrue(call.isMute());
        assertEquals(R.mipmap.icon_mute_pressed, icon(button(screen, "Mute")));

        // Hold is pressed twice: the first press puts the far phone on hold, and the second
        // resumes talking.
        button(screen, "Hold").performClick();
        Tries.settle();
        assertEquals("held", bob.state());
        assertEquals(R.mipmap.icon_hold_pressed, icon(button(screen, "Hold")));
        button(screen, "Hold").performClick();
        Tries.settle();
        assertEquals("talking", bob.state());

        button(screen, "Speaker").performClick();
        Tries.settle();
        assertTrue(((AudioManager) inCall.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals(R.mipmap.icon_speaker_pressed, icon(button(screen, "Speaker")));
        // With a Bluetooth headset connected, the next Speaker press offers audio routes, and
        // Earpiece is picked from them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_CONNECTED);
        button(screen, "Speaker").performClick();
        Tries.settle();
        // The route choice is searched from the root view, since it may sit outside the call
        // screen's own content.
        Screens.tap(inCall.getWindow().getDecorView().getRootView(), "Earpiece");
        Tries.settle();
        assertTrue(!((AudioManager) inCall.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertTrue(Screens.shows(inCall, "Earpiece"));

        // The keypad is opened, 5 is pressed and must reach the far phone as a DTMF digit, and
        // back closes the keypad before Record is looked up.
        button(screen, "Keypad").performClick();
        Tries.settle();
        Screens.tap(inCall.findViewById(R.id.dial_pad_layout), "5");
        Tries.settle();
        assertTrue(bob.events().contains("dtmf 5"));
        inCall.findViewById(R.id.back_layout).performClick();
        Tries.settle();

        button(screen, "Record").performClick();
        Tries.settle();
        // Recording is checked on the PBX's call as well as on the app's call model.
        assertTrue(Pbx.get().calls().get(0).isRecording());
        assertTrue(call.isRecord());
        assertEquals(R.mipmap.icon_record_pressed, icon(button(screen, "Record")));
    }

    /** The in-call button labelled label. */
    private static View button(View screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The label alone may match other text, so only a label whose parent also holds the
            // button icon is taken, and that parent is returned as the button.
            if (((View) view.getParent()).findViewById(R.id.incall_btn_icon_iv) != null) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Returns the resource ID the icon's drawable was created from, which tells the pressed and
     * plain icons apart.
     */
    private static int icon(View button) {
        ImageView icon = button.findViewById(R.id.incall_btn_icon_iv);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
