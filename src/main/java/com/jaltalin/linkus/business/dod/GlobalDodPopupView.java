/*
 * Bottom popup for choosing the global DOD. Unlike the call popup, it builds its list,
 * follow-system entry and adapter inside B() rather than the constructor. That means adapter is
 * null until B() runs, and GlobalDodPageLoader reads these fields directly. The inserted entry is
 * a bare DodVo with no fields set. A tapped row is wrapped in p(...) before reaching the listener.
 */
package com.jaltalin.linkus.business.dod;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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

public class GlobalDodPopupView extends BottomPopupView {
    /**
     * Not final because B() swaps it for a new list when it is null or empty. GlobalDodPageLoader
     * appends later pages to it.
     */
    List<DodVo> dodList;
    int page=1;
    private final boolean loadMoreEnabled;
    /**
     * Null until B() runs.
     */
    GlobalDodAdapter adapter;
    private final Context context;
    private final DodSelectListener listener;


    public GlobalDodPopupView(@NonNull Context context, List<DodVo> dodList,
                              boolean loadMoreEnabled, DodSelectListener listener ) {
        super(context);
        this.context=context;
        this.dodList=dodList;
        this.loadMoreEnabled=loadMoreEnabled;
        this.listener=listener;
    }

    @Override
    protected void B() {
        super.B();
        RecyclerView rvCallDod=(VerticalRecyclerView) findViewById(R.id.rv_dod);
        // The blank entry goes into the caller's list itself, or into the new list when the
        // caller's is null or empty. Page loads append to that same list.
        if (!CollectionUtils.isNotEmpty(dodList)) dodList=new ArrayList<>();
        DodVo localDod=new DodVo();
        dodList.add(0,localDod); //跟随系统

        // The adapter is given a copy, so later appends only reach the screen through
        // setDiffNewData.
        adapter= new GlobalDodAdapter(CollectionUtils.copy(dodList));

        rvCallDod.setAdapter(adapter);
        adapter.setDiffCallback(new DiffDodCallback());
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        //初始化adapter load more加载更多
        initLoadMore();
        adapter.setOnItemClickListener(this::onItemClick);
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_global_dod;
    }

    @Override
    protected int getMaxHeight() {
        // 70% of screen height; a 2000 px screen gives 1400.
        return (int) (ScreenUtils2.getScreenHeight(context)*.70f);
    }

    private void initLoadMore(){
        /*
        设置加载更多
         */
        if (!loadMoreEnabled){
            // With load-more off, only the list from the constructor plus the blank entry is
            // shown.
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
        // Each trigger creates a new loader, which changes page itself.
        new GlobalDodPageLoader(this).executeParallel();
    }
    private void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int index){
        p(()-> notifyItemSelected(baseQuickAdapter,index));
    }

    private void notifyItemSelected(BaseQuickAdapter<?, ?> baseQuickAdapter, int index){
        // Index 0 is the blank follow-system entry.
        if (listener!=null) listener.onDodSelected(((GlobalDodAdapter) baseQuickAdapter).getItem(index));
    }
}
