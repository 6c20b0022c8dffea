/*
 * Connects the app to the native SDK for conferences, codec and ICE settings, logging and local
 * recording. A static block loads the same four libraries as AppSdk, so these natives resolve even
 * if AppSdk was never used. newStartConference posts code 1001 to AppSdk's main-thread handler,
 * starts the microphone service if none is recorded, then starts the conference through
 * SdkHolder's API. doConferenceStatusChange passes conference events on to SdkEventImpl.
 */
package com.jaltalin.linkus.jni;

import android.content.Context;
import android.os.Message;

import com.jaltalin.linkus.model.ResultModel;

import app.call.CallManager;
import app.call.SdkHolder;

import log.Logger;

public class AppSdk2 {

    public static native void setCodec(String begin);

    public static native void setIceEnable(int flag);

    public static native void setSdkAndSipLog(String phoneModel, String content);

    public static native void setLogFloder(String logFloder);

    public static native void startLocalRecord(int flag);

    public static native int returnConferenceBlock(String confId, String pullerPartyId);

    public static native String getDebugSystemReportData(String apiCmd);

    public static native ResultModel getConferenceStatusBlock();

    public static native ResultModel getConferenceInfoBlock(String confId, String uid);

    public static native int inviteConferenceMemberBlock(String confId, String callIds);

    public static native int reinviteConferenceMemberBlock(String confId, String callIds);

    public static native int kickConferenceMemberBlock(String confId, String callIds);

    public static native int endConferenceBlock(String confId, String partyId);

    public static native int muteConferenceMemberBlock(String confId, String callIds, boolean isMute);

    public static native int muteAllConferenceMemberBlock(String confId, String callIds, boolean isMute);

    static {
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("webrtc");
        System.loadLibrary("appSdk");
    }

    public static void doConferenceStatusChange(Object eventCb, String jsonData, String data, int arg2) {
        new SdkEventImpl().doConferenceStatusChange(eventCb, jsonData, data, arg2);
    }

    /**
     * The 1001 message is only queued. Its context setup runs later on the main thread, after the
     * conference start below has already been issued.
     */
    public static ResultModel newStartConference(Context context, String name, String[] array) {
        Logger.log("===============newStartConference=================");

        Message msg = new Message();
        msg.what = 1001;
        msg.obj = context;
        AppSdk.handler.sendMessage(msg);

        // The service is started only when CallManager holds no microphone intent, so repeated
        // conferences do not start it twice.
        if (CallManager.getInstance().getMicroPhoneIntent() == null) {
            CallManager.getInstance().startMicroPhoneService(context);
        }

        return SdkHolder.getInstance().getApi().startConferenceBlock(name, array);
    }

    public static native ResultModel startConferenceBlock(String confId, String[] ruCallee);

}
