/*
 * Searches a group's members by keyword. findView flattens ImGroupManager's sorted members into
 * rows and hands them to a TeamMemberSearchPresent. Each text change runs a search, and the
 * presenter reports back through filterComplete. filterComplete swaps the adapter's data and
 * chooses between the data view and the empty view. notifyData rebuilds the rows and repeats the
 * last search. Taps and long presses go to an externally set ItemClickListener.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.im.api.ItemClickListener;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import app.brand.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberSearchFragment extends BaseFragment implements DirectoryFilterListener {
    private TeamMemberSearchAdapter adapter;
    private TeamMemberSearchPresent present;
    private final List<AlphaListItem> list = new ArrayList<>();
    private String mKeyWord;
    private ItemClickListener itemClickListener;


    public TeamMemberSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * Appends to this.list without clearing it, so callers must clear first. notifyData clears
     * first, and findView runs while the field is still empty. Example: a member with both an
     * extension and a mobile yields two rows sharing one model, typed 1000 and 1001. A member with
     * neither yields no row.
     */
    private void convertExt2Sort(List<ExtensionModel> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ExtensionModel extensionModel = list.get(i);
                if (!TextUtils.isEmpty(extensionModel.getExtension())) {
                    AlphaListItem item = new AlphaListItem();
                    item.setName(extensionModel.getName());
                    item.setPinyin(extensionModel.getPinyinModel());
                    item.setSortLetters(extensionModel.getSortLetters());
                    item.setNumber(extensionModel.getExtension());
                    item.setItemType(1000);
                    item.setLevel(0);
                    item.setModel(extensionModel);
                    this.list.add(item);
                }
                if (!TextUtils.isEmpty(extensionModel.getMobile())) {
                    AlphaListItem item = new AlphaListItem();
                    item.setName(extensionModel.getName());
                    item.setPinyin(extensionModel.getPinyinModel());
                    item.setSortLetters(extensionModel.getSortLetters());
                    item.setNumber(extensionModel.getMobile());
                    item.setItemType(1001);
                    item.setLevel(0);
                    item.setModel(extensionModel);
                    this.list.add(item);
                }
            }
        }
    }

    private void switchDiffStateView() {
        // The empty view shows only when there are no results and the keyword is non-empty. A
        // blank or null keyword keeps the data view even with zero rows.
        if (adapter.getData().size() > 0 || TextUtils.isEmpty(mKeyWord)) {
            showDataView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // The cast requires the result list to be an ArrayList. Any other List type throws
        // ClassCastException.
        ArrayList<AlphaListItem> list = (ArrayList<AlphaListItem>) searchResult.getItems();
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        List<ExtensionModel> sortList = ImGroupManager.getInstance().getSortList();
        ExtensionModel contact = IntentUtils.getParcelable(getArguments(), "contact", ExtensionModel.class);
        boolean from = getArguments().getBoolean("from", false);
        convertExt2Sort(sortList);
        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        // The adapter starts with no data, so rows appear only after the presenter reports a
        // search result.
        rv.setAdapter(adapter = new TeamMemberSearchAdapter(null, from, contact));

        present = new TeamMemberSearchPresent();
        present.initData();
        // The presenter stores a copy of the rows, so later edits to this.list reach it only
        // through another setData call.
        present.setData(list);
        present.setOnFilterCompleteListener(this);
        setSearchBar(R.string.public_search,null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // The keyword is trimmed, so input of only spaces counts as empty in
                // switchDiffStateView.
                mKeyWord = editable.toString().trim();
                present.doSearchOperation(mKeyWord,1);
            }
        });
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((AlphaListItem) adapter.getData().get(position));
            }
        });

        adapter.setOnItemLongClickListener((adapter, view12, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick((AlphaListItem) adapter.getData().get(position));
            }
            return true;
        });
    }

    /**
     * Rebuilds the rows from the given members and re-runs the search. mKeyWord is still null if
     * no text has been typed yet.
     */
    public void notifyData(List<ExtensionModel> list) {
        this.list.clear();
        convertExt2Sort(list);
        // The rows must be pushed again because the presenter holds its own copy of the earlier
        // list.
        present.setData(this.list);
        present.doSearchOperation(mKeyWord, 1);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
