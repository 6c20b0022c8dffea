/*
 * Fetches the DOD list in the background for a CallFragment, showing its progress dialog before
 * the request and closing it on completion or cancellation. A zero errcode opens a popup built
 * from the list, which is told whether offset differs from -1. Choosing an entry hands it to
 * SaveDodTask. Any other errcode shows a loading-failed toast.
 */
package com.jaltalin.linkus.business.main.dial;

import popup.Popup;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.dod.DodManager;
import com.jaltalin.linkus.business.dod.GlobalDodPopupView;
import com.jaltalin.linkus.business.dod.vo.DodListResponseVo;
import com.jaltalin.linkus.business.dod.vo.DodVo;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import java.util.List;

class LoadDodListTask extends BackgroundTask<Void, Void, DodListResponseVo> {

    /**
     * SaveDodTask reaches the same fragment's progress dialog through this field.
     */
    final CallFragment fragment;

    LoadDodListTask(CallFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected DodListResponseVo doInBackground(Void... voids) {
        return DodManager.getInstance().getDodList(1);
    }

    @Override
    protected void onCancelled(DodListResponseVo dodListResponseVo) {
        super.onCancelled(dodListResponseVo);
        fragment.closeProgressDialog();
    }

    @Override
    protected void onPostExecute(DodListResponseVo dodListResponseVo) {
        super.onPostExecute(dodListResponseVo);
        fragment.closeProgressDialog();
        if (dodListResponseVo.getErrcode() == 0) {
            List<DodVo> dodList = dodListResponseVo.getDod_list();
            Popup.PopupBuilder builder = new Popup.PopupBuilder(fragment.getContext())
                    .s(Boolean.FALSE).m(true).q(true);
            builder.i(new GlobalDodPopupView(fragment.getContext(), dodList, dodListResponseVo.getOffset() != -1, this::saveSelectedDod)).H();
        } else {
            ToastUtils.show(R.string.public_loading_failed);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgressDialog(-1);
    }

    /**
     * Popup selection callback; the object is cast to DodVo, so the popup must pass DodVo
     * instances.
     */
    private void saveSelectedDod(Object dod) {
        new SaveDodTask(this, (DodVo) dod).executeParallel();
    }
}
