/*
 * Shows a selectable list of other destinations of a single type and reports the chosen one to a
 * callback. A background task fetches all destinations from the SDK as JSON and parses them.
 * buildItems then keeps only those whose type equals the "from" argument and checks the one whose
 * number equals the current number. The state shared across these steps is number, from,
 * presenceOtherList and selectedItems. A row click or updateSelectedNumber changes number and
 * rebuilds the list, and a click on the search toolbar hands a deep copy of the current items to
 * the SelectCallback.
 */
package com.jaltalin.linkus.business.setting.presence.dest.sseries;

import android.os.BaseBundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationOthersAdapter;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.PresenceOtherData;
import com.jaltalin.linkus.model.ResultModel;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.ItemClickListener2;

public class DestinationOthersSSeriesFragment extends BaseTabFragment {


    private VerticalRecyclerView recyclerView;
    private LinearLayout searchToolbar;
    private DestinationOthersAdapter adapter;
    /**
     * Non-null only while a load is running; initData uses it to refuse a second concurrent load.
     */
    private BackgroundTask<Void, Void, List<AlphaListItem>> loadTask;
    private String number;
    /**
     * Set to true once any built item matches number and never reset here, so it only decides
     * whether the right-hand text is enabled.
     */
    private boolean hasSelection;
    private List<PresenceOtherData> presenceOtherList;
    /**
     * Holds the entire built list with each item's checked flag, not just the checked items.
     */
    private List<AlphaListItem> selectedItems = new ArrayList<>();

    private String from;

    private ItemClickListener2 itemClickListener;
    public interface SelectCallback {
        void onSelect(List<AlphaListItem> items);
    }

    private SelectCallback selectCallback;

    public DestinationOthersSSeriesFragment(SelectCallback selectCallback) {
        super(R.layout.fragment_dest_others);
        this.selectCallback = selectCallback;
    }

    /**
     * 初始化列表数据
     */
    private List<AlphaListItem> buildItems() {
        // Rebuilds from presenceOtherList each time, so the checked flag follows whatever number
        // holds right now.
        List<AlphaListItem> items = new ArrayList();
        if (CollectionUtils.isNotEmpty(presenceOtherList)) {
            for (PresenceOtherData otherData : presenceOtherList) {
                if (Objects.equals(otherData.getType(), from)) {
                    AlphaListItem item = new AlphaListItem();
                    item.setItemType(16);
                    item.setTitle(otherData.getNumber() + "-" + otherData.getName());
                    // With number "8001", the item for "8001" of the matching type is checked and
                    // every other item is unchecked.
                    if (Objects.equals(number, otherData.getNumber())){
                        item.setChecked(true);
                        hasSelection = true;
                    } else {
                        item.setChecked(false);
                    }
                    item.setData(otherData);
                    items.add(item);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(items)) {
            items.get(0).setFirst(true);
            items.get(items.size() - 1).setLast(true);
        }
        // This method also runs inside doInBackground, where touching the view is not allowed, so
        // there the toggle is skipped and onPostExecute applies it instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setRightTvEnable(hasSelection);
        }
        return items;
    }

    private List<AlphaListItem> fetchItems() {
        ResultModel resultModel = AppSdk.getPresenceOtherDataBlock();
        // Returning null here, as opposed to an empty list, is what makes onPostExecute show the
        // retry view instead of the empty view.
        if (resultModel == null || resultModel.getCode() != 0) {
            return null;
        }
        // If the object is null, the previously parsed presenceOtherList is kept and rebuilt.
        if (resultModel.getObject() != null) {
            String responseStr = resultModel.getObject().toString();
            Logger.info("getPresenceOtherDataList:" + responseStr);
            if (!TextUtils.isEmpty(responseStr)) {
                presenceOtherList = JSON.parseArray(responseStr, PresenceOtherData.class);
            }
        }
        return buildItems();
    }

    private void initData() {
        if(loadTask != null){
            return;
        }
        loadTask = new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {
                return fetchItems();
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> alphaListItems) {
                super.onPostExecute(alphaListItems);
                // Reapplies the selection state that buildItems could not set while it ran off the
                // main thread.
                if (alphaListItems != null) {
                    setRightTvEnable(hasSelection);
                }

                if (alphaListItems == null) {
                    setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, view -> retry(view));
                } else if (alphaListItems.size() == 0) {
                    showEmptyView();
                } else {
                    showDataView();

                    adapter.setDiffNewData(alphaListItems);

                    // Copied into a new list so that later diffs on the adapter's data do not
                    // reuse this list.
                    selectedItems = new ArrayList<>(alphaListItems);
                }
                // Clearing the task here, and also in onCancelled, lets retry and later calls to
                // initData start a new load.
                loadTask = null;
            }

            private void retry(View v) {
                showLoadingView();

                // loadTask is already null by this point, so the guard in initData lets this
                // reload run.
                initData();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadTask = null;
            }
        };
        loadTask.executeParallel();
    }

    @Override
    public void findView(View view) {
        searchToolbar = view.findViewById(R.id.ll_search_toolbar);
        recyclerView = view.findViewById(R.id.rv);
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.settings_presence_no_data);

        BaseBundle bundle = getArguments();
        // getArguments must be non-null and should carry "number" and "from"; a missing "from" is
        // null, which then matches only items whose type is null.
        number = bundle.getString("number");
        from = bundle.getString("from");
        adapter = new DestinationOthersAdapter();
        adapter.setDiffCallback(new DiffSortCallback());
        recyclerView.setAdapter(adapter);

        searchToolbar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (selectCallback != null){
                    // An empty list is passed on as null, so the callback has to handle null.
                    List<AlphaListItem> result = CollectionUtils.isNotEmpty(selectedItems) ? (List<AlphaListItem>) CollectionUtils.deepCopy(selectedItems) : null;
                    selectCallback.onSelect(result);
                }
            }
        });

        adapter.setOnItemClickListener((adapter, view1, position) -> {
            // Selection changes only when an external listener is set; without one, clicking a row
            // does nothing.
            if(itemClickListener != null){
                itemClickListener.onItemClick(adapter, view1 ,position);
                AlphaListItem alphaListItem = (AlphaListItem) (adapter.getItem(position));
                PresenceOtherData otherData = (PresenceOtherData) alphaListItem.getData();
                // The clicked item's number becomes the selection, and the list is rebuilt so that
                // exactly the items with that number appear checked.
                number = otherData.getNumber();
                List<AlphaListItem> items = buildItems();
                this.adapter.setDiffNewData(items);
                selectedItems = new ArrayList<>(items);
            }

        });

        initData();

    }

    public void updateSelectedNumber(String number) {
        // An empty or null number is ignored and leaves the current selection and list unchanged.
        if (!TextUtils.isEmpty(number)) {
            this.number = number;
            List<AlphaListItem> items = buildItems();
            adapter.setDiffNewData(items);
            selectedItems = items;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Interrupts the running fetch so that onPostExecute does not touch the views after
            // the fragment is destroyed.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setOnItemClickListener(ItemClickListener2 listener) {
        itemClickListener = listener;
    }
}
