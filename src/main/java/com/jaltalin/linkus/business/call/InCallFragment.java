/*
 * Builds the in-call screen from CallManager's shared call list and current CallState on every
 * refresh. Each refresh decides which peer goes large, which call goes in the hold row or the swap
 * bar, and sets the recording timer, the network icon, the video frames and the button set. Taps
 * come through onButtonClick, which acts on the active call via CallManager or AppSdk3 and
 * redraws, or opens another screen in call_container. Before opening the add-party or
 * attended-transfer screen it holds the active call and remembers it in heldForScreen.
 * resumeHeldCall takes that call off hold when the view is built again or an AgentEvent reports
 * the screen closed with one call left. Nearly every EventBus handler ends in refresh.
 */
package com.jaltalin.linkus.business.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.jaltalin.linkus.business.call.selectNumber.InCallTransferFragment;
import com.jaltalin.linkus.business.call.selectNumber.MultipartyCallFragment;
import com.jaltalin.linkus.business.call.selectNumber.MultipartyCallManagerFragment;
import com.jaltalin.linkus.business.setting.quality.CallQualityPopupView;
import com.jaltalin.linkus.databinding.FragmentIncallBinding;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.widget.popup.call.switch_flip.SwitchAndFlipPopupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.brand.CallToneManager;
import app.call.CallManager;
import app.call.LoginManager;
import app.call.VideoCallManager;
import app.call2.CallMode;
import app.call2.CallScene;
import app.call2.CallState;
import app.callnumber.CallNumberHelper;
import app.incall.button.CallButtonState;
import app.incall.button.IncallButtonGrid;
import cloud.aioc.defaultdialer.R;
import event.AgentEvent;
import event.CallDeviceEvent;
import event.CallStatusEvent;
import event.NetWorkLevelEvent;
import event.SwitchVideoEvent;
import events.AudioRouteEvent;
import events.CallWaitingEvent;
import events.ConferenceMutePopEvent;
import events.RecordEvent;
import events.ScaleChangedEvent;
import events.SwitchFlipEvent;
import log.Logger;
import popup.Popup;

/**
 * The call screen while calls are placed or talking (every call state but a lone incoming call and
 * a ringing waiting call): the current call's peer, a held or second call (tap the switch bar to
 * swap them), the multi-party call as one peer, the video of a video call, and the button grid:
 * hold, mute, audio route, dial pad (DTMF), add a party, record, attended and blind transfer,
 * video, flip to another device, hang up; during an attended transfer complete or cancel it.
 * Screens it opens (dial pad, transfer, add party, members) replace it in call_container and come
 * back to it.
 */
public class InCallFragment extends BaseTabBindingFragment<FragmentIncallBinding> {

    /**
     * Action ids stored in each CallButtonState and matched again in onButtonClick, so each value
     * must stay distinct.
     */
    private static final int ACTION_HOLD = 0;
    private static final int ACTION_MUTE = 1;
    private static final int ACTION_AUDIO = 2;
    private static final int ACTION_END = 3;
    private static final int ACTION_ADD = 4;
    private static final int ACTION_VIDEO = 5;
    private static final int ACTION_DIALPAD = 6;
    private static final int ACTION_RECORD = 7;
    private static final int ACTION_ATTENDED = 8;
    private static final int ACTION_BLIND = 9;
    private static final int ACTION_FLIP = 10;
    private static final int ACTION_TRANSFER_DONE = 11;
    private static final int ACTION_TRANSFER_CANCEL = 12;
    private static final int ACTION_FLIP_CANCEL = 13;

    /** Request codes of the AgentEvent the transfer and add-party screens post when they close. */
    private static final int AGENT_TRANSFER_CLOSED = 0;
    private static final int AGENT_MULTIPARTY_CLOSED = 1;

    private IncallButtonGrid buttonGrid;
    /** The call held when the transfer or add-party screen opened; taken off hold if unused. */
    private InCallModel heldForScreen;
    /**
     * Whether the video frames are shown; showVideo binds the surfaces or stops the camera preview
     * only when this flips.
     */
    private boolean videoShown;
    /** Elapsed-realtime base of the recording time, 0 while not recording. */
    private long recordBase;
    /**
     * Last reported network level and the call it was reported for; -1 means nothing reported yet,
     * which keeps the default quality icon.
     */
    private int networkLevel = -1;
    private int networkLevelCallId = -1;

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentIncallBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView(View view) {
        FragmentIncallBinding b = getBinding();
        // The grid calls back onButtonClick with the action id of the tapped button.
        buttonGrid = new IncallButtonGrid(b.incallBtnGv, this::onButtonClick);
        b.ivZoomOut.setOnClickListener(v -> ((CallContainerActivity) activity).showFloatWindow());
        // The members screen gets the active call and -1, so no "from" argument is added.
        b.ivCallsManager.setOnClickListener(v -> openScreen(new MultipartyCallManagerFragment(), activeCall(), -1));
        b.ivReportCallQuality.setOnClickListener(v -> showCallQuality());
        b.llSwitch.setOnClickListener(v -> swapCalls());
        b.ivOverturn.setOnClickListener(v -> toggleCamera());
        videoShown = false;
        b.flFull.setVisibility(View.GONE);
        b.flSmall.setVisibility(View.GONE);
        // Registering before refresh lets sticky AgentEvent, video and network events arrive
        // straight away.
        EventBus.getDefault().register(this);
        // resumeHeldCall runs before refresh, so a call it takes off hold is already drawn as
        // active.
        resumeHeldCall();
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
        // The camera preview only runs while video is shown, so it is stopped only in that case.
        if (videoShown) {
            VideoCallManager.getInstance().stopPreview();
        }
        getBinding().incallCenterContact.stopTime();
        getBinding().incallHoldContact.stopTime();
        getBinding().incallContactVideo.stopTime();
        getBinding().tvIncallTime.stop();
        super.onDestroyView();
    }

    /* ------------------------------------------------------------------ calls */

    private LinkedList<InCallModel> calls() {
        return CallManager.getInstance().getCalls();
    }

    /** The call the buttons act on: the first call not on hold, else the first call. */
    private InCallModel activeCall() {
        // With [A held, B talking] this returns B; with every call held it falls back to A, the
        // first call.
        LinkedList<InCallModel> calls = calls();
        for (InCallModel call : calls) {
            if (!call.isHold()) {
                return call;
            }
        }
        return calls.isEmpty() ? null : calls.getFirst();
    }

    /** The other call of two or more: the first one that is not the active one. */
    private InCallModel otherCall(InCallModel active) {
        // Compares references, so the active call is never returned; with a single call the result
        // is null.
        for (InCallModel call : calls()) {
            if (call != active) {
                return call;
            }
        }
        return null;
    }

    /**
     * Back from the transfer or add-party screen without a new call: the transfer and multi-party
     * flags set for the screen no longer hold, and the call held for it goes on.
     */
    private void resumeHeldCall() {
        CallManager manager = CallManager.getInstance();
        // Only exactly one remaining call clears the flags; with none, or two and more, only
        // heldForScreen is dropped.
        if (manager.getCallCount() != 1) {
            // A transfer or party call was placed: the held call stays held for it.
            heldForScreen = null;
            return;
        }
        manager.setTransferring(false);
        manager.setMultiParty(false);
        // Unholds only when the remembered call is still the first call and still held, so a call
        // ended or unheld meanwhile is left alone.
        if (heldForScreen != null && manager.getFirstCall() == heldForScreen && heldForScreen.isHold()) {
            manager.unHoldCall(heldForScreen);
        }
        heldForScreen = null;
    }

    /* ------------------------------------------------------------------ screen */

    private void refresh() {
        FragmentIncallBinding b = getBinding();
        // Events can arrive after the view is destroyed or before the fragment is added, and both
        // cases skip the redraw.
        if (b == null || !isAdded()) {
            return;
        }
        LinkedList<InCallModel> calls = calls();
        if (calls.isEmpty()) {
            return;
        }
        CallManager manager = CallManager.getInstance();
        CallState state = manager.getCurrentCallType();
        InCallModel active = activeCall();

        // A conference shows as one peer with the member count, and only then is the members
        // button shown.
        boolean conference = state == CallState.MultiPartyCall;
        if (conference) {
            b.incallCenterContact.showConference(calls.size());
        } else if (state == CallState.MultiPartyRing || state == CallState.CallTransfer) {
            // The new leg (first) rings or talks while the others wait on hold.
            b.incallCenterContact.showCall(calls.getFirst());
        } else {
            // In every other state the large peer is the active call.
            b.incallCenterContact.showCall(active);
        }
        b.ivCallsManager.setVisibility(conference ? View.VISIBLE : View.GONE);

        // A second call: held below the current one, or (call waiting) in the switch bar.
        InCallModel other = conference ? null
                : (state == CallState.MultiPartyRing || state == CallState.CallTransfer) ? calls.get(1)
                : otherCall(active);
        // The swap bar appears only in CallWaiting and ThreeCall; elsewhere a second call sits in
        // the hold row. For example, MultiPartyRing with [new, old] shows new large and old in the
        // hold row.
        boolean swappable = other != null && (state == CallState.CallWaiting || state == CallState.ThreeCall);
        b.llSwitch.setVisibility(swappable ? View.VISIBLE : View.GONE);
        b.incallHoldContact.setVisibility(other != null && !swappable ? View.VISIBLE : View.GONE);
        if (swappable) {
            // The bar falls back to the number when the other call has no name.
            String name = TextUtils.isEmpty(other.getCallName()) ? other.getCallNumber() : other.getCallName();
            b.tvSwitchCallName.setText(getString(R.string.calls2_switch_to, name));
            b.civSwitchAvatar.loadAvatar(activity, CallNumberHelper.getInstance().getPhotoUrl2(other.getObject()));
        } else if (other != null) {
            b.incallHoldContact.showCall(other);
        }

        // Call state 5 counts as talking throughout this class, and the quality button shows only
        // then.
        boolean talking = active.getCallState() == 5;
        b.ivReportCallQuality.setVisibility(talking ? View.VISIBLE : View.GONE);
        showNetworkLevel(active);
        showRecordTime(active);
        showVideo(active, state);
        buttonGrid.setButtons(buildButtons(state, active));
    }

    private void showNetworkLevel(InCallModel active) {
        int icon = R.drawable.ext_ic_call_quality;
        // A level counts only for the call it was reported for: 6 gives the good icon, 4 gives
        // poor, 1 gives bad, and 0 or -1 keeps the default.
        if (networkLevelCallId == active.getCallId()) {
            icon = networkLevel >= 5 ? R.mipmap.icon_quality_good
                    : networkLevel >= 3 ? R.mipmap.icon_quality_poor
                    : networkLevel >= 1 ? R.mipmap.icon_quality_bad : icon;
        }
        getBinding().ivReportCallQuality.setImageResource(icon);
    }

    /** The recording time of a recorded call, in the top bar. */
    private void showRecordTime(InCallModel active) {
        Chronometer timeView = getBinding().tvIncallTime;
        if (active.isRecord()) {
            // The base is taken when recording is first seen and kept across refreshes, so the
            // timer keeps running. It is reset to 0 when recording stops, so the next recording
            // starts from zero.
            if (recordBase == 0) {
                recordBase = SystemClock.elapsedRealtime();
            }
            timeView.setVisibility(View.VISIBLE);
            timeView.setFormat(getString(R.string.calls2_recording) + " %s");
            timeView.setBase(recordBase);
            timeView.start();
        } else {
            recordBase = 0;
            timeView.stop();
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * A video call shows the remote picture full size with the own camera small above it, and
     * the peer in the small contact over the video instead of the large one.
     */
    private void showVideo(InCallModel active, CallState state) {
        FragmentIncallBinding b = getBinding();
        CallScene scene = VideoCallManager.getInstance().getVideoUiType(active);
        // No video during a conference or before the call is talking, and only for the Video and
        // DoorPreview scenes.
        boolean video = state != CallState.MultiPartyCall && active.getCallState() == 5
                && (scene == CallScene.Video || scene == CallScene.DoorPreview);
        if (video != videoShown) {
            videoShown = video;
            b.flFull.setVisibility(video ? View.VISIBLE : View.GONE);
            b.flSmall.setVisibility(video ? View.VISIBLE : View.GONE);
            // Surfaces are bound only on the switch to video; later refreshes only update
            // visibility and the small contact.
            if (video) {
                b.flFull.whenSurfaceReady((textureView, surface) -> CallContainerActivity.showRemoteVideo(active, textureView, surface));
                b.flSmall.whenSurfaceReady((textureView, surface) -> {
                    // The small frame shows the own camera preview and passes false to
                    // updateMirror, where the remote frame passes true.
                    VideoCallManager.getInstance().startVideoPreview(surface);
                    VideoCallManager.getInstance().updateMirror(textureView, false);
                });
            } else {
                VideoCallManager.getInstance().stopPreview();
            }
        }
        b.ivTop.setVisibility(video ? View.VISIBLE : View.GONE);
        b.ivOverturn.setVisibility(video ? View.VISIBLE : View.GONE);
        b.incallContactVideo.setVisibility(video ? View.VISIBLE : View.GONE);
        b.incallCenterContact.setVisibility(video ? View.GONE : View.VISIBLE);
        if (video) {
            b.incallContactVideo.showCall(active);
        }
    }

    private void toggleCamera() {
        VideoCallManager.getInstance().toggleCaptureDevice();
        // After the camera switch, updateMirror runs again for the small frame, which now shows
        // the other capture device.
        VideoCallManager.getInstance().updateMirror(getBinding().flSmall.getTextureView(), false);
    }

    /* ------------------------------------------------------------------ buttons */

    private static void addButton(List<CallButtonState> buttons, int action, boolean enabled, boolean pressed) {
        CallButtonState state = new CallButtonState(action);
        state.setEnabled(enabled);
        state.setPressed(pressed);
        buttons.add(state);
    }

    /** The buttons of the call state, enabled as far as the current call allows. */
    private List<CallButtonState> buildButtons(CallState state, InCallModel call) {
        // Enabled flags hang on talking (state 5) of the active call. During CallTransfer, before
        // the new leg answers, mute and the dial pad are disabled while done, end and cancel are
        // not.
        CallManager manager = CallManager.getInstance();
        List<CallButtonState> buttons = new ArrayList<>();
        boolean talking = call.getCallState() == 5;
        switch (state) {
            case CallTransfer:
                addButton(buttons, ACTION_MUTE, talking, call.isMute());
                addButton(buttons, ACTION_AUDIO, true, false);
                addButton(buttons, ACTION_DIALPAD, talking, false);
                addButton(buttons, ACTION_TRANSFER_DONE, true, false);
                addButton(buttons, ACTION_END, true, false);
                addButton(buttons, ACTION_TRANSFER_CANCEL, true, false);
                break;
            case CallFlip:
                addButton(buttons, ACTION_MUTE, talking, call.isMute());
                addButton(buttons, ACTION_AUDIO, true, false);
                addButton(buttons, ACTION_DIALPAD, talking, false);
                addButton(buttons, ACTION_FLIP_CANCEL, true, false);
                addButton(buttons, ACTION_END, true, false);
                break;
            case MultiPartyRing:
                addButton(buttons, ACTION_MUTE, true, manager.isMuted());
                addButton(buttons, ACTION_AUDIO, true, false);
                addButton(buttons, ACTION_END, true, false);
                break;
            case MultiPartyCall:
                addButton(buttons, ACTION_HOLD, true, manager.isConferenceHold());
                // While the conference is held, mute and the dial pad are disabled; add needs a
                // free call slot.
                addButton(buttons, ACTION_MUTE, !manager.isConferenceHold(), manager.isMuted());
                addButton(buttons, ACTION_AUDIO, true, false);
                addButton(buttons, ACTION_DIALPAD, !manager.isConferenceHold(), false);
                addButton(buttons, ACTION_ADD, !manager.isCallCountFull(), false);
                addButton(buttons, ACTION_END, true, false);
                break;
            default:
                boolean single = state == CallState.SingleCall;
                // live means talking and not held. Every action in this set except hold, mute,
                // audio and end needs it. Add, both transfers, video and flip also need
                // SingleCall.
                boolean live = talking && !call.isHold();
                addButton(buttons, ACTION_HOLD, talking, call.isHold());
                addButton(buttons, ACTION_MUTE, !call.isHold(), call.isMute());
                addButton(buttons, ACTION_AUDIO, true, false);
                addButton(buttons, ACTION_DIALPAD, live, false);
                addButton(buttons, ACTION_ADD, live && single && !manager.isCallCountFull(), false);
                addButton(buttons, ACTION_RECORD, live && canRecord(call), call.isRecord());
                addButton(buttons, ACTION_ATTENDED, live && single, false);
                addButton(buttons, ACTION_BLIND, live && single, false);
                addButton(buttons, ACTION_VIDEO, live && single && LoginManager.getInstance().isVideoCallEnabled(),
                        call.getVideoStatus() > CallMode.Voice.ordinal());
                // Without flip support the button is left out of the list entirely rather than
                // shown disabled.
                if (LoginManager.getInstance().isFlipSwitchSupported()) {
                    addButton(buttons, ACTION_FLIP, live && single && manager.hasCallDevices(), false);
                }
                addButton(buttons, ACTION_END, true, false);
                break;
        }
        return buttons;
    }

    /** Recording goes by the PBX's record feature code, which the user must be allowed to use. */
    private boolean canRecord(InCallModel call) {
        LoginResultModel login = LoginManager.getInstance().getLoginResultModel();
        // Recording needs a record code in the login result, recording not disabled globally, and
        // not disabled for this call.
        return login != null && !TextUtils.isEmpty(login.getRecordcode())
                && !CallManager.getInstance().isDisableRecord() && !call.isAlwaysDisableRecord();
    }

    private void onButtonClick(int action) {
        InCallModel call = activeCall();
        // activeCall gives null only when the list is empty.
        if (call == null) {
            return;
        }
        CallManager manager = CallManager.getInstance();
        CallState state = manager.getCurrentCallType();
        Logger.info("InCallFragment button %d in state %s", action, state.name());
        switch (action) {
            case ACTION_HOLD:
                toggleHold(call, state);
                break;
            case ACTION_MUTE:
                toggleMute(call, state);
                break;
            case ACTION_AUDIO:
                // A route selector is shown when several audio routes exist; otherwise the speaker
                // is toggled directly.
                if (CallToneManager.getInstance().hasAudioRouteOptions()) {
                    manager.showAudioRouteSelector(activity);
                } else {
                    manager.toggleSpeaker((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE),
                            activity, call.getCallNumber());
                }
                break;
            case ACTION_END:
                hangUp(call, state);
                // Actions that open another screen or end a call return without the final refresh.
                return;
            case ACTION_ADD:
                holdForScreen(call);
                openScreen(new MultipartyCallFragment(), call, -1);
                return;
            case ACTION_VIDEO:
                // The change comes back as a SwitchVideoEvent.
                boolean video = call.getVideoStatus() > CallMode.Voice.ordinal();
                if (!video) {
                    VideoCallManager.getInstance().showWwanTip();
                }
                AppSdk3.switchVideo(call.getCallId(), video ? 0 : 1);
                break;
            case ACTION_DIALPAD:
                openScreen(new InCallSignatureFragment(), call, -1);
                return;
            case ACTION_RECORD:
                // The feature code starts or stops the recording; the PBX reports it back.
                AppSdk3.record(call.getCallId(), LoginManager.getInstance().getLoginResultModel().getRecordcode());
                break;
            case ACTION_ATTENDED:
            case ACTION_BLIND:
                // Only an attended transfer holds the call first. Both kinds set the transferring
                // flag, which resumeHeldCall clears if the screen closes with one call left;
                // "from" is 0 for attended and 1 for blind.
                boolean attended = action == ACTION_ATTENDED;
                if (attended) {
                    holdForScreen(call);
                }
                manager.setTransferring(true);
                openScreen(new InCallTransferFragment(), call, attended ? 0 : 1);
                return;
            case ACTION_FLIP:
                showFlipDevices(call);
                break;
            case ACTION_TRANSFER_DONE:
                // The new leg (first) takes over the held caller; the PBX ends both calls here.
                manager.consultTransfer(calls().get(1).getCallId(), calls().getFirst().getCallId(), 0);
                break;
            case ACTION_TRANSFER_CANCEL:
                // Cancelling ends only the new leg at the list head; the other call is not touched
                // here.
                manager.hangUpCall(calls().getFirst().getCallId(), activity);
                return;
            case ACTION_FLIP_CANCEL:
                manager.sendCallFlip(call, false);
                break;
            default:
                break;
        }
        // The remaining actions redraw at once so pressed and enabled states follow the change.
        refresh();
    }

    private void toggleHold(InCallModel call, CallState state) {
        CallManager manager = CallManager.getInstance();
        // In a conference, hold acts on every member at once and toggles on the conference's own
        // hold flag.
        if (state == CallState.MultiPartyCall) {
            if (manager.isConferenceHold()) {
                manager.unHoldAllMembers();
            } else {
                manager.holdAllMembers();
            }
        } else if (call.isHold()) {
            manager.unHoldCall(call);
        } else {
            manager.holdCall(call);
        }
    }

    private void toggleMute(InCallModel call, CallState state) {
        CallManager manager = CallManager.getInstance();
        // Both multi-party states mute or unmute all parties, using the manager's global mute flag
        // instead of the call's.
        if (state == CallState.MultiPartyCall || state == CallState.MultiPartyRing) {
            if (manager.isMuted()) {
                manager.unmuteAll(true);
            } else {
                manager.muteAll();
            }
        } else if (call.isMute()) {
            manager.unMuteCall(call);
        } else {
            manager.muteCall(call);
        }
    }

    /** Ends the conference, the ringing new party, or the current call. */
    private void hangUp(InCallModel call, CallState state) {
        CallManager manager = CallManager.getInstance();
        if (state == CallState.MultiPartyCall) {
            manager.hangUpConference(activity);
        } else if (state == CallState.MultiPartyRing) {
            // While a new party rings, end hangs up only that ringing leg at the list head.
            manager.hangUpCall(calls().getFirst().getCallId(), activity);
        } else {
            manager.hangUpCall(call.getCallId(), activity);
        }
    }

    private void holdForScreen(InCallModel call) {
        // A call already held is not remembered, so resumeHeldCall will not unhold a call the user
        // held on purpose.
        if (!call.isHold()) {
            CallManager.getInstance().holdCall(call);
            heldForScreen = call;
        }
    }

    /** Call waiting: the held call goes on, the current one is held; the active call goes first. */
    private void swapCalls() {
        InCallModel active = activeCall();
        InCallModel other = otherCall(active);
        if (active == null || other == null) {
            return;
        }
        CallManager manager = CallManager.getInstance();
        // The active call is held before the other is unheld. The other call is then moved to the
        // head, so the list's first call is the talking one.
        manager.holdCall(active);
        manager.unHoldCall(other);
        LinkedList<InCallModel> calls = calls();
        calls.remove(other);
        calls.addFirst(other);
        refresh();
    }

    /** Opens a screen of the call over this one; from goes in "from" unless -1. */
    private void openScreen(Fragment fragment, InCallModel call, int from) {
        Bundle args = new Bundle();
        // The opened screen replaces this one in call_container on an unnamed back stack entry.
        // Back pops it and returns here, since CallContainerActivity allows back only above its
        // call-screen entry.
        args.putSerializable("data", call);
        if (from != -1) {
            args.putInt("from", from);
        }
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.call_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showCallQuality() {
        InCallModel call = activeCall();
        if (call != null) {
            // Does nothing without a call; the popup gets the active call's id.
            new Popup.PopupBuilder(activity).i(new CallQualityPopupView(activity, call.getCallId())).H();
        }
    }

    /** Lists the other devices of the extension; picking one flips the call to them. */
    private void showFlipDevices(InCallModel call) {
        new Popup.PopupBuilder(activity).i(new SwitchAndFlipPopupView(activity,
                CallManager.getInstance().getSwitchFlipDevices(), false, device -> {
                    // A non-zero result from sendCallFlip is treated as failure and shows an error
                    // toast.
                    if (CallManager.getInstance().sendCallFlip(call, true) != 0) {
                        ToastUtils.showError(R.string.calls2_flip_failed);
                    }
                })).H();
    }

    /* ------------------------------------------------------------------ events */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStatusEvent event) {
        refresh();
    }

    /** A second call rings: the activity shows the call waiting screen in place of this one. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallCallWaiting(CallWaitingEvent event) {
        // Guarded by a type check because showCallScreen exists only on CallContainerActivity.
        if (activity instanceof CallContainerActivity) {
            ((CallContainerActivity) activity).showCallScreen();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecord(RecordEvent event) {
        refresh();
    }

    /**
     * The transfer (0) or add-party (1) screen closed: unless it placed a call, the call held for
     * it goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAgentEvent(AgentEvent event) {
        // Other request codes are ignored and are not removed from the sticky store here.
        if (event.getType() != AGENT_TRANSFER_CLOSED && event.getType() != AGENT_MULTIPARTY_CLOSED) {
            return;
        }
        // Removing the sticky event stops a later registration, such as the next findView, from
        // handling the same close again.
        EventBus.getDefault().removeStickyEvent(event);
        resumeHeldCall();
        refresh();
    }

    /** A system (GSM) call rings meanwhile: hold may have changed through the system. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleCallKitAction(String action) {
        // Only this one action string is handled, and it is removed so it is not replayed on the
        // next registration.
        if ("系统来电".equals(action)) {
            EventBus.getDefault().removeStickyEvent(action);
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerAudioRoute(AudioRouteEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSwitchFlipStatus(SwitchFlipEvent event) {
        // A toast id of -1 means the event carries no message.
        if (event.getToastResId() != -1) {
            ToastUtils.showToast(event.getToastResId());
        }
        refresh();
    }

    /** The host of the web conference asks to unmute: the user decides. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handlerWebConferenceUnMuteChange(ConferenceMutePopEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        InCallModel conferenceCall = null;
        // If several calls match the conference id, the last match wins, and only a muted call
        // leads to the dialog.
        for (InCallModel call : calls()) {
            if (TextUtils.equals(call.getWebConferenceId(), event.getConferenceId())) {
                conferenceCall = call;
            }
        }
        if (conferenceCall == null || !conferenceCall.isMute()) {
            return;
        }
        // Copied into a final local so the dialog's click handler can capture it.
        InCallModel call = conferenceCall;
        DialogUtils.showDialog(activity, R.string.conference_conference, R.string.calls2_unmute_request,
                R.string.calls2_unmute, R.string.public_cancel,
                (dialog, which) -> {
                    CallManager.getInstance().unMuteCall(call);
                    refresh();
                }, null, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallDeviceEvent(CallDeviceEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVideoEvent(SwitchVideoEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVideoSizeEvent(ScaleChangedEvent event) {
        InCallModel call = activeCall();
        if (videoShown && call != null) {
            // The scale is stored on the call first, because initScaleXY reads it from the call
            // when sizing the full frame.
            call.setScaleXY(event.getScaleXY());
            VideoCallManager.getInstance().initScaleXY(call, getBinding().flFull.getTextureView());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handlerNetWorkLevelEvent(NetWorkLevelEvent event) {
        // Stored even when it belongs to another call, so the icon appears once that call becomes
        // active at a later refresh.
        networkLevelCallId = event.getCallId();
        networkLevel = event.getLevel();
        InCallModel call = activeCall();
        // A sticky event can arrive while no view exists, so the icon is drawn only with a binding
        // present.
        if (call != null && getBinding() != null) {
            showNetworkLevel(call);
        }
    }
}
