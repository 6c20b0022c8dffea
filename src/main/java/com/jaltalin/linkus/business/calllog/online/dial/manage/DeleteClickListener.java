/*
 * Handles the delete button. When ids are selected it asks for confirmation, and on OK it runs
 * DeleteTask on the data-sync executor; an empty selection does nothing.
 */
package com.jaltalin.linkus.business.calllog.online.dial.manage;

import android.content.DialogInterface;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;

import app.task.TaskPoolManager;

class DeleteClickListener extends NoDoubleClickListener {
    /**
     * DeleteTask reads the selected ids from this activity and updates its delete button.
     */
    final CdrOnlineManageActivity activity;

    DeleteClickListener(CdrOnlineManageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (activity.selectedIds.isEmpty()) {
            return;
        }
        DialogUtils.showConfirmDialog(
                activity,
                0,
                R.string.cdr_queue_delete_confirm,
                R.string.public_ok,
                R.string.public_cancel,
                this::deleteConfirmed,
                null,
                true
        );

    }

    private void deleteConfirmed(DialogInterface dialogInterface, int which) {
        new DeleteTask(this).executeOnExecutor2(TaskPoolManager.getInstance().getDataSyncExecutor());
    }
}
