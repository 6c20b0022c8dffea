package stub.sdk;

import android.view.Surface;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import stub.pbx.PbxCall;

/**
 * Stand-in for the SIP half of the native SDK (com.jaltalin.linkus.jni.AppSdk3's natives): calls
 * go through the stand-in PBX and every change comes back as AppSdk3.doCallStateChange,
 * doCallInComingChanged and doRegisterStateChange, on the SDK's own thread. The static initializer
 * of AppSdk3 runs as is: Robolectric makes its System.loadLibrary calls do nothing.
 *
 * <p>Parameters follow what the app's callers pass (CallManager, LogoutManager, AppSdk), which
 * sometimes differs from the names in AppSdk3's declarations: transfer(srcCallId, dstCallId, flag),
 * record(callId, dtmfDigits), unHoldCall(callId, holdStatus).
 */
@Implements(className = "com.jaltalin.linkus.jni.AppSdk3", isInAndroidSdk = false)
public class ShadowAppSdk3 {

    private static SdkClient client() {
        return SdkClient.get();
    }

    @Resetter
    public static void reset() {
        SdkClient.reset();
    }

    @Implementation
    protected static void initPjsip(Object context, String codec) {
        client().initPjsip(context, codec);
    }

    @Implementation
    protected static int destoryPjsuaSip() {
        client().destroyPjsip();
        return 0;
    }

    /** Dials prefix + number; returns the call id, or -1 without a login or a network. */
    @Implementation
    protected static int makeNewCall(String number, String prefix, int network, String confId, int callType, String extraParam) {
        return client().makeCall(number, prefix, network, callType, extraParam);
    }

    @Implementation
    protected static int hangUpCall(int callId) {
        return client().hangUp(callId);
    }

    @Implementation
    protected static void hangUpAll() {
        client().hangUpAll();
    }

    /** (address, port, user, password, registerName, transport, srtp, registerType, realIp), as AppSdk.registerSipHandler passes them. */
    @Implementation
    protected static int registerPjsuaSip(String address, int port, String user, String password, String registerName,
                                          int transport, int srtp, int registerType, String realIp) {
        return client().register(address, port, user, password, registerName);
    }

    @Implementation
    protected static int unRegisterPjsuaSip() {
        return client().unregister(true);
    }

    @Implementation
    protected static int delPjsuaWithoutUnRegisterPjsuaSip() {
        return client().unregister(false);
    }

    /** Attended transfer: joins the other parties of the two calls. */
    @Implementation
    protected static int transfer(int srcCallId, int dstCallId, int flag) {
        return client().attendedTransfer(srcCallId, dstCallId);
    }

    @Implementation
    protected static int blindTransfer(int callId, String number, int accountId) {
        return client().blindTransfer(callId, number);
    }

    @Implementation
    protected static int holdCall(int callId) {
        return client().hold(callId, true);
    }

    @Implementation
    protected static int unHoldCall(int callId, int holdStatus) {
        return client().hold(callId, false);
    }

    @Implementation
    protected static int mute(int callId) {
        return client().mute(callId, true);
    }

    @Implementation
    protected static int doubleMute(int callId) {
        return client().mute(callId, true);
    }

    @Implementation
    protected static int unMute(int callId) {
        return client().mute(callId, false);
    }

    @Implementation
    protected static int doubleUnmute(int callId) {
        return client().mute(callId, false);
    }

    /** Door-phone video preview: only a ringing call of the app has one. */
    @Implementation
    protected static int doorPreview(int callId) {
        SdkClient.ClientCall cc = client().call(callId);
        return cc != null && cc.call != null && cc.call.getState() == PbxCall.RINGING ? 0 : -1;
    }

    @Implementation
    protected static int answerBusy(int callId) {
        return client().answerBusy(callId);
    }

    @Implementation
    protected static int closeSound() {
        client().settings.put("sound", "closed");
        return 0;
    }

    /** Sends DTMF digits on a call (InCallSignatureFragment's keypad). */
    @Implementation
    protected static int record(int callId, String digits) {
        return client().sendDtmf(callId, digits);
    }

    @Implementation
    protected static int conferenceJoin(int callId, int[] callIds, int[] muteStates, int[] pauseStates, int len) {
        if (callIds == null || len < 2) {
            return -1;
        }
        for (int i = 0; i < Math.min(len, callIds.length); i++) {
            client().hold(callIds[i], false);
        }
        client().settings.put("conference_joined", Boolean.TRUE);
        return 0;
    }

    @Implementation
    protected static int conferenceUnHoldAll(int[] callIds, int len, int holdId) {
        if (callIds == null) {
            return -1;
        }
        for (int i = 0; i < Math.min(len, callIds.length); i++) {
            client().hold(callIds[i], false);
        }
        return 0;
    }

    @Implementation
    protected static int conferenceHoldAll(int[] callIds, int len) {
        if (callIds == null) {
            return -1;
        }
        for (int i = 0; i < Math.min(len, callIds.length); i++) {
            client().hold(callIds[i], true);
        }
        return 0;
    }

    @Implementation
    protected static int conferenceUnMute(int callId, int[] callIds, int[] muteStates, int[] pauseStates, int len) {
        return client().mute(callId, false);
    }

    @Implementation
    protected static int conferenceMute(int callId, int[] callIds, int[] muteStates, int[] pauseStates, int len) {
        return client().mute(callId, true);
    }

    @Implementation
    protected static int conferenceUnHold(int callId, int isLive) {
        return client().hold(callId, false);
    }

    @Implementation
    protected static int conferenceHold(int callId) {
        return client().hold(callId, true);
    }

    /** 1 picks the front camera, 0 the back one. */
    @Implementation
    protected static int setCaptureDevices(int front) {
        client().settings.put("capture_device", front);
        return 0;
    }

    /** Front and back camera. */
    @Implementation
    protected static int getCaptureDeviceCount() {
        return 2;
    }

    @Implementation
    protected static void refreshCapture() {
        client().settings.put("capture_refreshed", System.currentTimeMillis());
    }

    @Implementation
    protected static int answerCall(int callId, int videoStatus) {
        return client().answer(callId, videoStatus);
    }

    /** The dial string the SDK builds: the route's prefix before the number. */
    @Implementation
    protected static String getNewNumber(String number, String prefix) {
        if (number == null) {
            return null;
        }
        return (prefix == null ? "" : prefix.trim()) + number.trim();
    }

    @Implementation
    protected static int startVideoPreview(Surface surface) {
        if (surface == null) {
            return -1;
        }
        client().settings.put("video_preview", Boolean.TRUE);
        return 0;
    }

    @Implementation
    protected static int stopVideoPreview() {
        client().settings.remove("video_preview");
        return 0;
    }

    /** Switches a call to video (1) or voice (0); the change comes back as AppSdk3.onCallVideoState. */
    @Implementation
    protected static int switchVideo(int callId, int videoStatus) {
        return client().setVideo(callId, videoStatus);
    }

    @Implementation
    protected static int setIpDefense(int mode) {
        client().settings.put("ip_defense", mode);
        return 0;
    }

    /** Shows a video call's remote picture: returns the window id (the call id + 1), or -1. */
    @Implementation
    protected static int showVideo(Surface surface, int callId) {
        SdkClient.ClientCall cc = client().call(callId);
        return surface != null && cc != null ? callId + 1 : -1;
    }

    /** Size of a remote video window: {"width":640,"height":480}. */
    @Implementation
    protected static String getRemoteWindow(int windowId) {
        JSONObject json = new JSONObject(true);
        json.put("win_id", windowId);
        json.put("width", 640);
        json.put("height", 480);
        return json.toJSONString();
    }

    @Implementation
    protected static int setWebrtcValue(int type, int bufferLength) {
        client().settings.put("webrtc", type + "," + bufferLength);
        return 0;
    }

    @Implementation
    protected static int agcSetting(int type) {
        client().settings.put("agc", type);
        return 0;
    }

    @Implementation
    protected static int noiseSetting(int type) {
        client().settings.put("noise", type);
        return 0;
    }

    @Implementation
    protected static void setOrientation(int orientation) {
        client().settings.put("orientation", orientation);
    }

    @Implementation
    protected static void adjustMicrophoneGain(float gain) {
        client().settings.put("microphone_gain", gain);
    }

    @Implementation
    protected static void adjustSpeakerGain(float gain) {
        client().settings.put("speaker_gain", gain);
    }

    /** Quality of a talking call as JSON for CallQualityModel; "" when the call isn't talking. */
    @Implementation
    protected static String reportCallQuality(int callId) {
        SdkClient.ClientCall cc = client().call(callId);
        if (cc == null || cc.call == null || cc.call.getState() != PbxCall.TALKING) {
            return "";
        }
        JSONObject json = new JSONObject(true);
        json.put("rtt", "0");
        json.put("txLossRate", "0");
        json.put("rxLossRate", "0");
        json.put("txJitter", "0");
        json.put("rxJitter", "0");
        return json.toJSONString();
    }

    /** The device's address changed: a registered SDK registers again. */
    @Implementation
    protected static void handleIpChange() {
        client().reRegister();
    }
}
