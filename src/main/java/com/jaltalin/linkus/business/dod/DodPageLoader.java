/*
 * Fetches the next page of call DODs for a CallDodPopupView and merges it into the popup.
 * doInBackground increments the popup's page and requests that page for the selected number.
 * onPostExecute appends the results to dodList, pushes a copy of the whole list to the adapter,
 * and then ends, re-arms or fails load-more. The loader works directly on the popup's fields, so
 * those must be set up by the popup's constructor first.
 */
package com.jaltalin.linkus.business.dod;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.dod.vo.DodListResponseVo;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;

class DodPageLoader extends BackgroundTask<Void,Void,DodListResponseVo> {
    final CallDodPopupView popupView;

    DodPageLoader(CallDodPopupView popupView) {
        this.popupView = popupView;
    }

    @Override
    protected DodListResponseVo doInBackground(Void... voids) {
        // Incremented before the request, so page 1 becomes 2 on the first load. The failure
        // branch undoes this.
        popupView.page=popupView.page+1;
        return DodManager.getInstance().loadCallDodPage(popupView.page, popupView.selectedNumber);
    }

    @Override
    protected void onPostExecute(DodListResponseVo responseVo) {
        // The response is used without a null check. An errcode of 0 means success.
        if (responseVo.getErrcode()==0){
            if (CollectionUtils.isNotEmpty(responseVo.getDod_list())){
                popupView.dodList.addAll(responseVo.getDod_list());
                popupView.adapter.setDiffNewData(CollectionUtils.copy(popupView.dodList));
            }

            // Paging stops when the server sends offset -1 or an empty page. For example, offset
            // 40 with 20 items re-arms loading, while offset -1 with 20 items appends them and
            // then ends.
            if (responseVo.getOffset()==-1 || !CollectionUtils.isNotEmpty(responseVo.getDod_list())) {
                popupView.adapter.getLoadMoreModule().loadMoreEnd(true);
            } else {
                //load more完成,恢复load more状态
                popupView.adapter.getLoadMoreModule().loadMoreComplete();
                // Load-more is switched back on after each completed page.
                popupView.adapter.getLoadMoreModule().setEnableLoadMore(true);
            }
        } else {
            // A non-zero errcode marks this load as failed and shows a toast. dodList is left as it
            // is and page steps back so the next load requests the same page again.
            popupView.page=popupView.page-1;
            popupView.adapter.getLoadMoreModule().loadMoreFail();
            ToastUtils.show(R.string.public_loading_failed);
        }
    }
}
