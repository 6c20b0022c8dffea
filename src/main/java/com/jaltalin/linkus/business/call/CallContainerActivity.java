package com.jaltalin.linkus.business.call;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaltalin.linkus.business.call.ring.RingFragment;
import com.jaltalin.linkus.business.conference.ConferenceInCallFragment;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.call.CallManager;
import app.call.FloatWindowHelper;
import app.call.LinkedIdManager;
import app.call.VideoCallManager;
import app.call2.CallState;
import app.callnumber.CallNumberHelper;
import app.floatcore.FloatWindow;
import cloud.aioc.defaultdialer.R;
import event.CallStatusEvent;
import event.HomeKeyEvent;
import log.Logger;

/**
 * The in-call screen. CallManager opens it for every call: for an outgoing call with the call's
 * model in the "data" extra (call id -1, not placed yet), which this screen places; for incoming
 * calls and to return to the calls without extra. It shows the screen of the calls' state in
 * call_container, as the back stack entry TAG_CALL_SCREEN: RingFragment while a lone incoming call
 * rings, CallWaitingFragment while a second call rings, InCallFragment otherwise. Screens opened
 * from the call (dial pad, transfer, contacts) go on the back stack above it; CallManager pops
 * them back to it. It closes when the last call ends (CallManager.finishCallActivity).
 */
public class CallContainerActivity extends BaseActivity {

    /** The extra with the InCallModel of an outgoing call to place. */
    public static final String EXTRA_DATA = "data";

    /** The back stack entry of the call state's screen. */
    public static final String TAG_CALL_SCREEN = "tag_fragment_call";

    /** The class of the call screen last put in; null until then (also after a recreation). */
    private Class<? extends Fragment> shownScreen;
    /** The state the activity was recreated from; null on its first start. */
    private Bundle savedState;

    private final CallStatusSubscriber callStatusSubscriber = new CallStatusSubscriber(this);

    public CallContainerActivity() {
        super(R.layout.activity_call_container);
    }

    @Override
    public void beforeSetView() {
        // A call rings and shows over the lock screen and keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void findView() {
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(callStatusSubscriber);

        InCallModel outgoing = IntentUtils.getSerializableExtra(getIntent(), EXTRA_DATA, InCallModel.class);
        // Only the first start places the call; a screen recreated later finds it in the list.
        if (outgoing != null && savedState == null) {
            placeCall(outgoing);
        }
        showCallScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds the outgoing call to the calls and asks the SDK for it: a device switch (unique id)
     * takes the call over from another device, any other call dials the number, whose route prefix
     * the callers have already put in front. The name the callers gave is replaced with the
     * contact's.
     */
    private void placeCall(InCallModel call) {
        if (call.getCallId() > -1 || CallManager.getInstance().getCalls().contains(call)) {
            return;
        }
        int isVideo = call.getVideoStatus() > 0 ? 1 : 0;
        Object contact = CallNumberHelper.getInstance().getContactInfo(call.getCallNumber(), true);
        call.setCallName(CallNumberHelper.getInstance().getNameOf(contact));
        call.setObject(contact);
        call.setCallState(0);
        CallManager.getInstance().getCalls().add(call);
        int callId;
        // The special-call payload (e.g. the outbound caller number picked for the call) goes to the SDK.
        String specialCall = call.getSpecialcall() == null ? "" : call.getSpecialcall();
        if (!TextUtils.isEmpty(call.getUnique())) {
            callId = CallManager.getInstance().makeCallSwitch(this, call.getCallNumber(), call.getUnique(), isVideo, specialCall);
        } else {
            // The trunk name only goes to the log; the model gives no reader for it.
            callId = CallManager.getInstance().makeCall(this, call.getCallNumber(), "", "", isVideo, specialCall);
        }
        Logger.info("CallContainerActivity placeCall callId=%d", callId);
        if (callId < 0) {
            ToastUtils.showError(R.string.call_failed);
            CallManager.getInstance().hangUpCall(-1, this);
            return;
        }
        call.setCallId(callId);
        call.setCallState(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCallScreen();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(callStatusSubscriber);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Back leaves the screens opened from the call, never the call's own screen. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        }
    }

    /**
     * The app went to the background during the calls: with the overlay permission the calls go
     * on in the float window, which replaces this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerHomeKey(HomeKeyEvent event) {
        if (CallManager.getInstance().hasCalls() && FloatWindowHelper.getInstance().canDrawOverlays()
                && !isFinishing()) {
            showFloatWindow();
        }
    }

    /**
     * The calls go on in the float window, which replaces this screen; without the overlay
     * permission the user is asked for it first.
     */
    public void showFloatWindow() {
        FloatWindowHelper helper = FloatWindowHelper.getInstance();
        if (!helper.canDrawOverlays()) {
            helper.requestFloatPermission(this);
            return;
        }
        Logger.info("CallContainerActivity to float window");
        helper.setFloatWindowShowing(true);
        helper.createFloatWindow(getApplicationContext());
        // A window kept from an earlier call was only hidden when the call screen opened.
        FloatWindow.show("FLOAT_WINDOW");
        finish();
    }

    /**
     * Shows the screen of the calls' state, unless it is shown already (it follows the calls
     * itself). Another state's screen replaces it and every screen opened above it. With no call
     * left the activity closes.
     */
    public void showCallScreen() {
        if (!CallManager.getInstance().hasCalls()) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Class<? extends Fragment> wanted = screenOf(CallManager.getInstance().getCurrentCallType());
        // A call of a conference room shows the conference's members instead.
        if (wanted == InCallFragment.class && !TextUtils.isEmpty(CallManager.getInstance().getCalls().getFirst().getConfId())) {
            wanted = ConferenceInCallFragment.class;
        }
        Fragment current = manager.findFragmentByTag(TAG_CALL_SCREEN);
        // A screen just committed may not be in yet: the class last committed counts.
        Class<?> shown = shownScreen != null ? shownScreen : current != null ? current.getClass() : null;
        if (shown == wanted || manager.isStateSaved() || isFinishing()) {
            return;
        }
        Fragment screen = wanted == RingFragment.class ? new RingFragment()
                : wanted == CallWaitingFragment.class ? new CallWaitingFragment()
                : wanted == ConferenceInCallFragment.class ? new ConferenceInCallFragment() : new InCallFragment();
        shownScreen = wanted;
        manager.popBackStack(TAG_CALL_SCREEN, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.call_container, screen, TAG_CALL_SCREEN)
                .addToBackStack(TAG_CALL_SCREEN)
                .commit();
    }

    private static Class<? extends Fragment> screenOf(CallState state) {
        switch (state) {
            case Ring:
                return RingFragment.class;
            case CallWaitingRing:
                return CallWaitingFragment.class;
            default:
                return InCallFragment.class;
        }
    }

    /** Draws the call's remote video on the texture view's surface, scaled and mirrored. */
    public static void showRemoteVideo(InCallModel call, TextureView textureView, SurfaceTexture surface) {
        VideoCallManager.getInstance().showVideo(new Surface(surface), call);
        VideoCallManager.getInstance().initScaleXY(call, textureView);
        VideoCallManager.getInstance().updateMirror(textureView, true);
    }

    /** Declines a ringing call; its linked id is marked rejected (state 2), so its log entry stays. */
    public static void declineCall(InCallModel call, Context context) {
        if (!TextUtils.isEmpty(call.getLinkedId())) {
            LinkedIdManager.getInstance().updateState(call.getLinkedId(), call.getStartTimestamp(), 2);
        }
        CallManager.getInstance().hangUpCall(call.getCallId(), context);
    }

    /**
     * Takes the call state changes for the screen. A separate (public) object, because the
     * subscriber index names only handlerHomeKey for this activity.
     */
    public static final class CallStatusSubscriber {
        private final CallContainerActivity activity;

        CallStatusSubscriber(CallContainerActivity activity) {
            this.activity = activity;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleCallStatus(CallStatusEvent event) {
            activity.showCallScreen();
        }
    }
}
