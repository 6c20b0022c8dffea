/*
 * Marks one conversation as dealt with off the main thread and, on success, updates the info
 * screen that started it: it hides the given view, sets the conversation's dealt-with and archived
 * flags, and ticks the archive checkbox. A failed result shows the manager's error text, and a
 * null result changes nothing.
 */
package com.jaltalin.linkus.message.info;

import android.view.View;

import com.jaltalin.linkus.databinding.ActivityMessageInfoBinding;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.ConversationManager;

import prompt.PromptUtils;

class MarkDealtWithTask extends BackgroundTask<Void, Void, ResultModel> {
    final MessageInfoActivity activity;
    final ConversationVo conversation;
    final View view;

    MarkDealtWithTask(MessageInfoActivity activity, ConversationVo conversationVo, View view) {
        this.activity = activity;
        this.conversation = conversationVo;
        this.view = view;
    }

    @Override
    protected ResultModel doInBackground(Void... voids) {
        return ConversationManager.getInstance().setDealtWith(conversation.getId(), true);
    }

    @Override
    protected void onPostExecute(ResultModel resultModel) {
        super.onPostExecute(resultModel);
        if(resultModel != null) {
            if (resultModel.isSuccess()) {
                view.setVisibility(View.GONE);
                // Both flags are set so the shared ConversationVo matches the archive checkbox
                // ticked below.
                conversation.setIs_dealtwith(1);
                conversation.setIs_archived(1);
                ((ActivityMessageInfoBinding)activity.getBinding()).cbMessageArchive.setChecked(true);
            } else {
                PromptUtils.showError(ConversationManager.getInstance().errorToStringRes(resultModel.getCode()));
            }
        }
    }
}
