/*
 * Declares the callbacks through which native SDK events reach Java code, with one method per kind
 * of event. Each event arrives as plain arguments: usually the start-up context first, then
 * strings, ints or JSON text. A few events, such as doCdr and doSupportFirebase, carry no
 * arguments at all. Every method returns void, so an implementation can only answer through its
 * own code.
 */
package com.jaltalin.linkus.jni;

/**
 * The SDK's events, as AppSdk, AppSdk2 and AppSdk3 hand them on from the native side (each through
 * a new SdkEventImpl). Most take the context object the SDK was started with as their first
 * argument.
 */
public interface SdkEventInterface {

    /**
     * The one method with a generic shape: two ints and an untyped payload, which an
     * implementation has to cast itself.
     */
    void doSdkEventCode(int notifyCode, int type, Object arg);

    /**
     * isAnswer arrives as a String rather than a boolean, and time as a long, so an implementation
     * compares text instead of testing a flag.
     */
    void doMisscallStatus(Object context, String extNum, String linkedId, String isAnswer,
            long time, String externalNum, String callName);

    void doUserRelogin(Object context);

    void doCdr();

    void doVoiceMailStatus(Object context, String status, String boxuser, String msgid,
            int messagewaiting, String meg_caller, String meg_calleridname);

    void doUserPasswordChanged(Object context);

    void doReconnectSuccess(Object context, String regInfoStr);

    void doPcLogin(Object context, String status);

    void doImStatusChanged(Object context, String imStatus);

    /**
     * Like doFeatureChanged, this gets no context object, so an implementation that needs one must
     * keep it itself.
     */
    void doWeakPwd(String status);

    void doExtContactChanged(Object context);

    void doExtRouteChanged(Object context);

    void doContactsChange(Object context);

    void doFeatureChanged(String status);

    void doPbxconfChange(Object context, int status);

    void doIncomingCallRegisterSip(Object context);

    void doLcsReqNotStdTime(Object context);

    void doLcsServerDisabled(Object context);

    void doLcsServerExpired(Object context);

    void doModifyPassword(Object context);

    void doLoginModeChanged(Object context);

    void doLoginEmailChanged(Object context);

    void doLoginInfoIllegal(Object context);

    void doConnectInterrupted(Object context);

    /**
     * The registration details come twice, as the regInfoJson text and as separate fields; its
     * seven String parameters share one type, so swapping two of them still compiles.
     */
    void doSipPasswordChange(Object context, String regInfoJson, String sipuser, String sippassword,
            String hostip, String localip, String proxyip, String proxyname, int sipport,
            int transport);

    void doCacheLoginUserNotFound(Object arg);

    void doNoLoginPermission(Object context);

    void doPPresenceInfoChange(Object context);

    void doSupportFirebase();

    void doExtContactDataInfo(Object context, String contacsJsonStr, int version,
            int currentPackageID, int totalPackageID);

    void doExtensionLock(Object context);

    void doExtStatusChanged(Object context, String jsonStr);

    void doRecordStart(Object context);

    void doRecordStop(Object context);

    void doRecordingCallStatus(String jsonStr);

    void doPCdr(String jsonStr);

    void doPExtDelete(String jsonString);

    void doPExtContactsChange(String jsonString);

    void doPVoiceMailStatus(Object context);

    void doPFeatureChanged(String jsonStr);

    /**
     * Three forwarding groups, ALWAYSFORWARD, NOANSWERFORWARD and BUSYFORWARD, are each followed
     * by the same seven transfer fields under the prefixes a, n and b. Every parameter is a
     * String, so only their order tells them apart, and a swap still compiles.
     */
    void doPresenceChange(Object context, String extid, String currentId, String presenceId,
            String stateInfo, String ALWAYSFORWARD, String atransferto, String atransfernum,
            String atransferext, String atransferprefix, String atransferqueue,
            String atransferringgroup, String atransferivr, String NOANSWERFORWARD,
            String ntransferto, String ntransfernum, String ntransferext, String ntransferprefix,
            String ntransferqueue, String ntransferringgroup, String ntransferivr,
            String BUSYFORWARD, String btransferto, String btransfernum, String btransferext,
            String btransferprefix, String btransferqueue, String btransferringgroup,
            String btransferivr, String dnd, String ringingpriority1, String ringingpriority2,
            String extension);

    /**
     * Carries only the extension id, presence id and state text, a subset of doPresenceChange's
     * leading fields.
     */
    void doPresenceIdChange(Object context, String extId, String presenceId, String stateInfo);

    void doConferenceStatusChange(Object context, String confid, String number, int status);
}
