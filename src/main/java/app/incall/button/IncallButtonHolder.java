/*
 * Binds one in-call control button from a CallButtonState and forwards taps on it. handleData
 * first colours the label by the enabled flag and picks a pressed or normal circle background. A
 * switch on the action code then sets the label and icon, and some cases override that background.
 * The stored state is what the click listener from setViews reads, so a tap reports the action of
 * the latest bound state. Taps go through a NoDoubleClickListener given 500 ms and are ignored
 * until a state has been bound.
 */
package app.incall.button;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;

import app.call.CallManager;
import app.call.LoginManager;

import app.brand.CallToneManager;

import kale.adapter.item.AdapterItem;

public class IncallButtonHolder implements AdapterItem<CallButtonState> {

    private View rootView;
    private ImageView lockIcon;
    private ImageView callIcon;
    private TextView labelView;
    private CallButtonState state;
    /**
     * Receives the action code of a tapped button; when null, taps do nothing.
     */
    private final IncallButtonGrid.OnButtonClickListener listener;
    private int enabledColor;
    private int disabledColor;


    public IncallButtonHolder(IncallButtonGrid.OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindViews(@androidx.annotation.NonNull View rootView) {
        this.rootView = rootView;
        lockIcon = rootView.findViewById(R.id.iv_lock);
        callIcon = rootView.findViewById(R.id.incall_btn_icon_iv);
        labelView = rootView.findViewById(R.id.incall_btn_content_tv);
        // Both label colours are resolved once per view here, so handleData only swaps between
        // them.
        disabledColor = labelView.getResources().getColor(R.color.color_text_disable);
        enabledColor = labelView.getResources().getColor(R.color.color_text_normal);
    }

    @Override
    public void handleData(CallButtonState buttonState, int position) {
        // Kept for the click listener; each rebind replaces it.
        this.state = buttonState;
        if (buttonState.isEnabled()) {
            labelView.setTextColor(enabledColor);
        } else {
            labelView.setTextColor(disabledColor);
        }
        if (buttonState.isPressed()) {
            callIcon.setBackgroundResource(R.drawable.shape_circle_dial_pressed);
        } else {
            callIcon.setBackgroundResource(R.drawable.shape_circle_dial_normal);
        }
        // Codes 0 to 13 each have a case; any other code keeps the label and icon the view already
        // had.
        switch (buttonState.getAction()) {
            // Hold and mute show the pressed icon whenever pressed, whatever the enabled flag;
            // otherwise the icon follows the enabled flag.
            case 0:
                labelView.setText(R.string.call_hold);
                if (buttonState.isPressed()) {
                    callIcon.setImageResource(R.mipmap.icon_hold_pressed);
                } else {
                    callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_hold : R.mipmap.icon_hold_disable);
                }
                break;
            case 1:
                labelView.setText(R.string.conference_mute);
                if (buttonState.isPressed()) {
                    callIcon.setImageResource(R.mipmap.icon_mute_pressed);
                } else {
                    callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_mute : R.mipmap.icon_mute_disable);
                }
                break;
            // With audio route options, the label and icon follow the active route in the order
            // Bluetooth, speaker, wired headset, earpiece, and the background is always the
            // pressed one. Without those options it is a speaker toggle whose background follows
            // the speaker route rather than the pressed flag.
            case 2:
                if (CallToneManager.getInstance().hasAudioRouteOptions()) {
                    if (CallManager.getInstance().isBluetoothRoute()) {
                        labelView.setText(R.string.call_bluetooth);
                        callIcon.setImageResource(R.mipmap.icon_bluetooth);
                    } else {
                        if (CallManager.getInstance().isSpeakerRoute()) {
                            labelView.setText(R.string.call_audio_speaker);
                            callIcon.setImageResource(R.mipmap.icon_speaker_pressed);
                        } else if (CallManager.getInstance().isWiredHeadsetRoute()) {
                            labelView.setText(R.string.call_handset);
                            callIcon.setImageResource(R.mipmap.icon_headset);
                        } else {
                            labelView.setText(R.string.call_earpiece);
                            callIcon.setImageResource(R.mipmap.icon_earpiece);
                        }
                    }
                    callIcon.setBackgroundResource(R.drawable.shape_circle_dial_pressed);
                } else {
                    labelView.setText(R.string.call_audio_speaker);
                    if (CallManager.getInstance().isSpeakerRoute()) {
                        callIcon.setImageResource(R.mipmap.icon_speaker_pressed);
                        callIcon.setBackgroundResource(R.drawable.shape_circle_dial_pressed);
                    } else {
                        callIcon.setImageResource(R.mipmap.icon_speaker);
                        callIcon.setBackgroundResource(R.drawable.shape_circle_dial_normal);
                    }
                }
                break;
            // End call is always red with the same icon, enabled or not.
            case 3:
                labelView.setText(R.string.call_endcall);
                callIcon.setImageResource(R.mipmap.icon_end_call);
                callIcon.setBackgroundResource(R.drawable.shape_circle_dial_red);
                break;
            // Add call, dialpad, blind transfer and flip only swap the icon by the enabled flag.
            case 4:
                labelView.setText(R.string.call_add);
                callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_add : R.mipmap.icon_add_disable);
                break;
            case 5:
                labelView.setText(R.string.cdr_video);
                if (buttonState.isPressed()) {
                    // The check below also decides this. It leaves the lock shown only when the
                    // button is disabled and isVideoStatusEnabled returns false.
                    lockIcon.setVisibility(View.GONE);
                    callIcon.setImageResource(R.mipmap.icon_camera_pressed);
                } else {
                    callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_camera : R.mipmap.icon_camera_disable);
                }
                if (buttonState.isEnabled() || LoginManager.getInstance().isVideoStatusEnabled()) {
                    lockIcon.setVisibility(View.GONE);
                } else {
                    lockIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                labelView.setText(R.string.public_dialpad);
                callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_dial_pad : R.mipmap.icon_dial_pad_disable);
                break;
            case 7:
                labelView.setText(R.string.record_record);
                // Recording has enabled and disabled variants for both the pressed and unpressed
                // icons.
                if (buttonState.isPressed()) {
                    callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_record_pressed : R.mipmap.icon_record_pressed_disable);
                } else {
                    callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_record : R.mipmap.icon_record_disable);
                }
                break;
            // Blind transfer is code 9 and attended transfer is 8; code 11 repeats attended
            // transfer on a green background.
            case 9:
                labelView.setText(R.string.call_tansfer_blind);
                callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_blind : R.mipmap.icon_blind_disable);
                break;
            case 8:
                labelView.setText(R.string.call_tansfer_attended);
                callIcon.setImageResource(
                        buttonState.isEnabled() ? R.mipmap.icon_attend : R.mipmap.icon_attend_disable);
                break;
            case 11:
                labelView.setText(R.string.call_tansfer_attended);
                callIcon.setBackgroundResource(R.drawable.shape_circle_dial_green);
                callIcon.setImageResource(
                        buttonState.isEnabled() ? R.mipmap.icon_attend : R.mipmap.icon_attend_disable);
                break;
            // Codes 12 and 13 share the red cancel button.
            case 12:
            case 13:
                labelView.setText(R.string.call_cancel);
                callIcon.setBackgroundResource(R.drawable.shape_circle_dial_red);
                callIcon.setImageResource(R.mipmap.icon_cancel);
                break;
            case 10:
                labelView.setText(R.string.call_flip);
                callIcon.setImageResource(buttonState.isEnabled() ? R.mipmap.icon_flip : R.mipmap.icon_flip_disable);
                break;
        }
        // A disabled view doesn't fire its click listener, so disabled buttons ignore taps.
        rootView.setEnabled(buttonState.isEnabled());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_incall_btn;
    }

    @Override
    public void setViews() {
        // The null checks cover a tap that comes before any state is bound, or a holder built
        // without a listener.
        rootView.setOnClickListener(new NoDoubleClickListener(500L) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (listener != null && state != null) {
                    listener.onButtonClick(state.getAction());
                }

            }
        });
    }
}
