/*
 * Reads the two calls from CallManager's shared list, taking the first as the current call and the
 * last as the waiting one. It redraws both peers and the current call's video on view creation, on
 * resume and on each call-status or video-switch event. The three buttons end or hold the current
 * call and answer the waiting one after moving it to the list's head, or decline the waiting call.
 * After either action the hosting CallContainerActivity picks the screen for the new state.
 * Nothing is drawn while the list holds fewer than two calls.
 */
package com.jaltalin.linkus.business.call;

import android.view.View;

import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedList;

import app.call.CallManager;
import app.call.VideoCallManager;
import app.call2.CallMode;
import cloud.aioc.defaultdialer.R;
import event.CallStatusEvent;
import event.SwitchVideoEvent;
import events.ScaleChangedEvent;

/**
 * A second call rings during a call (call waiting): the new caller large, the current call small
 * (with its video behind while it is a video call), and the choices: end the current call and
 * answer, hold it and answer, or decline the new call.
 */
public class CallWaitingFragment extends BaseFragment {

    private InCallContractItem waitingContact;
    private InCallContractItem currentContact;
    private VideoView videoView;
    /**
     * Whether the video view is currently visible, so showVideo binds the surface only when this
     * flips, not on every refresh.
     */
    private boolean videoShown;

    public CallWaitingFragment() {
        super(R.layout.fragment_call_waiting);
    }

    @Override
    public void findView(View view) {
        waitingContact = view.findViewById(R.id.incall_center_contact);
        currentContact = view.findViewById(R.id.incall_hold_contact);
        videoView = view.findViewById(R.id.videoView);
        view.findViewById(R.id.ll_waiting_end_answer).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.ll_waiting_hold_answer).setOnClickListener(v -> answer(false));
        view.findViewById(R.id.ll_waiting_decline).setOnClickListener(v -> decline());
        view.findViewById(R.id.iv_zoom_out).setOnClickListener(v -> ((CallContainerActivity) activity).showFloatWindow());
        // Starts hidden to match videoShown being false, so the first refresh that finds a video
        // call shows the view and binds its surface.
        videoShown = false;
        videoView.setVisibility(View.GONE);
        // Registered before the first refresh so the sticky video events arrive at once;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarShow(false);
        refresh();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Both chronometers are stopped so they no longer tick once the view is gone.
        waitingContact.stopTime();
        currentContact.stopTime();
        super.onDestroyView();
    }

    /** The waiting call was added last. */
    private InCallModel waitingCall() {
        LinkedList<InCallModel> calls = CallManager.getInstance().getCalls();
        // With one call or none both helpers give null; with three calls [A, B, C] the waiting
        // call is C and the current call is A.
        return calls.size() < 2 ? null : calls.getLast();
    }

    private InCallModel currentCall() {
        LinkedList<InCallModel> calls = CallManager.getInstance().getCalls();
        return calls.size() < 2 ? null : calls.getFirst();
    }

    private void refresh() {
        InCallModel waiting = waitingCall();
        InCallModel current = currentCall();
        // Only waiting is checked, because both helpers return null together, so current is
        // non-null whenever this guard passes.
        if (!isAdded() || waitingContact == null || waiting == null) {
            return;
        }
        waitingContact.showCall(waiting);
        currentContact.showCall(current);
        showVideo(current);
    }

    /** The current call's remote picture while it is a video call. */
    private void showVideo(InCallModel current) {
        // Video means a status past VideoRing's ordinal on a call that is not held, so a held
        // video call hides the picture.
        boolean video = current.getVideoStatus() > CallMode.VideoRing.ordinal() && !current.isHold();
        if (video == videoShown) {
            return;
        }
        videoShown = video;
        videoView.setVisibility(video ? View.VISIBLE : View.GONE);
        if (!video) {
            return;
        }
        videoView.whenSurfaceReady((textureView, surface) -> CallContainerActivity.showRemoteVideo(current, textureView, surface));
    }

    /**
     * Answers the waiting call after ending (endCurrent) or holding the current one. The answered
     * call goes first, as the current call.
     */
    private void answer(boolean endCurrent) {
        InCallModel waiting = waitingCall();
        InCallModel current = currentCall();
        // A waiting call already accepted is skipped, so a second tap does not answer it again.
        if (waiting == null || waiting.isAccept()) {
            return;
        }
        CallManager manager = CallManager.getInstance();
        if (endCurrent) {
            manager.hangUpCall(current.getCallId(), activity);
        } else if (!current.isHold()) {
            manager.holdCall(current);
        }
        LinkedList<InCallModel> calls = manager.getCalls();
        // Moving the waiting call to the head makes it the first call in the shared list, which
        // currentCall and the in-call screen read as the current call.
        calls.remove(waiting);
        calls.addFirst(waiting);
        manager.answerCallWithPermission(waiting.getCallId(), waiting.getVideoStatus());
        ((CallContainerActivity) activity).showCallScreen();
    }

    /** Declines the waiting call (its linked id marked rejected); the current call goes on. */
    private void decline() {
        InCallModel waiting = waitingCall();
        if (waiting == null) {
            return;
        }
        // Uses the same decline path as the ring screen, which marks the linked id before hanging
        // up.
        CallContainerActivity.declineCall(waiting, activity);
        ((CallContainerActivity) activity).showCallScreen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStatusEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVideoEvent(SwitchVideoEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVideoSizeEvent(ScaleChangedEvent event) {
        InCallModel current = currentCall();
        if (videoShown && current != null) {
            // The new scale is stored on the call first, because initScaleXY reads it from the
            // call when sizing the texture view.
            current.setScaleXY(event.getScaleXY());
            VideoCallManager.getInstance().initScaleXY(current, videoView.getTextureView());
        }
    }
}
