/*
 * Shows the call logs kept on the phone as grouped rows and rebuilds them whenever the filter
 * changes, the fragment resumes or a CallLogChangeEvent arrives. Each rebuild goes through
 * refreshList, which reads the rows from CombineAdapter.callLogRows with the current missedOnly
 * flag and then lets switchStateView pick the footer, empty view or retry view from the row count
 * and CallLogManager's sync result. findView must run before the other methods, since it creates
 * the adapter and looks up every view they use. The fragment receives events only between onResume
 * and onPause.
 */
package com.jaltalin.linkus.business.calllog.offline.dial;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.refreshlayout.TrackRefreshLayout;
import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import app.calllog.CallLogManager;
import app.calllog2.CallLogCombineAdapter;
import app.extension.sync.ExtensionStatusManager;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;
import cloud.aioc.defaultdialer.R;
import event.CallLogChangeEvent;
import event.RefreshEvent;
import log.Logger;

/**
 * The call log tab when the PBX keeps no call logs online (API below 16): the call logs synced to
 * the phone, one row per run of calls with the same caller and answer state. The header picks
 * all calls or the missed ones; pulling down syncs with the PBX; the clear button deletes every
 * call log after a confirmation. A tap calls back, the edit icon opens the detail screen.
 */
public class CallLogFragment extends BaseTabFragment {
    /**
     * Matches the item type CombineAdapter.callLogRows gives its rows, the type the single
     * provider in CallLogListAdapter draws.
     */
    private static final int TYPE_CALL_LOG = 2;

    /**
     * Read once for each fragment instance; the same strings name the popup items and are compared
     * in onFilterSelected, so both must stay distinct.
     */
    private final String allLabel = App.getInstance().getAppContext().getString(R.string.voicemail_all);
    private final String missedLabel = App.getInstance().getAppContext().getString(R.string.cdr_miss);

    private TextView selectHeaderText;
    private TextView deleteText;
    private VerticalRecyclerView recyclerView;
    private TrackRefreshLayout refreshLayout;
    private CallLogListAdapter adapter;
    /** Only missed calls are listed. */
    private boolean missedOnly = false;

    public CallLogFragment() {
        super(R.layout.fragment_call_log);
    }

    @Override
    public void findView(View view) {
        selectHeaderText = view.findViewById(R.id.tv_select_header);
        deleteText = view.findViewById(R.id.tv_cdr_delete);
        recyclerView = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.trl_cdr);

        // A new adapter is made for each view, and refreshList, confirmClearAll and
        // switchStateView all rely on it being set here.
        adapter = new CallLogListAdapter(new CallLogCombineAdapter(activity));
        recyclerView.setAdapter(adapter);

        // missedOnly is a fragment field, so a re-created view shows the filter chosen before.
        selectHeaderText.setText(missedOnly ? missedLabel : allLabel);
        selectHeaderText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showFilterPopup(v);
            }
        });

        deleteText.setText(R.string.calls_calllogs_clear);
        deleteText.setOnClickListener(this::confirmClearAll);

        // The callback only asks CallLogManager to sync; the list itself is rebuilt later in
        // handleCallLogChange.
        refreshLayout.setOnRefreshListener(new me.dkzwm.widget.srl.a_2() {
            @Override
            public void b() {
                CallLogManager.getInstance().syncCdr();
            }
        });
        refreshLayout.setTrackTouch(CallLogFragment::postRefreshEvent);
    }

    private void showFilterPopup(View v) {
        List<GroupItem> items = new ArrayList<>();
        // Builds the two choices with the current filter marked; the chosen position indexes this
        // same list in onFilterSelected.
        String selected = missedOnly ? missedLabel : allLabel;
        items.add(new GroupItem(allLabel, Objects.equals(allLabel, selected)));
        items.add(new GroupItem(missedLabel, Objects.equals(missedLabel, selected)));
        new popup.Popup.PopupBuilder(v.getContext())
                .s(false)
                .m(true)
                .q(true)
                .i(new GroupPopupView(v.getContext(), items, position -> onFilterSelected(items, position)))
                .H();
    }

    private void onFilterSelected(List<GroupItem> items, int position) {
        // The choice is told by its label: picking the missed label while all calls show turns
        // missed to true, which differs from missedOnly and switches the list.
        boolean missed = Objects.equals(items.get(position).getName(), missedLabel);
        // Picking the filter already shown changes nothing and skips the rebuild.
        if (missed == missedOnly) {
            return;
        }
        missedOnly = missed;
        selectHeaderText.setText(missed ? missedLabel : allLabel);
        refreshList();
    }

    private void confirmClearAll(View v) {
        // With no rows there is nothing to clear, so no dialog is shown.
        if (!CollectionUtils.isNotEmpty(adapter.getData())) {
            return;
        }
        DialogUtils.showConfirmDialog(activity, 0, R.string.cdr_tip_clear_all_confirm, R.string.public_ok,
                R.string.public_cancel, CallLogFragment::runClearAll, null, true);
    }

    private static void runClearAll(DialogInterface dialog, int which) {
        // The deletion is wrapped in a FutureTask and handed to TaskPoolManager's data-sync queue
        // instead of running inside the dialog callback.
        FutureTask<Void> task = new FutureTask<>(CallLogFragment::deleteAllCallLogs);
        TaskPoolManager.getInstance().submitDataSync(task);
    }

    /**
     * Failures are reported, not thrown; the data-sync task is removed in any case.
     */
    private static Void deleteAllCallLogs() {
        try {
            CallLogManager.getInstance().deleteAllCallLogs();
        } catch (Exception e) {
            ErrorReporter.report(e, "deleteAllCallLogs");
        } finally {
            // Pairs with submitDataSync in runClearAll, so the queue entry is released even when
            // the deletion fails.
            TaskPoolManager.getInstance().removeDataSyncTask();
        }
        // A Callable of Void must return something, and null is the only Void value.
        return null;
    }

    private static void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * The View overload lets click listeners, such as the empty view's, post the same
     * RefreshEvent.
     */
    private static void postRefreshEvent(View v) {
        EventBus.getDefault().post(new RefreshEvent());
    }

    private void retrySync(View v) {
        // The retry view is taken off before the refresh layout is called again, so it is not left
        // showing.
        adapter.removeEmptyView();
        refreshLayout.g(false);
    }

    private void refreshList() {
        // Always rebuilt from CallLogManager's current logs, so a filter change needs no other
        // state.
        List<AlphaListItem> items = CombineAdapter.callLogRows(missedOnly);
        adapter.setList(items);
        switchStateView(items.size());
    }

    /**
     * Rows end with the end-of-list footer. With none, a synced list shows the empty view, a
     * failed sync the retry view; before the first sync the refresh indicator stays.
     */
    private void switchStateView(int count) {
        // -1 before any sync, 0 after a successful one, 1 after a failed one; for example, count 0
        // with result 1 shows the retry view, and count 3 shows the footer whatever the result.
        int syncResult = CallLogManager.getSyncResult();
        if (refreshLayout.Z() && syncResult != -1) {
            refreshLayout.v0();
        }
        // Clearing first keeps repeated calls from stacking footers or empty views.
        adapter.removeAllFooterView();
        adapter.removeEmptyView();
        Logger.debug("CallLogFragment switchStateView count=%d, syncResult=%d", count, syncResult);
        if (count > 0) {
            View footerView = LayoutInflater.from(activity).inflate(R.layout.item_empty, recyclerView, false);
            // The footer sits at index 0 and is the only one, since all were removed above.
            adapter.setFooterView(footerView, 0);
        } else if (syncResult == 0) {
            View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_cdr_empty, recyclerView, false);
            adapter.setEmptyView(emptyView);
            emptyView.setOnClickListener(CallLogFragment::postRefreshEvent);
        } else if (syncResult == 1) {
            View retryView = LayoutInflater.from(activity).inflate(R.layout.layout_cdr_retry, recyclerView, false);
            adapter.setEmptyView(retryView);
            retryView.setOnClickListener(this::retrySync);
        }
    }

    /**
     * MAIN makes the adapter update run on the UI thread even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        Logger.info("CallLogFragment callLogChangeEvent result=%d", event.getResult());
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and stopped in onPause, so observing runs only while the tab is visible.
        ExtensionStatusManager.getInstance().startStatusObserve();
        // EventBus throws when a subscriber registers twice, and onResume can run again without a
        // matching register having been undone.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Never synced: the refresh layout starts the sync; otherwise the cached logs show at once.
        if (CallLogManager.getSyncResult() == -1 && CallLogManager.getInstance().isCallLogEmpty()) {
            refreshLayout.g(true);
        } else {
            // With logs already on the phone, or after any sync, the list is rebuilt from what
            // CallLogManager holds.
            refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserve();
        // Unregistering here means no change events arrive while the tab is paused; onResume
        // registers again.
        EventBus.getDefault().unregister(this);
        if (refreshLayout.Z()) {
            refreshLayout.v0();
        }
    }

    /** Every row is a group of call logs, drawn by the call-log row provider. */
    private static class CallLogListAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

        @SuppressWarnings({"unchecked", "rawtypes"})
        CallLogListAdapter(CallLogCombineAdapter provider) {
            addItemProvider((BaseItemProvider) provider);
        }

        @Override
        protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
            // Every row goes to the one provider added in the constructor, whatever the data
            // holds.
            return TYPE_CALL_LOG;
        }
    }
}
