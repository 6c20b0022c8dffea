/*
 * Lists the extensions from ExtensionManager as rows of a DestinationSearchAdapter, ticks the row
 * whose stored value matches selectedValue, and enables the right toolbar button only while some
 * row is ticked. The selection comes from the "number" argument, from a row tap (forwarded to
 * itemClickListener first) or from updateSelectedNumber. Each of these, and every
 * ExtensionChangeEvent from EventBus, rebuilds the whole list through refreshList.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.List;
import java.util.Objects;

import app.brand.CallTypeFormatter;
import app.extension.sync.ExtensionManager;
import event.ExtensionChangeEvent;
import listener.ItemClickListener2;
import log.Logger;

/**
 * Picks the extension a forward goes to: every extension but the user's own, the chosen one
 * ticked. The value compared is the extension number, or "number-name" when the "category"
 * argument is set, as DestinationSearchFragment does. A tap on the search bar runs searchListener.
 */
public class DestinationExtFragment extends BaseTabFragment {
    /** View type of an extension row, drawn by ExtensionItemProvider. */
    private static final int TYPE_EXTENSION = 15;

    /**
     * Set once at construction; when it is null, the search bar gets no click handler.
     */
    private final NoDoubleClickListener searchListener;
    private DestinationSearchAdapter adapter;
    private ItemClickListener2 itemClickListener;
    private String selectedValue;
    /**
     * Read from the "category" argument; it switches valueOf between the bare number and
     * "number-name".
     */
    private boolean showNameWithExtension;

    public DestinationExtFragment(NoDoubleClickListener searchListener) {
        super(R.layout.fragment_dest_others);
        this.searchListener = searchListener;
    }

    @Override
    public void findView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedValue = bundle.getString("number");
            showNameWithExtension = bundle.getBoolean("category", false);
        }
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.settings_presence_no_data);
        adapter = new DestinationSearchAdapter();
        recyclerView.setAdapter(adapter);
        if (searchListener != null) {
            view.findViewById(R.id.ll_search_toolbar).setOnClickListener(searchListener);
        }
        // Without an itemClickListener a tap does nothing, and the tick does not move; with one,
        // the host is told first and then the tick moves to the tapped row.
        adapter.setOnItemClickListener((a, v, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(a, v, position);
                selectedValue = valueOf((AlphaListItem) a.getItem(position));
                refreshList();
            }
        });
        // Guarded because EventBus rejects a second registration of the same subscriber, and
        // findView can run again for a new view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshList();
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in findView, so change events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** The value a forward to this extension row stores. */
    public String valueOf(AlphaListItem item) {
        ExtensionModel extension = (ExtensionModel) item.getData();
        // For example, extension 1001 named Sales gives "1001-Sales" with the flag set, else
        // "1001"; selectedValue must use the same form, or no row is ticked.
        return showNameWithExtension
                ? String.format("%s-%s", extension.getExtension(), extension.getName())
                : extension.getExtension();
    }

    /** Ticks the extension chosen elsewhere (in the search); null or empty keeps the tick. */
    public void updateSelectedNumber(String value) {
        if (value != null && !value.isEmpty()) {
            selectedValue = value;
            refreshList();
        }
    }

    private void refreshList() {
        List<AlphaListItem> items = ExtensionManager.getInstance().getSortList(false);
        boolean selected = false;
        for (int i = 0; i < items.size(); i++) {
            AlphaListItem item = items.get(i);
            // Each refresh resets every row's view type, call type, first/last flags from its
            // position, and tick.
            item.setItemType(TYPE_EXTENSION);
            item.setType(CallTypeFormatter.createSortModel(item.getData(), item.getNumber(), false).getType());
            item.setFirst(i == 0);
            item.setLast(i == items.size() - 1);
            // Objects.equals makes a null selectedValue match no row, so the button stays disabled
            // until a pick.
            boolean checked = Objects.equals(valueOf(item), selectedValue);
            item.setSelected(checked);
            selected |= checked;
        }
        adapter.setList(items);
        setRightTvEnable(selected);
        // An empty list shows the not-found page set in findView instead of the rows.
        if (items.isEmpty()) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    public void setOnItemClickListener(ItemClickListener2 listener) {
        itemClickListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Any change type rebuilds the list from ExtensionManager, on the main thread as the
        // subscription asks.
        Logger.info("DestinationExtFragment handleExtensionChange %d", event.getType());
        refreshList();
    }
}
