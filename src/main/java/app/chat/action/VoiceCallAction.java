/*
 * Starts a voice call from the chat. For a conversation whose peer has user type 5, it first
 * fetches call info in the background and then places a live-chat call; otherwise it dials the
 * session's target number directly. Unlike the other actions, it makes no connection or
 * system-flag check.
 */
package app.chat.action;

import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.message.vo.CallInfoVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.CallManager;
import app.call.ConversationManager;

import java.util.Objects;

public class VoiceCallAction extends ChatAction {
    public VoiceCallAction() {
        super(R.mipmap.icon_im_voice_call, R.string.im_audio);
    }

    @Override
    public void onClick() {
        ConversationVo conversationVo = getSession().chatInfo.getConversationVo();
        if (conversationVo != null && conversationVo.getTo_user() != null
            && conversationVo.getTo_user().getUser_type() == 5) {
            // The id and DID number are read on the main thread before the task starts; the DID
            // number is passed for several of callLiveChat's parameters.
            String conversationId = "" + conversationVo.getId();
            String didNumber = conversationVo.getDid_number();
            new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgress();
                }

                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().getCallInfo(conversationVo.getId());
                }

                @Override
                protected void onPostExecute(ResultModel response) {
                    super.onPostExecute(response);
                    hideProgress();
                    if (response != null && response.isSuccess()) {
                        CallInfoVo callInfoVo = (CallInfoVo) response.getObject();
                        // If the call info is missing or its online status is "offline", the
                        // call-tip toast is shown and no call is made.
                        if (callInfoVo == null || Objects.equals(callInfoVo.getOnline_status(), "offline")) {
                            ToastUtils.showToast(R.string.message_live_chat_call_tip);
                            return;
                        }
                        CallManager.getInstance()
                            .callLiveChat(getActivity(), didNumber, didNumber, conversationId, didNumber, callInfoVo.getName(), callInfoVo.getPeer_name());
                    } else {
                        // Two specific error codes map to their own messages; any other failure
                        // shows the server's error text, and a null response shows nothing.
                        if (response != null && response.getCode() == 70551) {
                            ToastUtils.showMessage(R.string.message_livechat_tip_not_support_call);
                        } else if (response != null && response.getCode() == 70545) {
                            ToastUtils.showMessage(R.string.message_livechat_tip_not_support_http);
                        } else if (response != null) {
                            ToastUtils.showMessage(response.getErrorMsg());
                        }
                    }
                }
            }.executeParallel();
        } else {
            // An empty target number does nothing.
            String callNo = getSession().chatInfo.getTo();
            if (!TextUtils.isEmpty(callNo)) {
                CallManager.getInstance().callNumber(getActivity(), callNo, getSession().chatInfo.getName());
            }
        }
    }
}
