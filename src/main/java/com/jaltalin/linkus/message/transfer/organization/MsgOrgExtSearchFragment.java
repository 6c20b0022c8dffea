/*
 * Runs a live extension search inside the message transfer screen. Each edit in the search bar
 * trims the text into keyword and passes it to an EmptyContactSearch. That searcher reports back
 * through filterComplete, which swaps the adapter's list and chooses between the empty view and
 * the data view. An ExtensionChangeEvent reruns the search with the last keyword so results follow
 * extension updates. The fragment registers on the EventBus in findView and unregisters in
 * onDestroy.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import app.brand.SimpleTextWatcher;
import app.im.list.EmptyContactSearch;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.MessageTransferMainFragment;

import java.util.ArrayList;
import java.util.List;

import event.ExtensionChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import listener.ItemClickListener2;

public class MsgOrgExtSearchFragment extends BaseTabFragment implements DirectoryFilterListener {

    private EmptyContactSearch searcher;

    private VerticalRecyclerView recyclerView;

    private String keyword;

    /**
     * The adapter is created over this empty list. Later results arrive through setList rather
     * than by filling this list.
     */
    private final List<AlphaListItem> results = new ArrayList<>();


    public MsgOrgExtSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private MsgOrgExtSearchAdapter adapter;

    @Override
    public void findView(View view) {
        ((MessageTransferMainFragment) getParentFragment()).hideSearchButton();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = view.findViewById(R.id.rv);

        // These resources are the image and text of the empty view that switchDiffStateView shows
        // for a search with no hits.
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        // initData must run before setupSearchBar. The text watcher calls the searcher, and the
        // click listener is attached to the adapter, and initData creates both.
        initData();
        setupSearchBar();
    }


    /**
     * This listener is applied only in setupSearchBar. It therefore takes effect only if
     * setOnItemClickListener is called before findView runs.
     */
    private ItemClickListener2 itemClickListener = null;

    private void setupSearchBar() {
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                keyword = editable.toString().trim();

                // The second argument is passed unchanged on every search, including the rerun in
                // refreshResults.
                searcher.doSearchOperation(keyword, 1);
            }
        });
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ExtensionChangeEvent event) {
        refreshResults();
    }

    private void refreshResults() {
        // A non-null adapter means findView has run, so the searcher exists. Before any text is
        // typed, keyword is still null when this runs.
        if (adapter != null) {
            Logger.info("ExtSearchFragment notifyData");
            searcher.doSearchOperation(keyword, 1);
        }
    }

    private void initData() {
        searcher = new EmptyContactSearch();
        searcher.initData();
        searcher.setOnFilterCompleteListener(this::filterComplete);
        adapter = new MsgOrgExtSearchAdapter(results);
        recyclerView.setAdapter(adapter);
    }


    private void switchDiffStateView() {
        // The empty view needs both zero results and a non-blank keyword. For example, 0 results
        // with keyword "" still shows the data view, so an untouched search bar does not show the
        // not-found page.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }


    @Override
    public void filterComplete(SearchResult result) {
        ArrayList<AlphaListItem> items;
        // The raw cast requires the searcher to return an ArrayList at runtime.
        items = (ArrayList) result.getItems();
        adapter.setList(items);
        adapter.notifyDataSetChanged();
        switchDiffStateView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard opened by the search bar whenever the fragment leaves the
        // foreground.
        KeyboardUtils.hideKeyboard(activity);

    }


    public void setOnItemClickListener(ItemClickListener2 itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }

}
