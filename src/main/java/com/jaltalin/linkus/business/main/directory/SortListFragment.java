package com.jaltalin.linkus.business.main.directory;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.mobile.MobileDetailFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

import cloud.aioc.defaultdialer.R;
import log.Logger;
import popup.Popup;

/**
 * A letter-sorted directory list (extensions, favorites, phone contacts, company and personal
 * contacts) with a letter index at its side and a state page for an empty list.
 * <p>
 * The "select_type" argument gives the selection mode: 0 browses (a tap opens the contact's
 * detail page), any other value picks (the host handles the taps through setOnItemClickListener or
 * setOnItemChildClickListener). A subclass supplies the rows (createSortData) and the adapter that
 * draws them (createAdapter), and calls refreshList(1) whenever its source changed; the other
 * hooks default to a plain list (no popup, no header rows, no filter, page type 0).
 */
public abstract class SortListFragment extends BaseTabFragment {

    /** The adapter made by createAdapter in findView. */
    protected SortAdapter adapter;
    /** Taps on rows, from the host; without one a browsing list opens the contact's detail. */
    protected OnItemClickListener itemClickListener;
    /** Taps on views inside rows (a row's body, a check box), from the host. */
    protected OnItemChildClickListener itemChildClickListener;
    /** The selection mode: the "select_type" argument, or what setSelectMode set. */
    protected int selectMode;

    private RecyclerView recyclerView;
    private LinearLayout indexBar;
    private TextView indexHint;
    private EditText filterEdit;
    private SortData sortData;
    private String filterText = "";

    public SortListFragment() {
        super(R.layout.fragment_sort_list);
    }

    /** The rows to show for the selection mode. */
    protected abstract SortData createSortData(int selectMode);

    /** The adapter drawing the rows for the selection mode. */
    protected abstract SortAdapter createAdapter(int selectMode);

    /** A popup of actions shown on a long press of a row, or null for none. */
    protected BottomPopupView createBottomPopup() {
        return null;
    }

    /** The kind of page (0 plain directory lists, 8 favorites), named in the log of each load. */
    protected int getPageType() {
        return 0;
    }

    /**
     * The item type of entry rows listed above the sorted contacts (favorites, departments), which
     * the letter index skips; 0 when there are none.
     */
    protected int getHeaderType() {
        return 0;
    }

    /** The message of the empty page in place of the one set with setStateViewResId, or empty. */
    protected String getEmptyHint() {
        return null;
    }

    /** The hint of a filter field over the list, which narrows it as the user types; empty for none. */
    protected String getSearchHint() {
        return null;
    }

    @Override
    public void findView(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            selectMode = arguments.getInt("select_type", 0);
        }
        recyclerView = view.findViewById(R.id.rv);
        indexBar = view.findViewById(R.id.ll_index);
        indexHint = view.findViewById(R.id.tv_index_hint);
        filterEdit = view.findViewById(R.id.et_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = createAdapter(selectMode);
        recyclerView.setAdapter(adapter);
        bindItemClickListener();
        indexBar.setOnTouchListener(this::onIndexTouch);
        setupFilter();
    }

    /**
     * Row taps go to the host's item listener, or open the detail page; a tap on a row's body view
     * (R.id.cl, which the adapters report as a child click) counts as a row tap, unless the host
     * set its own child listener, which then takes the child clicks.
     */
    protected void bindItemClickListener() {
        adapter.setOnItemClickListener(this::dispatchItemClick);
        adapter.setOnItemChildClickListener((a, v, position) -> {
            if (v.getId() == R.id.cl) {
                dispatchItemClick(a, v, position);
            }
        });
        adapter.setOnItemLongClickListener((a, v, position) -> showBottomPopup());
        if (itemChildClickListener != null) {
            adapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    private void dispatchItemClick(BaseQuickAdapter<?, ?> a, View v, int position) {
        if (!adapter.isItemEnabled(position)) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(a, v, position);
        } else if (selectMode == 0) {
            openDetail(adapter.getItem(position));
        }
    }

    /** Opens the detail page of the contact a row holds. */
    private void openDetail(AlphaListItem item) {
        Object data = item.getData();
        if (data instanceof ExtensionModel) {
            ExtensionDetailFragment.start(activity, (ExtensionModel) data);
        } else if (data instanceof MobileContactModel) {
            MobileDetailFragment.startContactDetail(activity, (MobileContactModel) data);
        } else if (data instanceof ContactsModel) {
            ContactsModel contact = (ContactsModel) data;
            ContactsDetailFragment.start(activity, contact.getId(), contact.getContactsType());
        }
    }

    private boolean showBottomPopup() {
        BottomPopupView popup = createBottomPopup();
        if (popup == null) {
            return false;
        }
        new Popup.PopupBuilder(activity).asCustom(popup).show();
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Sets the host's child listener; also on the adapter when the view already exists. */
    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        itemChildClickListener = listener;
        if (adapter != null) {
            adapter.setOnItemChildClickListener(listener);
        }
    }

    /**
     * Switches the selection mode, for example to picking once a first row was chosen: the adapter
     * is made again for the new mode and the rows reloaded; the same mode just redraws the rows.
     */
    public void setSelectMode(int mode) {
        if (mode != selectMode && recyclerView != null) {
            selectMode = mode;
            adapter = createAdapter(mode);
            recyclerView.setAdapter(adapter);
            bindItemClickListener();
            refreshList(1);
        } else {
            selectMode = mode;
            onSelectionChanged();
        }
    }

    /** The selection changed: the rows are drawn again with their check marks. */
    public void onSelectionChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the list: mode 1 fetches the rows again (createSortData), any other mode only
     * applies the filter again to the rows already fetched. Before findView it does nothing.
     */
    public void refreshList(int mode) {
        if (adapter == null) {
            return;
        }
        if (mode == 1 || sortData == null) {
            sortData = createSortData(selectMode);
        }
        int lastSize = adapter.getData().size();
        List<AlphaListItem> rows = filterRows(sortData.getItems());
        adapter.setList(rows);
        Logger.info("SortListFragment %s page %d: %d rows", getClass().getSimpleName(), getPageType(), rows.size());
        buildIndexBar(TextUtils.isEmpty(filterText) ? sortData.getLetters(getHeaderType()) : new ArrayList<>());
        updateEmptyState(lastSize, rows.size());
    }

    /**
     * After each load: the empty page when there are no rows (with the index bar hidden), else
     * the list. lastSize is the row count before the load.
     */
    protected void updateEmptyState(int lastSize, int currentSize) {
        if (currentSize > 0) {
            setStateViewVisible(false);
            setIndexBarVisibility(View.VISIBLE);
        } else {
            setStateViewVisible(true);
            setIndexBarVisibility(View.GONE);
        }
    }

    /** Shows the empty page (true) or the list (false). */
    public void setStateViewVisible(boolean visible) {
        if (visible) {
            View page = showEmptyView();
            String hint = getEmptyHint();
            if (page != null && !TextUtils.isEmpty(hint)) {
                TextView message = page.findViewById(R.id.tv_message);
                if (message != null) {
                    message.setText(hint);
                }
            }
        } else {
            showDataView();
        }
    }

    /** Shows the retry page in place of the list, with the index bar hidden. */
    public void showRetryView() {
        setIndexBarVisibility(View.GONE);
        if (stateView != null) {
            stateView.showRetry();
        }
    }

    /** Shows or hides the letter index; it stays hidden while it has no letters. */
    public void setIndexBarVisibility(int visibility) {
        if (indexBar != null) {
            indexBar.setVisibility(indexBar.getChildCount() == 0 ? View.GONE : visibility);
        }
    }

    private void buildIndexBar(List<String> letters) {
        indexBar.removeAllViews();
        // A letter index helps only when the list spans several letters.
        if (letters.size() < 2) {
            return;
        }
        for (String letter : letters) {
            TextView letterView = new TextView(activity);
            letterView.setText(letter);
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextSize(11);
            letterView.setTextColor(getResources().getColor(R.color.blue));
            indexBar.addView(letterView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** A touch or a drag on the index scrolls to the letter under the finger. */
    private boolean onIndexTouch(View v, MotionEvent event) {
        int count = indexBar.getChildCount();
        if (count == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            indexHint.setVisibility(View.GONE);
            return true;
        }
        int index = (int) (event.getY() / indexBar.getHeight() * count);
        index = Math.max(0, Math.min(count - 1, index));
        String letter = ((TextView) indexBar.getChildAt(index)).getText().toString();
        indexHint.setText(letter);
        indexHint.setVisibility(View.VISIBLE);
        int position = adapter.getPositionForLetter(letter, getHeaderType());
        if (position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        return true;
    }

    private void setupFilter() {
        String hint = getSearchHint();
        if (TextUtils.isEmpty(hint)) {
            filterEdit.setVisibility(View.GONE);
            return;
        }
        filterEdit.setVisibility(View.VISIBLE);
        filterEdit.setHint(hint);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterText = s.toString().trim();
                refreshList(0);
            }
        });
    }

    /** The rows whose name (its letters or initials) or number holds the filter text. */
    private List<AlphaListItem> filterRows(List<AlphaListItem> rows) {
        if (TextUtils.isEmpty(filterText)) {
            return new ArrayList<>(rows);
        }
        String upper = filterText.toUpperCase();
        List<AlphaListItem> result = new ArrayList<>();
        for (AlphaListItem row : rows) {
            String name = row.getName() == null ? "" : row.getName();
            boolean match = name.toUpperCase().contains(upper)
                    || (row.getNumber() != null && row.getNumber().contains(filterText))
                    || (row.getAlphaIndex() != null && row.getAlphaIndex().match(filterText, false)[0] >= 0);
            if (match) {
                result.add(row);
            }
        }
        return result;
    }
}
