package com.jaltalin.linkus.business.call;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedList;

import app.call.CallManager;
import app.call.FloatWindowHelper;
import app.call.LinkedIdManager;
import app.callnumber.CallNumberHelper;
import app.floatcore.FloatWindow;
import cloud.aioc.defaultdialer.R;
import event.CallStatusEvent;
import event.HomeKeyEvent;
import log.Logger;

/**
 * The in-call screen. CallManager opens it for every call: for an outgoing call with the call's
 * model in the "data" extra (call id -1, not placed yet), which this screen places; for incoming
 * calls and to return to the calls without extra. It shows the first call: its name and number,
 * its state (connecting, calling, ringing, incoming, or the talking time), and offers hang-up, and
 * answer while an incoming call rings. Screens opened from the call (transfer, contacts) go into
 * call_container above it. It closes when the last call ends (CallManager.finishCallActivity).
 */
public class CallContainerActivity extends BaseActivity {

    /** The extra with the InCallModel of an outgoing call to place. */
    public static final String EXTRA_DATA = "data";

    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView numberView;
    private Chronometer stateView;
    private View answerButton;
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
        avatarView = findViewById(R.id.civ_incall_avatar);
        nameView = findViewById(R.id.tv_call_name);
        numberView = findViewById(R.id.tv_call_number);
        stateView = findViewById(R.id.tv_call_time);
        answerButton = findViewById(R.id.btn_call_answer);
        answerButton.setOnClickListener(this::onAnswerClick);
        findViewById(R.id.btn_call_hangup).setOnClickListener(this::onHangUpClick);

        EventBus.getDefault().register(this);
        EventBus.getDefault().register(callStatusSubscriber);

        InCallModel outgoing = IntentUtils.getSerializableExtra(getIntent(), EXTRA_DATA, InCallModel.class);
        // Only the first start places the call; a screen recreated later finds it in the list.
        if (outgoing != null && savedState == null) {
            placeCall(outgoing);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds the outgoing call to the calls and asks the SDK for it: a device switch (unique id)
     * takes the call over from another device, any other call dials the number with its route.
     * CallManager hands the route over in the model's call name; the name is then replaced with
     * the contact's.
     */
    private void placeCall(InCallModel call) {
        if (call.getCallId() > -1 || CallManager.getInstance().getCalls().contains(call)) {
            return;
        }
        String route = call.getCallName();
        int isVideo = call.getVideoStatus() > 0 ? 1 : 0;
        Object contact = CallNumberHelper.getInstance().getContactInfo(call.getCallNumber(), true);
        call.setCallName(CallNumberHelper.getInstance().getNameOf(contact));
        call.setObject(contact);
        call.setCallState(0);
        CallManager.getInstance().getCalls().add(call);
        int callId;
        if (!TextUtils.isEmpty(call.getUnique())) {
            callId = CallManager.getInstance().makeCallSwitch(this, call.getCallNumber(), call.getUnique(), isVideo, "");
        } else {
            // The trunk name only goes to the log; the model gives no reader for it, nor for the
            // special-call payload.
            callId = CallManager.getInstance().makeCall(this, call.getCallNumber(), "", route, isVideo, "");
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
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(callStatusSubscriber);
        EventBus.getDefault().unregister(this);
        stateView.stop();
        super.onDestroy();
    }

    /**
     * The app went to the background during the calls: with the overlay permission the calls go
     * on in the float window, which replaces this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerHomeKey(HomeKeyEvent event) {
        FloatWindowHelper helper = FloatWindowHelper.getInstance();
        if (CallManager.getInstance().hasCalls() && helper.canDrawOverlays() && !isFinishing()) {
            Logger.info("CallContainerActivity to float window");
            helper.setFloatWindowShowing(true);
            helper.createFloatWindow(getApplicationContext());
            // A window kept from an earlier call was only hidden when the call screen opened.
            FloatWindow.show("FLOAT_WINDOW");
            finish();
        }
    }

    private InCallModel firstCall() {
        LinkedList<InCallModel> calls = CallManager.getInstance().getCalls();
        return calls.isEmpty() ? null : calls.getFirst();
    }

    private boolean isRinging(InCallModel call) {
        return !call.isCallOut() && !call.isAccept() && call.getCallState() == 3;
    }

    private void refresh() {
        InCallModel call = firstCall();
        if (call == null) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        String number = TextUtils.isEmpty(call.getConfId()) ? call.getCallNumber() : call.getConfAdmin();
        String name = TextUtils.isEmpty(call.getCallName()) ? number : call.getCallName();
        nameView.setText(name);
        numberView.setText(number);
        numberView.setVisibility(TextUtils.equals(name, number) ? View.GONE : View.VISIBLE);
        if (CallManager.getInstance().isMultiParty()) {
            avatarView.setImageResource(R.drawable.multi_party_call_avatar);
        } else {
            avatarView.loadAvatar(this, CallNumberHelper.getInstance().getPhotoUrl2(call.getObject()));
        }
        answerButton.setVisibility(isRinging(call) ? View.VISIBLE : View.GONE);
        showState(call);
    }

    /**
     * No network wins over any state; state 5 runs the talking time (from the hold start while
     * held, shown red as "hold").
     */
    private void showState(InCallModel call) {
        stateView.stop();
        stateView.setOnChronometerTickListener(null);
        stateView.setFormat("%s");
        stateView.setTextColor(getResources().getColor(R.color.color_text_normal));
        if (!NetworkUtils2.isNetworkConnected(this)) {
            stateView.setText(R.string.sip_nonetwork);
            return;
        }
        switch (call.getCallState()) {
            case 0:
                stateView.setText(R.string.call_connect_server);
                break;
            case 1:
                stateView.setText(call.isCallOut() && !NetworkUtils.isRegistered()
                        ? R.string.call_registering : R.string.call_calling);
                break;
            case 3:
                stateView.setText(call.isCallOut() ? R.string.call_ringing : R.string.call_incoming);
                break;
            case 5:
                boolean held = call.isHold() || CallManager.getInstance().isConferenceHold();
                long start = call.isHold() ? call.getHoldStartTime()
                        : held ? CallManager.getInstance().getConferenceHoldTime() : call.getStartTime();
                stateView.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - start));
                if (held) {
                    stateView.setTextColor(getResources().getColor(R.color.red_5));
                    stateView.setFormat(getString(R.string.call_hold) + " %s");
                }
                stateView.start();
                break;
            default:
                break;
        }
    }

    private void onAnswerClick(View view) {
        InCallModel call = firstCall();
        if (call == null || call.isAccept()) {
            return;
        }
        // Answered as a voice call: this screen shows no video.
        if (call.getCallId() > -1) {
            CallManager.getInstance().answerCallWithPermission(call.getCallId(), 0);
        } else {
            // A pushed call whose invite has not come yet: answered when it comes.
            CallManager.getInstance().answerFirstCall();
        }
    }

    /**
     * Ends the first call (all of a multi-party call). Declining a ringing call marks its linked
     * id as rejected (state 2), so its call log entry is kept.
     */
    private void onHangUpClick(View view) {
        InCallModel call = firstCall();
        if (call == null) {
            finish();
            return;
        }
        if (CallManager.getInstance().isMultiParty()) {
            CallManager.getInstance().hangUpConference(this);
            return;
        }
        if (isRinging(call) && !TextUtils.isEmpty(call.getLinkedId())) {
            LinkedIdManager.getInstance().updateState(call.getLinkedId(), call.getStartTimestamp(), 2);
        }
        CallManager.getInstance().hangUpCall(call.getCallId(), this);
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
            activity.refresh();
        }
    }
}
