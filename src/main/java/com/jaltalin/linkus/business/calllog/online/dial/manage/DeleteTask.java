/*
 * Sends the activity's selected ids to CdrOnlineManager.batchDeleteCdr in the background. On
 * errcode 0 it empties the selection and resets the delete button; other codes leave the selection
 * unchanged.
 */
package com.jaltalin.linkus.business.calllog.online.dial.manage;

import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.message.vo.ResponseVo;

import calllog.online.CdrOnlineManager;

import log.Logger;

class DeleteTask extends BackgroundTask<Void, Void, ResponseVo> {
    final DeleteClickListener listener;

    DeleteTask(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseVo doInBackground(Void... voids) {
        return CdrOnlineManager.getInstance().batchDeleteCdr(listener.activity.selectedIds);
    }

    @Override
    protected void onPostExecute(ResponseVo result) {
        Logger.debug("CdrOnlineManageActivity deleteByIds result=%s", result.toString());
        if (result.getErrcode() == 0) {
            listener.activity.selectedIds.clear();
            listener.activity.refreshDeleteButton();
        }
    }
}
