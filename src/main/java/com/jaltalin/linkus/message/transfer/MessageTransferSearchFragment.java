/*
 * Filters transfer targets on each change of the toolbar search field: trimmed text is matched
 * against extensions through ExtensionManager, with the user's own extension skipped, and against
 * the loaded queue names without regard to case. The field and the EventBus registration are set
 * up in findView and undone in onDestroyView; an extension change event repeats the search. Taps
 * go to the listener set before the view was created.
 */
package com.jaltalin.linkus.message.transfer;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.brand.SimpleTextWatcher;
import app.call.ConversationManager;
import app.extension.sync.ExtensionManager;
import app.manager.AppManager;
import event.ExtensionChangeEvent;
import listener.ItemClickListener2;
import log.Logger;

/**
 * Searches the transfer targets as the user types in the toolbar: the extensions whose name or
 * number holds the text (the user's own left out), then the queues whose name holds it.
 */
public class MessageTransferSearchFragment extends BaseTabFragment {
    private SearchAdapter adapter;
    private ItemClickListener2 itemClickListener;
    /**
     * Starts empty, so nothing is listed until the user types.
     */
    private String keyword = "";
    private EditText searchField;
    private final SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Trims before searching: "  sal " becomes "sal", and whitespace alone becomes "" and
            // clears the results.
            keyword = s.toString().trim();
            search();
        }
    };

    public MessageTransferSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View view) {
        ((MessageTransferMainFragment) getParentFragment()).hideSearchButton();
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        searchField = getToolBarHelper().setSearchBar(R.string.public_search, null, watcher);
        if (searchField != null) {
            // Setting "" runs the watcher, so a search on the empty keyword runs at once and shows
            // an empty list in the data view.
            searchField.setText("");
        }
        // The guard avoids registering twice when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void search() {
        // An event can arrive before findView has made the adapter.
        if (adapter == null) {
            return;
        }
        List<AlphaListItem> results = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword)) {
            ExtensionModel self = ExtensionManager.getInstance().getSelfExtension();
            // Extension matching is left to ExtensionManager; only the user's own extension is
            // filtered out here.
            for (AlphaListItem item : ExtensionManager.getInstance().searchExtensions(keyword)) {
                Object data = item.getData();
                if (self != null && data instanceof ExtensionModel && ((ExtensionModel) data).getExtId() == self.getExtId()) {
                    continue;
                }
                results.add(item);
            }
            // Queues come from the manager's last load; with no list, only extensions are matched.
            List<AlphaListItem> queues = ConversationManager.getInstance().getQueueItems();
            if (queues != null) {
                // Both sides are upper-cased with Locale.ROOT, so matching ignores case whatever
                // the device language: "sal" matches "Sales".
                String upper = keyword.toUpperCase(Locale.ROOT);
                for (AlphaListItem queue : queues) {
                    if (queue.getName() != null && queue.getName().toUpperCase(Locale.ROOT).contains(upper)) {
                        results.add(queue);
                    }
                }
            }
        }
        adapter.setList(results);
        // The not-found page shows only for typed text with no match; an empty keyword shows the
        // empty list instead.
        if (results.isEmpty() && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    /**
     * Delivered on the main thread because search updates the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("MessageTransferSearchFragment handleExtensionChange %d", event.getType());
        search();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard opened for the toolbar field.
        KeyboardUtils.hideKeyboard(activity);
    }

    @Override
    public void onDestroyView() {
        // The toolbar's field outlives this page: its text and this page's watcher are taken off.
        if (searchField != null) {
            searchField.removeTextChangedListener(watcher);
            searchField.setText("");
            searchField = null;
        }
        // Pairs with the register call in findView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void setOnItemClickListener(ItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** Extension rows with their avatar, queue rows with the queue mark. */
    private static class SearchAdapter extends BaseQuickAdapter<AlphaListItem, BaseViewHolder> {
        SearchAdapter() {
            super(R.layout.item_mobile_contact);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
            // The shared contact row layout has a catalog header and a selection button; this list
            // hides both.
            holder.setGone(R.id.alpha_list_catalog_container, true);
            holder.setGone(R.id.alphalist_select_rb, true);
            AvatarImageView avatar = holder.getView(R.id.alphalist_photo_civ);
            Object data = item.getData();
            // Extension rows load the extension's photo; any other row, such as a queue, gets the
            // fixed queue icon.
            if (data instanceof ExtensionModel) {
                avatar.loadAvatar(AppManager.extensionPhotoJson((ExtensionModel) data));
            } else {
                avatar.setImageResource(R.mipmap.icon_transfer_queue);
            }
            holder.setText(R.id.alphalist_name_tv, item.getName());
            List<AlphaListItem> data1 = getData();
            // The divider is hidden on the row that is the same object as the list's last entry.
            holder.setGone(R.id.line_divider, CollectionUtils.isNotEmpty(data1) && data1.get(data1.size() - 1) == item);
        }
    }
}
