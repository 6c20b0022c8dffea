/*
 * Searches device contacts for one that should receive the number passed in by start. findView
 * creates and loads a MobileContactDirectory. Each edit of the search bar sends the trimmed text
 * to doSearchOperation, and results come back through filterComplete, which replaces the adapter
 * data and updates the empty state. The activity is on EventBus from findView until onDestroy and
 * finishes on the save-success action string.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.brand.SimpleTextWatcher;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class MobileSearchActivity extends ToolBarActivity implements DirectoryFilterListener {

    private MobileSearchAdapter adapter;
    private MobileContactDirectory filter;
    /**
     * The last trimmed search text; it is null until the first edit, which updateEmptyState treats
     * the same as empty.
     */
    private CharSequence keyword;
    private String number;

    @Override
    public void filterComplete(SearchResult data) {
        // The raw cast requires data.getItems() to be an ArrayList at runtime.
        ArrayList<AlphaListItem> virtualContacts = (ArrayList) data.getItems();
        adapter.updateList(virtualContacts, filter);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    // 更新空页面状态
    private void updateEmptyState() {
        // An example of each branch: a blank keyword with zero rows still shows the data view,
        // while keyword "ab" with zero rows takes the other branch. That branch only puts a touch
        // handler on stateView.o() to close the keyboard; returning false lets the touch go on to
        // other handlers.
        if (adapter.getData().size() > 0 || TextUtils.isEmpty(keyword)) {
            showDataView();
        } else {
            stateView.o().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 点击了空页面，就收起键盘
                    closeKeypad();
                    return false;
                }
            });
        }
    }

    public static void start(Context context, String number) {
        Intent intent = new Intent(context, MobileSearchActivity.class);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        filter = new MobileContactDirectory();
        filter.setOnFilterCompleteListener(this);
        filter.initData();
        RecyclerView recyclerView = findViewById(R.id.rv);
        Intent intent = getIntent();
        if (intent != null) {
            number = intent.getStringExtra("number");
        }
        adapter = new MobileSearchAdapter(number);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The StateView is injected around the recycler before setEmptyStateViewResId sets up the
        // not-found page on it.
        stateView = StateView.inject(recyclerView);
        setEmptyStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        recyclerView.setAdapter(adapter);
        setListener();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void setListener() {
        setSearchBar(null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString().trim();
                // keyword is stored before the search starts, so updateEmptyState sees the current
                // text when results arrive.
                keyword = search;
                filter.doSearchOperation(search, 1);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String action) {
        // 判断是否是action来关闭页面
        if ("保存Contacts成功".equals(action)) {
            Logger.info("MobileSearchActivity接收到通知结束页面:" + action);
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
