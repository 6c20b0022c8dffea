/*
 * Searches extensions while conference participants are being chosen. Text from the search bar is
 * trimmed and handed to an EmptyContactSearch, which reports back through filterComplete. There
 * the results replace the adapter's list and either the empty view or the data view is chosen. The
 * search runs again with the last keyword whenever the selection or the extension data changes, so
 * checkbox and presence icons stay current. Click listeners set through the setters take effect
 * only if the owner sets them before findView runs.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import app.extension.sync.ExtensionStatusManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.brand.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import app.im.list.EmptyContactSearch;

public class CExtSearchFragment extends BaseTabFragment implements DirectoryFilterListener {

    private CExtSearchAdapter adapter;
    private EmptyContactSearch searcher;
    /**
     * Holds the last trimmed search text, which refreshSearch reuses to repeat the search after
     * events.
     */
    private String keyword;
    private VerticalRecyclerView recyclerView;
    private final List<AlphaListItem> items = new ArrayList<>();
    private OnItemClickListener itemClickListener = null;

    private OnItemChildClickListener itemChildClickListener = null;

    public CExtSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private void setupSearchBar() {
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming keeps surrounding spaces out of the query and stops blank input from
                // counting as a search in switchDiffStateView.
                keyword = s.toString().trim();

                searcher.doSearchOperation(keyword, 1);
            }
        });

        // Listeners are applied only here, once. A listener set after this point never reaches the
        // adapter.
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        if (itemChildClickListener != null) {
            adapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("CExtSearchFragment handleMultiSelectChange");
        refreshSearch();
    }

    private void refreshSearch() {
        // Events can arrive before findView has created the adapter and the searcher, so the
        // search is skipped until then.
        if (adapter != null) {
            Logger.info("ExtSearchFragment notifyData");
            searcher.doSearchOperation(keyword, 1);
        }
    }

    private void initData() {
        searcher = new EmptyContactSearch();
        searcher.initData();
        searcher.setOnFilterCompleteListener(this);

        adapter = new CExtSearchAdapter(items);
        recyclerView.setAdapter(adapter);


    }

    private void switchDiffStateView() {
        // The not-found view appears only when a non-empty keyword gave no results. With an empty
        // keyword the data view shows even if the list is empty.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        ArrayList<AlphaListItem> list = (ArrayList<AlphaListItem>) searchResult.getItems();
        adapter.setList(list);
        adapter.notifyDataSetChanged();

        switchDiffStateView();
    }


    @Override
    public void findView(View rootView) {
        ((ConferenceContactsMainFragment) getParentFragment()).hideSearchLayout();
        recyclerView = rootView.findViewById(R.id.rv);
        // EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        // initData must run before setupSearchBar, because setupSearchBar sets listeners on the
        // adapter and its watcher calls the searcher.
        initData();
        setupSearchBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ExtensionChangeEvent event) {
        refreshSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(activity);
        // Presence observation stops here and restarts in onResume, so the two calls stay paired.
        ExtensionStatusManager.getInstance().stopStatusObserve();

    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();

    }


}
