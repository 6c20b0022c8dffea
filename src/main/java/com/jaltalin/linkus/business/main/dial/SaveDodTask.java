/*
 * Saves the chosen DOD in the background and shows a success or failure toast based on the
 * returned boolean. The progress dialog is shown before the save and closed after it finishes or
 * is cancelled, on the fragment held by the LoadDodListTask that started it.
 */
package com.jaltalin.linkus.business.main.dial;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.dod.vo.DodVo;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;

class SaveDodTask extends BackgroundTask<Void, Void, Boolean> {
    final DodVo dod;
    final LoadDodListTask loadTask;

    SaveDodTask(LoadDodListTask loadTask, DodVo dod) {
        super();
        this.loadTask = loadTask;
        this.dod = dod;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return DodManager.getInstance().saveDod(dod);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        loadTask.fragment.closeProgressDialog();
        if (aBoolean == true) {
            ToastUtils.show(R.string.public_succeed);
        } else {
            ToastUtils.show(R.string.public_failed);
        }
    }

    /**
     * Overrides the no-argument onCancelled, whereas LoadDodListTask overrides the form that
     * receives a result.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        loadTask.fragment.closeProgressDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadTask.fragment.showProgressDialog(-1);
    }
}
