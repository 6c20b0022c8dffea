/*
 * Runs an extension search screen. Each change in the search bar trims the text, stores it as the
 * keyword and hands it to an EmptyContactSearch helper. The helper's filter-complete callback
 * replaces the adapter's rows and chooses between the data view and the empty view. findView
 * builds the helper and adapter before attaching listeners, since the text watcher and refresh
 * both use the helper. An ExtensionChangeEvent reruns the last keyword while the fragment is
 * visible. Presence observation runs only between onResume and onPause.
 */
package com.jaltalin.linkus.business.main.directory.ext.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import app.brand.SimpleTextWatcher;

import app.extension.sync.ExtensionStatusManager;

import java.util.ArrayList;
import java.util.List;

import app.im.list.EmptyContactSearch;

import event.ExtensionChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import listener.ItemClickListener;

public class ExtSearchFragment extends BaseTabFragment implements DirectoryFilterListener {

    private VerticalRecyclerView recyclerView;
    private ExtSearchAdapter adapter;
    private String keyword;
    /**
     * Backing list handed to the adapter at creation; onItemClick reads the tapped row from it by
     * position.
     */
    private List<AlphaListItem> items = new ArrayList<>();

    private EmptyContactSearch searchHelper;
    /**
     * When set, replaces the default tap handler that opens the extension detail.
     */
    private ItemClickListener itemClickListener = null;

    public ExtSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * Rows with no model attached are ignored; otherwise the keyboard is hidden before the detail
     * screen opens.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ExtensionModel extensionModel = (ExtensionModel) items.get(position).getData();
        if (extensionModel != null) {
            KeyboardUtils.hideKeyboard(activity);
            ExtensionDetailFragment.start(activity, extensionModel);
        }
    }

    private void initListeners() {
        //搜索框监听
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                keyword = s.toString().trim();
                searchHelper.doSearchOperation(keyword, 1);
            }
        });

        // This is checked only once, in initListeners, so setOnItemClickListener must be called
        // before findView runs to take effect.
        if (itemClickListener == null) {
            //点击items打开详情
            adapter.setOnItemClickListener(ExtSearchFragment.this::onItemClick);
        } else {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InfoContainerActivity.class);
        // The container activity chooses the fragment to show from this type code.
        intent.putExtra("type", 15);
        context.startActivity(intent);
    }

    private void refreshSearch() {
        // Guards against an event that arrives before findView has built the adapter; the helper
        // is created just before it, so both exist together.
        if (adapter != null) {
            Logger.info("ExtSearchFragment notifyData");
            searchHelper.doSearchOperation(keyword, 1);
        }
    }

    private void initData() {
        searchHelper = new EmptyContactSearch();
        searchHelper.initData();
        searchHelper.setOnFilterCompleteListener(this::filterComplete);

        adapter = new ExtSearchAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * An empty list still shows the data view while no keyword is typed, so the blank start state
     * does not read as "not found". Only a non-empty keyword with no hits shows the empty view.
     */
    private void switchDiffStateView() {
        if (adapter.getData().size() > 0) {
            showDataView();
        } else {
            if (TextUtils.isEmpty(keyword)) {
                showDataView();
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // The cast assumes the helper hands back an ArrayList.
        ArrayList<AlphaListItem> results = (ArrayList<AlphaListItem>) searchResult.getItems();
        adapter.setList(results);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    @Override
    public void findView(View view) {
        // The isRegistered check keeps a repeated findView from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.rv);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        initData();
        initListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ExtensionChangeEvent event) {
        // Hidden fragments skip the refresh.
        if (!isHidden()) refreshSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presence observation is stopped while the screen is not in front and restarted in
        // onResume.
        ExtensionStatusManager.getInstance().stopStatusObserve();
        KeyboardUtils.hideKeyboard(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
