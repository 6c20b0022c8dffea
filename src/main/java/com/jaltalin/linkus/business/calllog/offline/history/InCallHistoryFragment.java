/*
 * Shows call history grouped into rows, switchable between all calls and missed calls through a
 * popup filter. findView reads the "type" argument, builds both row lists once from CallLogManager
 * and creates an empty adapter. onResume then shows the list that selectedTab names. Picking a
 * filter label updates the header text and selectedTab and swaps the adapter's list. The lists are
 * not rebuilt on resume, because loadCallLogs runs only from findView.
 */
package com.jaltalin.linkus.business.calllog.offline.history;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.CallLogManager;
import app.extension.sync.ExtensionStatusManager;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.StatusBarHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class InCallHistoryFragment extends BaseFragment {

    private InCallHistoryAdapter adapter;
    /**
     * 1 means the all list and 2 the missed list, as onFilterSelected sets them; findView resets
     * it to 1.
     */
    public int selectedTab = 1;
    private int callLogType;

    /**
     * The row lists are filled only by loadCallLogs and handed to the adapter whole by showAllList
     * and showMissedList.
     */
    private final ArrayList<AlphaListItem> allItems = new ArrayList<>();
    private final ArrayList<AlphaListItem> missedItems = new ArrayList<>();

    private LinearLayout typeSwitchLayout;
    private TextView headerText;
    /**
     * The labels are read once, at construction, from the application context; tab selection
     * compares selectedLabel with allLabel by string equality.
     */
    private final String allLabel = App.getInstance().getAppContext().getString(R.string.voicemail_all);
    private final String missedLabel = App.getInstance().getAppContext().getString(R.string.cdr_miss);
    private final List<String> filterLabels = Arrays.asList(allLabel, missedLabel);
    private String selectedLabel = allLabel;

    public InCallHistoryFragment() {
        super(R.layout.fragment_incall_history);
    }

    /**
     * Returns one item per label, all first and then missed, flagging only the one equal to the
     * current selection.
     */
    private List<GroupItem> buildFilterItems() {
        List<GroupItem> list = new ArrayList<>();
        for (String label : filterLabels) {
            if (Objects.equals(label, selectedLabel)) {
                list.add(new GroupItem(label, true));
            } else {
                list.add(new GroupItem(label, false));
            }
        }
        return list;
    }

    /**
     * The same copied list is grouped twice, the second time with the flag true for the missed
     * list. Each group becomes one row taking name, number and sort data from its first entry, so
     * every group must hold at least one log. The existing lists are cleared before rows are added.
     */
    private void loadCallLogs() {
        allItems.clear();
        missedItems.clear();
        ArrayList<CallLogModel> callLogModelsList = new ArrayList<>(CallLogManager.getInstance().getCallLogs());
        ArrayList<ArrayList<CallLogModel>> lists = CallLogManager.getInstance().groupCallLogs(callLogModelsList, false);
        ArrayList<ArrayList<CallLogModel>> missedList = CallLogManager.getInstance().groupCallLogs(callLogModelsList, true);
        int l1 = lists.size();
        int l2 = missedList.size();

        if (l1 > 0) {
            for (ArrayList<CallLogModel> carLogModels : lists) {
                AlphaListItem item = new AlphaListItem();
                item.setName(carLogModels.get(0).getName());
                item.setSortLetters(carLogModels.get(0).getSortModel().getSortLetters());
                item.setSortKey(carLogModels.get(0).getSortModel().getSortKey());
                item.setNumber(carLogModels.get(0).getNumber());
                item.setCallLogs(carLogModels);
                allItems.add(item);
            }
            // Only the final row is flagged as last; with 3 groups, that is index 2.
            allItems.get(l1 - 1).setLast(true);
        }

        if (l2 > 0) {
            for (ArrayList<CallLogModel> mLogModels : missedList) {
                AlphaListItem item = new AlphaListItem();
                item.setName(mLogModels.get(0).getName());
                item.setSortLetters(mLogModels.get(0).getSortModel().getSortLetters());
                item.setSortKey(mLogModels.get(0).getSortModel().getSortKey());
                item.setNumber(mLogModels.get(0).getNumber());
                item.setCallLogs(mLogModels);
                missedItems.add(item);
            }
            missedItems.get(l2 - 1).setLast(true);
        }
    }

    private void bindTypeSwitch() {
        typeSwitchLayout.setOnClickListener(this::showFilterPopup);
    }

    private void onFilterSelected(List list, int item) {
        // item is an index into the list built when the popup opened; any label other than
        // allLabel selects the missed list.
        selectedLabel = ((GroupItem) list.get(item)).getName();
        headerText.setText(selectedLabel);
        if (Objects.equals(allLabel, selectedLabel)) {
            selectedTab = 1;
            showAllList();
        } else {
            selectedTab = 2;
            showMissedList();
        }
    }

    private void showFilterPopup(View v) {
        List<GroupItem> items = buildFilterItems();
        // The items are rebuilt on every open so the selected flag follows the current label, and
        // the callback resolves its index against that same list.
        new popup.Popup.PopupBuilder(v.getContext()).s(false).m(true).q(true).i(new GroupPopupView(v.getContext(), items, item -> onFilterSelected(items, item))).H();
    }

    private void onBackClick(View v) {
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void findView(View v) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, callLogType keeps its default of 0; with arguments but no "type"
            // key, getInt also returns 0.
            callLogType = bundle.getInt("type", 0);
        }

        selectedTab = 1;

        RecyclerView recyclerView = v.findViewById(R.id.tab_dial_calllog_rv);
        typeSwitchLayout = v.findViewById(R.id.ll_switch_msg_type);
        headerText = v.findViewById(R.id.tv_select_header);
        bindTypeSwitch();

        loadCallLogs();
        // The adapter starts empty here; rows appear only when showAllList or showMissedList is
        // called.
        adapter = new InCallHistoryAdapter(activity, callLogType);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        setupToolbar();

        // In dark mode the status bar takes the toolbar colour and dark styling; otherwise only
        // light mode is set.
        if (ScreenUtils.isDarkMode(activity)) {
            StatusBarHelper.setColor(activity, ContextCompat.getColor(activity, R.color.toolbar_background), 1);
            StatusBarHelper.setDarkMode(activity);
        } else {
            StatusBarHelper.setLightMode(activity);
        }
    }

    /**
     * Replaces the adapter contents and triggers a full rebind, with no item animations.
     */
    public void showAllList() {
        adapter.setList(allItems);
        adapter.notifyDataSetChanged();
    }

    public void showMissedList() {
        adapter.setList(missedItems);
        adapter.notifyDataSetChanged();
    }

    public void setupToolbar() {
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        setActionBarTitle(R.string.cdr_calllogs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Status observation is paired with onResume so it runs only while the fragment is
        // visible.
        ExtensionStatusManager.getInstance().stopStatusObserve();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();

        // The list matching the current tab is re-applied; any other tab value leaves the adapter
        // as it is.
        if (selectedTab == 1) {
            this.showAllList();
        } else if (selectedTab == 2) {
            this.showMissedList();
        }
    }
}
