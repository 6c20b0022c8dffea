/*
 * Shows live search results for extension contacts inside the ImContactsActivity host. findView
 * looks up the list, then initData builds an EmptyContactSearch helper and the adapter, then
 * setupSearchBar hides the host's other panels and adds a text watcher. Each text change runs a
 * search, and the helper reports back through filterComplete, which swaps the adapter data and
 * picks the empty or data view. While the fragment is resumed, a MultiSelectChangeEvent reruns the
 * current search so the rows redraw with their new selection state.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.brand.SimpleTextWatcher;
import app.im.list.EmptyContactSearch;
import app.im.list.ExtensionContactHolder;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class ImExtensionSearchFragment extends BaseFragment implements DirectoryFilterListener {
    private ListView listView;
    /**
     * Read from the "select_type" argument (default 0) and handed to every ExtensionContactHolder
     * the adapter creates.
     */
    private int selectType;
    private CommonAdapter<AlphaListItem> adapter;
    /**
     * Last trimmed search text; it stays null until the first text change, and refreshData passes
     * it on as it is.
     */
    private String keyword;
    private EmptyContactSearch searchHelper;
    /**
     * Attached only inside setupSearchBar, so it must be set before findView runs to reach the
     * list.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public ImExtensionSearchFragment() {
        super(R.layout.fragment_im_contacts_search);
    }

    private void setupSearchBar() {
        ((ImContactsActivity)activity).setClExtGroupVisible(false);
        ((ImContactsActivity)activity).setClFavoriteVisible(false);
        ((ImContactsActivity)activity).setTvSearchVisible(false);
        ((ImContactsActivity)activity).setTopRvVisible(false);
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Trimming makes "  101 " search as "101", and whitespace-only input becomes an
                // empty keyword.
                keyword = editable.toString().trim();
                // refreshData passes the same second argument 1, so typing and refreshing run the
                // same kind of search.
                searchHelper.doSearchOperation(keyword, 1);
            }
        });

        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    private void initData() {
        selectType = getArguments().getInt("select_type", 0);
        searchHelper = new EmptyContactSearch();
        searchHelper.initData();
        // Results arrive asynchronously or not through filterComplete, never as a return value
        // here.
        searchHelper.setOnFilterCompleteListener(this::filterComplete);

        // The adapter starts with no data, and every row, whatever its item, gets an
        // ExtensionContactHolder built with the current selectType.
        adapter = new CommonAdapter<AlphaListItem>(null, 1) {
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new ExtensionContactHolder(selectType);
            }
        };
        listView.setAdapter(adapter);
    }

    //切换不同的view状态，
    private void switchDiffStateView() {
        // The empty page shows only for zero rows with a non-empty keyword; zero rows with an
        // empty keyword keeps the data view, so a blank query shows no "not found" page.
        if (adapter.getCount() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();//展示空界面
        } else {
            showDataView();
        }
    }

    /**
     * Returns null until findView has created the adapter.
     */
    public Object getItemAt(int position) {
        if (adapter == null) return null;
        return adapter.getItem(position);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /* interface impl*/
    @Override
    public void filterComplete(SearchResult result) {
        ArrayList<AlphaListItem> items = (ArrayList<AlphaListItem>) result.getItems();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        // This must come after setData because switchDiffStateView reads the new adapter count.
        switchDiffStateView();
    }

    @Override
    public void findView(View contentView) {
        // The order matters: initData sets its adapter on listView, and setupSearchBar's watcher
        // calls the searchHelper that initData creates.
        listView = contentView.findViewById(R.id.lv_contact);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        initData();
        setupSearchBar();
    }

    public void refreshData() {
        // A non-null adapter means findView has run, so searchHelper also exists.
        if (adapter != null) {
            Logger.info("ImExtensionSearchFragment notifyData");
            searchHelper.doSearchOperation(keyword, 1);
        }
    }

    /*multi-select event*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("ImExtensionSearchFragment handleMultiSelectChange");
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment listens for events only while it is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check stops a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
