/*
 * Loads the transfer queues every time the page's view is created, on the SDK executor, showing a
 * loading page meanwhile. A null result shows an error page whose reload button runs the load
 * again; otherwise showRows fills the list or shows the empty page. The loading flag lets only one
 * load run at a time, and row taps go to the listener set before the view was created.
 */
package com.jaltalin.linkus.message.transfer;

import android.view.View;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import app.call.ConversationManager;
import app.task.TaskPoolManager;
import listener.ItemClickListener2;

/**
 * The queues the PBX offers as transfer targets ("chat/transferoptions"), loaded each time the
 * page is opened. A failed load can be retried.
 */
public class MessageTransferQueueFragment extends BaseTabFragment {
    private QueueAdapter adapter;
    private ItemClickListener2 itemClickListener;
    /**
     * True while a load runs; another call in that time, such as a second reload tap, is dropped.
     */
    private boolean loading;

    public MessageTransferQueueFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.message_transfer_no_queue);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // The listener must be set before findView; set later, it does not reach this adapter.
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        loadQueues();
    }

    private void loadQueues() {
        if (loading) {
            return;
        }
        loading = true;
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected void onPreExecute() {
                showLoadingView();
            }

            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {
                // Loads the options and then reads the manager's queue list, so getQueueItems
                // gives what that load produced.
                ConversationManager.getInstance().loadTransferQueues();
                return ConversationManager.getInstance().getQueueItems();
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> items) {
                // Cleared before the isAdded check, so a load that ends after the page has gone
                // does not block the next one.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                if (items == null) {
                    // null: the options could not be read.
                    setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error,
                            R.string.public_reload, R.drawable.selector_button_blue, v -> loadQueues());
                    return;
                }
                // An empty list, unlike null, is not an error: showRows shows the empty page for
                // it.
                showRows(MessageTransferQueueFragment.this, adapter, items);
            }

            @Override
            protected void onCancelled() {
                loading = false;
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getSdkExecutor());
    }

    public void setOnItemClickListener(ItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Shows the rows on the page, the last one without its divider, or the empty page for none. */
    public static void showRows(BaseTabFragment page, BaseQuickAdapter<AlphaListItem, ?> adapter, List<AlphaListItem> items) {
        // The adapter gets a new list, but the items are shared and their last flag is changed in
        // place; with 3 items only index 2 is marked last.
        List<AlphaListItem> list = new ArrayList<>(items);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setLast(i == list.size() - 1);
        }
        adapter.setList(list);
        // No rows shows the empty page; any row shows the list.
        if (CollectionUtils.isNotEmpty(list)) {
            page.showDataView();
        } else {
            page.showEmptyView();
        }
    }

    /** One queue per row: its name. */
    static class QueueAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
        QueueAdapter() {
            super(R.layout.item_transfer_queue);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
            holder.setText(R.id.tv_queue_name, item.getName());
            // The last row has no divider.
            holder.setGone(R.id.line_divider, item.isLast());
        }
    }
}
