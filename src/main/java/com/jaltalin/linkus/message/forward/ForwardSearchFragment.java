/*
 * Search screen for conversations. Each edit of the box trims the text into keyword and passes it
 * to DirectorySearchHelper, which reports back through filterComplete. Results are marked on the
 * filter executor and then set into the adapter in onPostExecute. After that, switchDiffStateView
 * picks the data view or the empty view. Touching the list or tapping the empty page closes the
 * keyboard. Row taps go to the host's listener, and the cancel label uses a listener the host must
 * set before findView.
 */
package com.jaltalin.linkus.message.forward;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.databinding.FragmentForwardSearchBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.brand.SimpleTextWatcher;
import app.search.DirectorySearchHelper;
import app.task.TaskPoolManager;

import java.util.List;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class ForwardSearchFragment extends BaseTabBindingFragment<FragmentForwardSearchBinding> implements DirectoryFilterListener {
    private DirectorySearchHelper filterHelper;
    private ClearEditText searchEdit;
    private TextView cancelView;
    private NoDoubleClickListener searchClickListener;
    private VerticalRecyclerView resultList;
    private ForwardMessageSearchAdapter searchAdapter;
    /**
     * The trimmed current query. Null or empty means nothing has been searched, which keeps the
     * data view showing even with no rows.
     */
    private String keyword;
    private OnItemClickListener itemClickListener = null;


    @Nullable
    private List<AlphaListItem> markAsSearchResults(List<AlphaListItem> items) {
        if (CollectionUtils.isNotEmpty(items)) {
            for (AlphaListItem item : items) {
                item.setState(1);
            }
        }
        return items;
    }

    /**
     * Returning false leaves the touch to the list, so scrolling still works while the keyboard
     * closes.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        closeKeyboard();
        return false;
    }

    private void dispatchItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter, view, position);
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showSoftInput(activity, searchEdit);
    }

    private void onEmptyViewClick(View view) {
        closeKeyboard();
    }

    public static ForwardSearchFragment newInstance() {
        ForwardSearchFragment fragment = new ForwardSearchFragment();
        return fragment;
    }

    private void switchDiffStateView() {
        // The empty page appears only when a non-empty keyword produced no rows; clearing the box
        // always returns to the data view.
        if (searchAdapter.getData().size() > 0 || TextUtils.isEmpty(keyword)) {
            showDataView();
        } else {
            // Tapping the empty page only closes the keyboard.
            showEmptyView().setOnClickListener(this::onEmptyViewClick);
        }
    }

    @Override
    public void filterComplete(SearchResult result) {
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {

                List<AlphaListItem> list = result.getItems();
                return markAsSearchResults(list);
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> list) {
                // setList replaces the rows. switchDiffStateView must run after it because it
                // reads the adapter's size.
                searchAdapter.setList(list);
                searchAdapter.notifyDataSetChanged();
                switchDiffStateView();
            }
        }.executeOnExecutor2(TaskPoolManager.getInstance().getFilterExecutor());
    }

    @Override
    public void findView(View v) {
        searchEdit = v.findViewById(R.id.et_search);
        cancelView = v.findViewById(R.id.tv_cancel);
        resultList = v.findViewById(R.id.rv);
        searchAdapter = new ForwardMessageSearchAdapter();
        resultList.setAdapter(searchAdapter);
        stateView = StateView.h(resultList);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        resultList.setOnTouchListener(this::hideKeyboardOnTouch);
        filterHelper = new DirectorySearchHelper();
        filterHelper.setFilterListener(this);

        searchAdapter.setOnItemClickListener(this::dispatchItemClick);

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every keystroke starts a new search with the trimmed text, and whitespace-only
                // input becomes an empty keyword.
                keyword = s.toString().trim();
                filterHelper.search(keyword);
            }
        });
        // Read only here, so calling setSearchClickListener after findView has no effect on the
        // cancel label.
        if (searchClickListener != null) {
            cancelView.setOnClickListener(searchClickListener);
        }

        // The keyboard is requested 300 ms after the views are built, through a Handler bound to
        // the calling thread's looper.
        new Handler().postDelayed(() -> {
            showKeyboard();
        }, 300);
    }

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentForwardSearchBinding.inflate(getLayoutInflater());
    }

    public void setSearchClickListener(NoDoubleClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    /**
     * Read on each tap, so it may be set after findView.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
