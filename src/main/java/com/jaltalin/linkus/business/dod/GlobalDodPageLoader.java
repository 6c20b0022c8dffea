/*
 * Loads the next page of global DODs for a GlobalDodPopupView. doInBackground increments page and
 * requests it with no number filter. onPostExecute appends the results and ends, re-arms or fails
 * load-more. On a non-zero errcode, page steps back so a retry asks for the same page again.
 */
package com.jaltalin.linkus.business.dod;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.dod.vo.DodListResponseVo;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;

class GlobalDodPageLoader extends BackgroundTask<Void,Void,DodListResponseVo> {
    final GlobalDodPopupView popupView;

    GlobalDodPageLoader(GlobalDodPopupView popupView) {
        this.popupView = popupView;
    }

    @Override
    protected DodListResponseVo doInBackground(Void... voids) {
        // For example, page 1 becomes 2 on the first load.
        popupView.page=popupView.page+1;
        return DodManager.getInstance().loadGlobalDodPage(popupView.page);
    }

    @Override
    protected void onPostExecute(DodListResponseVo responseVo) {
        if (responseVo.getErrcode()==0){
            if (CollectionUtils.isNotEmpty(responseVo.getDod_list())){
                popupView.dodList.addAll(responseVo.getDod_list());
                // The adapter gets a copy of the full merged list, not just the new page.
                popupView.adapter.setDiffNewData(CollectionUtils.copy(popupView.dodList));
            }

            // Paging stops when offset is -1 or the page is empty.
            if (responseVo.getOffset()==-1 || !CollectionUtils.isNotEmpty(responseVo.getDod_list())) {
                popupView.adapter.getLoadMoreModule().loadMoreEnd(true);
            } else {
                //load more完成,恢复load more状态
                popupView.adapter.getLoadMoreModule().loadMoreComplete();
                popupView.adapter.getLoadMoreModule().setEnableLoadMore(true);
            }
        } else {
            // Undoes the increment made before the failed request.
            popupView.page=popupView.page-1;
            popupView.adapter.getLoadMoreModule().loadMoreFail();
            ToastUtils.show(R.string.public_loading_failed);
        }
    }
}
