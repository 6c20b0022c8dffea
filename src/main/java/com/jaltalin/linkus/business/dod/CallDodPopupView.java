/*
 * Bottom popup listing DOD choices for a call, with an added follow-system entry at index 0. The
 * constructor builds dodList and the adapter. B() attaches the adapter, diff callback, footer and
 * click listeners to the views. When loading more is enabled, reaching the end of the list starts
 * a DodPageLoader. That loader reads and writes page, selectedNumber, dodList and adapter
 * directly, which is why those fields are package-visible. A tapped row is wrapped in p(...)
 * before reaching the listener.
 */
package com.jaltalin.linkus.business.dod;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.jaltalin.linkus.business.dod.vo.DodVo;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

import loadmore.LoadMoreFooterView;
import log.Logger;

public class CallDodPopupView extends BottomPopupView {
    /**
     * Sent with every page request made by DodPageLoader.
     */
    final String selectedNumber;
    /**
     * Master list that later pages are appended to. The adapter is only ever given
     * CollectionUtils.copy results of it.
     */
    final List<DodVo> dodList;
    /**
     * Number of the last page loaded. The loader increments it before requesting, so the first
     * load asks for page 2.
     */
    int page=1;
    private final boolean loadMoreEnabled;
    final CallDodAdapter adapter;
    private final Context context;
    private final DodSelectListener listener;


    public CallDodPopupView(@NonNull Context context, List<DodVo> dodList,
                            boolean loadMoreEnabled, String recentNumber, String selectedNumber, DodSelectListener listener ) {
        super(context);
        this.context=context;
        this.loadMoreEnabled=loadMoreEnabled;
        this.selectedNumber =selectedNumber;
        this.listener=listener;
        // A null or empty list is replaced so the follow-system entry can still be inserted.
        if (!CollectionUtils.isNotEmpty(dodList)) dodList=new ArrayList<>();
        // Only the number of this entry is set; it is shown first in the list.
        DodVo localDod=new DodVo();
        localDod.setDod_number("follow_system");
        // This inserts into the caller's list (or the new empty one), which is also the dodList
        // field that later pages append to.
        dodList.add(0,localDod); //跟随系统
        this.dodList=dodList;
        // recentNumber is used only for the adapter's recent tag.
        this.adapter= new CallDodAdapter(CollectionUtils.copy(dodList),recentNumber);
    }

    @Override
    protected void B() {
        super.B();
        VerticalRecyclerView rvCallDod=findViewById(R.id.rv_dod);
        rvCallDod.setAdapter(adapter);
        // The diff callback is installed here because page loads update the adapter through
        // setDiffNewData.
        adapter.setDiffCallback(new DiffDodCallback());
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        //初始化adapter load more加载更多
        initLoadMore();

        adapter.setOnItemClickListener(this::onItemClick);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_single_dod;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 70% of screen height; for example, a 2000 px screen gives 1400.
        return (int) (ScreenUtils2.getScreenHeight(context)*.70f);
    }

    private void initLoadMore(){
        /*
        设置加载更多
         */
        if (!loadMoreEnabled){
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            Logger.log("initLoadMore 不支持加载更多");
            return;
        }

        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // A first page that does not fill the screen does not trigger a load on its own.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        //加载更多回调,获取后续分页数据
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadNextPage);

    }

    private void loadNextPage(){
        // Each load-more trigger creates a new loader; the page counter is changed inside that
        // loader, not here.
        new DodPageLoader(this).executeParallel();
    }


    private void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int index){
        p(()-> notifyItemSelected(baseQuickAdapter,index));
    }

    private void onCancelClick(View view){
        n();
    }

    private void notifyItemSelected(BaseQuickAdapter<?, ?> baseQuickAdapter, int index){
        // getItem reads the adapter's list, so index 0 is the follow-system entry.
        if (listener!=null) listener.onDodSelected(((CallDodAdapter) baseQuickAdapter).getItem(index));
    }
}
