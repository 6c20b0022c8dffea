package com.jaltalin.linkus.jni;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

/**
 * The Java-side API of the native SDK, reached through SdkHolder.getInstance().getApi(). Every
 * method blocks on the SDK, so callers run it off the main thread.
 * <p>
 * A result's code is 0 on success; its object then holds the reply, in most cases the PBX's JSON
 * text with its own "errcode".
 */
public interface SdkApi {

    /**
     * Sends the PBX API command {@code cmd} (such as "chat/cnvs" or "cdr/searchpersonal") with
     * {@code params} as its JSON body.
     */
    ResultModel goApiJniOperateBlock(String cmd, JSONObject params);

    /**
     * Same as {@link #goApiJniOperateBlock(String, JSONObject)}, with the logged-in extension's
     * number added to {@code params} under {@code extensionKey}.
     */
    ResultModel goApiJniOperateBlock(String cmd, JSONObject params, String extensionKey);

    /**
     * Sends {@code cmd} for the logged-in extension: its PBX id is added to {@code params} under
     * "ext_id".
     */
    ResultModel goApiByExtIdOperateBlock(String cmd, JSONObject params);

    /**
     * Sends {@code cmd} for the logged-in extension, its PBX id added to {@code params} under
     * {@code idKey}.
     */
    ResultModel goApiByExtIdOperateBlock(String cmd, JSONObject params, String idKey);

    /**
     * Runs the SDK's operation number {@code type} with its JSON (or plain) argument.
     */
    ResultModel commonJniOperateBlock(int type, String json);

    /**
     * One page of the call recordings. {@code personal} asks for the logged-in user's own
     * recordings on a P-Series PBX (reply {"total_number":n,"personal_recording_list":[...]});
     * otherwise the PBX's recording list (reply {"data":[...]}). {@code offset} is the page index
     * from 0 and {@code date} the search text ("" for all).
     */
    ResultModel getRecordList(boolean personal, int offset, String date);

    /**
     * One page of the voicemails as a List of VoiceRecordModel in the result's object. With a page
     * number (1 and up) the page of {@code filterType} (such as "all"); with page -1 the
     * 20 messages before {@code time} (a message's date-time, "0" for the newest).
     */
    ResultModel getVoiceMail(String time, String filterType, int page);

    /**
     * Withdraws the consent to the privacy policy (GDPR) on the PBX.
     */
    ResultModel disagreeGdpr();

    /**
     * Starts the conference room {@code name} and calls {@code members} into it.
     */
    ResultModel startConferenceBlock(String name, String[] members);

    /**
     * Runs the SDK's returnConferenceBlock for the conference {@code confId} and the party
     * {@code partyId} (the user's own extension); the result's code is the SDK's return value.
     */
    ResultModel returnConferenceBlock(String confId, String partyId);
}
