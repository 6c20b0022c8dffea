/*
 * Shows recent conversations as the first page of the forward picker. findView wires the search
 * bar to the listener passed in, creates the adapter over the list field, and calls initData.
 * initData sets the toolbar and queries the NIM message service for recent contacts
 * asynchronously. On success each RecentContact becomes an AlphaListItem of type 2 and the new
 * list goes to the adapter; otherwise the empty view shows. The item click listener is only
 * attached in findView, so setOnItemClickListener must be called before the view is created.
 */
package com.jaltalin.linkus.im.business.forward;

import android.view.View;
import android.widget.LinearLayout;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

public class ForwardContactFragment extends BaseFragment {
    private LinearLayout llSearch;
    private VerticalRecyclerView rv;
    private ForwardRecentAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty for the adapter; each successful load replaces it with a new list rather than
     * adding to it.
     */
    private List<AlphaListItem> list = new ArrayList<>();
    private View.OnClickListener clickListener;

    public ForwardContactFragment(View.OnClickListener clickListener) {
        super(R.layout.fragment_forward);
        this.clickListener = clickListener;
    }

    @Override
    public void findView(View view) {
        rv = view.findViewById(R.id.rv);
        llSearch = view.findViewById(R.id.ll_search_tv);
        // With a null listener the search bar does nothing when tapped.
        if (clickListener != null) {
            llSearch.setOnClickListener(clickListener);
        }
        adapter = new ForwardRecentAdapter(list);
        rv.setAdapter(adapter);
        if (onItemClickListener != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
        initData();
    }

    public void initData() {
        getToolBarHelper().setTitle(R.string.im_contact_select);
        // Cancel goes through the activity's back handling, which finishes the activity when this
        // is the only page.
        setTvLeft(R.string.public_cancel, view -> activity.onBackPressed());
        setDividerLineVisibility(false);
        //获取最近联系人列表
        NIMSDK.getMsgService()
                .queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // recents参数即为最近联系人列表（最近会话列表）
                        if (code == ResponseCode.RES_SUCCESS && recents != null) {
                            showDataView();
                            int size = recents.size();
                            Logger.info("获取最近联系人列表 success size=" + size);
                            // A fresh list on every call keeps repeated loads (on resume or when
                            // shown again) from stacking duplicates.
                            list = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                RecentContact info = recents.get(i);
                                AlphaListItem item = new AlphaListItem();
                                item.setItemType(2);
                                item.setItem(info);
                                // Example: with 3 recents, index 0 is the header and index 2 is
                                // last; with 1 recent the same item is both.
                                item.setHeader(i == 0);
                                item.setLast(i == size - 1);
                                list.add(item);
                            }
                            // The adapter row layout depends on the header and last flags set
                            // above.
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            Logger.info("获取最近联系人列表 获取结果失败情况 (状态码 = " + code + ")");
                            showEmptyView();
                        }
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads whenever the page becomes visible again, for example when popping the search
        // page undoes the hide applied to it.
        if (!hidden) {
            initData();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
