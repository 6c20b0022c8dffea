/*
 * Search page for choosing a transfer destination: either an extension or another option from a
 * list passed in the arguments. Each edit of the search box sends the trimmed keyword to the
 * matching searcher. The searcher reports back through filterComplete, which marks the selected
 * item in a BackgroundTask and hands the list to the adapter. Tapping a row forwards the click to
 * the listener set by setOnItemClickListener, then stores the row's value as selectedValue and
 * re-marks the list. The format built in onItemClicked must match the comparisons in
 * filterSelected.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PersonalMenuOption;
import com.jaltalin.linkus.model.PresenceOtherData;

import app.brand.SimpleTextWatcher;
import app.im.list.EmptyContactSearch;
import app.task.TaskPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.ItemClickListener2;

/**
 * Transfer到分机或其他搜索
 */
public class DestinationSearchFragment extends BaseTabFragment implements DirectoryFilterListener {

    /**
     * Last trimmed search text. When it is empty, the data view stays shown even with no results.
     */
    private String keyword;
    private ClearEditText searchEdit;
    private DestinationSearchAdapter adapter;
    /**
     * True when the "from" argument is "extension". It picks the searcher and decides how item
     * data is cast.
     */
    private boolean isExtension;
    private EmptyContactSearch extensionSearcher;
    private OtherSearcher otherSearcher;
    /**
     * Value of the chosen destination, in the same form filterSelected compares: the extension
     * number, "extension-name", the option text, or the number.
     */
    private String selectedValue;
    private ItemClickListener2 itemClickListener = null;
    /**
     * Taken from the "category" argument. It switches extensions to the "extension-name" form, and
     * other items from PresenceOtherData to PersonalMenuOption data.
     */
    private boolean showNameWithExtension;

    /**
     * Attached to the cancel view. When it is null, cancel has no handler.
     */
    private final NoDoubleClickListener clickListener;

    public DestinationSearchFragment(NoDoubleClickListener clickListener) {
        super(R.layout.fragment_dest_search);
        this.clickListener = clickListener;
    }

    /**
     * Marks each item as selected when its value equals selectedValue and returns the same list.
     * Null or empty input is returned unchanged. For example, with showNameWithExtension set,
     * extension 1001 named Sales matches selectedValue "1001-Sales". This method is called from
     * filterComplete's background work and from onItemClicked.
     */
    @Nullable
    private List<AlphaListItem> filterSelected(List<AlphaListItem> items) {
        if (!CollectionUtils.isNotEmpty(items)) {
            return items;
        }
        if (isExtension) {
            for (AlphaListItem item : items) {
                // Extension rows get view type 15, drawn by ExtensionItemProvider.
                item.setItemType(15);
                ExtensionModel extensionModel = (ExtensionModel) item.getData();
                if (showNameWithExtension) {
                    item.setSelected(String.format("%s-%s", extensionModel.getExtension(), extensionModel.getName()).equals(selectedValue));
                } else {
                    item.setSelected(Objects.equals(extensionModel.getExtension(), selectedValue));
                }
            }
        } else {
            for (AlphaListItem item : items) {
                if (showNameWithExtension) {
                    PersonalMenuOption option = (PersonalMenuOption) item.getData();
                    item.setSelected(Objects.equals(selectedValue, option.getText()));
                } else {
                    item.setSelected(Objects.equals(((PresenceOtherData) item.getData()).getNumber(), selectedValue));
                }
            }
        }

        return items;
    }

    @Override
    public void findView(View view) {
        searchEdit = view.findViewById(R.id.et_search);
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);

        Bundle bundle = getArguments();
        selectedValue = bundle.getString("number");
        String from = bundle.getString("from");
        showNameWithExtension = bundle.getBoolean("category", false);

        adapter = new DestinationSearchAdapter();
        recyclerView.setAdapter(adapter);

        stateView = StateView.h(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        recyclerView.setOnTouchListener((v, event) -> onListTouch(v, event));
        isExtension = Objects.equals(from, "extension");
        if (isExtension) {
            extensionSearcher = new EmptyContactSearch();
            extensionSearcher.initData();
            extensionSearcher.setOnFilterCompleteListener(this);
        } else {
            // Other destinations arrive as a serialized list under "data" and are searched by
            // OtherSearcher.
            List<PresenceOtherData> data = IntentUtils.getSerializableArgument(bundle, "data", ArrayList.class);
            otherSearcher = new OtherSearcher();
            otherSearcher.initData();
            otherSearcher.setData(data);
            otherSearcher.setOnFilterCompleteListener(this);

        }

        adapter.setOnItemClickListener((adapter, view1, position) -> onItemClicked(adapter, view1, position));

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Every edit starts a new search, and the results arrive later through
                // filterComplete.
                keyword = editable.toString().trim();

                if (isExtension) {
                    extensionSearcher.doSearchOperation(keyword, 1);
                } else {
                    otherSearcher.doSearchOperation(keyword, 1);
                }

            }
        });

        if (clickListener != null) {
            cancelView.setOnClickListener(clickListener);
        }

        //延时弹出键盘
        new Handler().postDelayed(this::showKeyboard, 300);
    }

    /**
     * Closes the keyboard when the list is touched. It returns false so the RecyclerView still
     * handles scrolling and taps.
     */
    private boolean onListTouch(View view, MotionEvent event) {
        closeKeyboard();
        return false;
    }

    /**
     * Does nothing when no listener is set. Otherwise the listener sees the click first. The row's
     * value then replaces selectedValue, and the current list is re-marked, so the tapped row
     * shows as selected and the others are cleared unless they hold the same value.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter, view, position);

            AlphaListItem alphaListItem = (AlphaListItem) adapter.getItem(position);
            if (isExtension) {
                ExtensionModel extensionModel = (ExtensionModel) alphaListItem.getData();

                if (showNameWithExtension) {
                    selectedValue = String.format("%s-%s", extensionModel.getExtension(), extensionModel.getName());
                } else {
                    selectedValue = extensionModel.getExtension();
                }
            } else {
                if (showNameWithExtension) {
                    PersonalMenuOption option = (PersonalMenuOption) alphaListItem.getData();
                    selectedValue = option.getText();
                } else {
                    PresenceOtherData presenceOtherData = (PresenceOtherData) alphaListItem.getData();
                    selectedValue = presenceOtherData.getNumber();
                }
            }

            setRightTvEnable(true);
            List<AlphaListItem> list = filterSelected(this.adapter.getData());
            this.adapter.setList(list);
            this.adapter.notifyDataSetChanged();

            switchDiffStateView();

        }
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(activity, searchEdit);
    }


    public void setOnItemClickListener(ItemClickListener2 listener) {
        itemClickListener = listener;
    }

    private void onEmptyViewClick(View view) {
        closeKeyboard();
    }

    /**
     * Shows the list when it has rows or when no keyword is typed. Only a non-empty keyword with
     * no results shows the empty state, and tapping that state closes the keyboard.
     */
    private void switchDiffStateView() {
        if (adapter.getData().size() > 0 || TextUtils.isEmpty(keyword)) {
            showDataView();
        } else {
            //show empty view
            showEmptyView().setOnClickListener(this::onEmptyViewClick);
        }
    }

    /**
     * Called by either searcher when filtering ends. Marking runs on the filter executor, and the
     * adapter is refreshed in onPostExecute.
     */
    @Override
    public void filterComplete(SearchResult result) {
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {
                List<AlphaListItem> items = result.getItems();
                return filterSelected(items);
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> alphaListItems) {
                adapter.setList(alphaListItems);
                adapter.notifyDataSetChanged();

                switchDiffStateView();
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());
    }
}
