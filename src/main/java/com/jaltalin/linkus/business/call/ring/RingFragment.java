package com.jaltalin.linkus.business.call.ring;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.databinding.FragmentRingBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.brand.CallToneManager;
import app.call.CallManager;
import app.call.VideoCallManager;
import app.call2.CallMode;
import app.call2.CallScene;
import event.CallStatusEvent;
import event.SwitchVideoEvent;
import events.ScaleChangedEvent;

/**
 * The screen of a lone incoming call while it rings: the caller, answer and decline. A video call
 * shows the own camera behind the caller (the caller's picture once a door preview is on) and can
 * be answered as a voice call; a ringing video call may open a door preview first.
 */
public class RingFragment extends BaseTabBindingFragment<FragmentRingBinding> {

    private boolean videoShown;

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentRingBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView(View view) {
        FragmentRingBinding b = getBinding();
        b.ivRingAccept.setOnClickListener(v -> answer(false));
        b.ivRingSwitch.setOnClickListener(v -> answer(true));
        b.ivRingDecline.setOnClickListener(v -> decline());
        b.ivRingPreview.setOnClickListener(v -> openPreview());
        b.ivZoomOut.setOnClickListener(v -> ((CallContainerActivity) activity).showFloatWindow());
        b.ivOverturn.setOnClickListener(v -> {
            VideoCallManager.getInstance().toggleCaptureDevice();
            VideoCallManager.getInstance().updateMirror(b.videoView.getTextureView(), false);
        });
        videoShown = false;
        b.videoView.setVisibility(View.GONE);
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
        if (videoShown) {
            VideoCallManager.getInstance().stopPreview();
        }
        getBinding().incallCenterContact.stopTime();
        super.onDestroyView();
    }

    private InCallModel ringingCall() {
        return CallManager.getInstance().getFirstCall();
    }

    private void refresh() {
        FragmentRingBinding b = getBinding();
        InCallModel call = ringingCall();
        if (b == null || !isAdded() || call == null) {
            return;
        }
        b.incallCenterContact.showCall(call);
        CallScene scene = VideoCallManager.getInstance().getVideoUiType(call);
        boolean video = scene != CallScene.Voice && scene != CallScene.Null;
        b.ivRingSwitch.setVisibility(video ? View.VISIBLE : View.GONE);
        b.tvSwitchVoice.setVisibility(video ? View.VISIBLE : View.GONE);
        b.ivOverturn.setVisibility(video ? View.VISIBLE : View.GONE);
        boolean canPreview = scene == CallScene.VideoRing;
        b.ivRingPreview.setVisibility(canPreview ? View.VISIBLE : View.GONE);
        b.tvPreview.setVisibility(canPreview ? View.VISIBLE : View.GONE);
        showVideo(call, video);
    }

    /**
     * A call whose video runs (door preview) shows the caller's picture; a ringing video call the
     * own camera.
     */
    private void showVideo(InCallModel call, boolean video) {
        FragmentRingBinding b = getBinding();
        if (video == videoShown) {
            return;
        }
        videoShown = video;
        b.videoView.setVisibility(video ? View.VISIBLE : View.GONE);
        if (!video) {
            VideoCallManager.getInstance().stopPreview();
            return;
        }
        b.videoView.whenSurfaceReady((textureView, surface) -> startVideo(call, textureView, surface));
    }

    private void startVideo(InCallModel call, TextureView textureView, SurfaceTexture surface) {
        if (call.getVideoStatus() > CallMode.VideoRing.ordinal()) {
            CallContainerActivity.showRemoteVideo(call, textureView, surface);
        } else {
            VideoCallManager.getInstance().startVideoPreview(surface);
            VideoCallManager.getInstance().updateMirror(textureView, false);
        }
    }

    /**
     * Answers the call, as voice when asked (or a voice call). A pushed call whose invite has not
     * come yet (id -1) is answered when it comes.
     */
    private void answer(boolean asVoice) {
        InCallModel call = ringingCall();
        if (call == null || call.isAccept()) {
            return;
        }
        if (call.getCallId() > -1) {
            int videoStatus = asVoice ? CallMode.Voice.ordinal() : call.getVideoStatus();
            CallManager.getInstance().answerCallWithPermission(call.getCallId(), videoStatus);
        } else {
            CallManager.getInstance().answerFirstCall();
        }
        ((CallContainerActivity) activity).showCallScreen();
    }

    /** Declines the call; its linked id is marked rejected (state 2), so its log entry stays. */
    private void decline() {
        InCallModel call = ringingCall();
        if (call == null) {
            activity.finish();
            return;
        }
        CallContainerActivity.declineCall(call, activity);
    }

    private void openPreview() {
        InCallModel call = ringingCall();
        if (call != null && call.getCallId() > -1) {
            VideoCallManager.getInstance().openDoorPreview(call.getCallId());
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStatusEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVideoEvent(SwitchVideoEvent event) {
        // The picture source may change (door preview on): set the video up again.
        if (videoShown) {
            showVideo(ringingCall(), false);
        }
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleVideoSizeEvent(ScaleChangedEvent event) {
        InCallModel call = ringingCall();
        if (videoShown && call != null && call.getVideoStatus() > CallMode.VideoRing.ordinal()) {
            call.setScaleXY(event.getScaleXY());
            VideoCallManager.getInstance().initScaleXY(call, getBinding().videoView.getTextureView());
        }
    }

    /** A system (GSM) call rings too: this call's ringtone stops so the system one is heard. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleCallKitAction(String action) {
        if ("系统来电".equals(action)) {
            EventBus.getDefault().removeStickyEvent(action);
            CallToneManager.getInstance().stopRingtone();
        }
    }
}
