package com.jaltalin.linkus.im.session.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.business.main.directory.im.ImContentDetailAdapter;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

import app.brand.SimpleTextWatcher;
import cloud.aioc.defaultdialer.R;

/**
 * Searches the messages of one chat: the toolbar becomes a search field, and each change of the
 * text lists the chat's messages holding every word of it, newest first, with the words
 * highlighted. A tap opens the chat at that message.
 */
public class SearchMessageActivity extends ToolBarActivity {

    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    private String sessionId;
    private SessionTypeEnum sessionType;
    private ImContentDetailAdapter adapter;
    /** Counts the searches started, so an older search finishing late is dropped. */
    private int searchSeq;

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionType = IntentUtils.getSerializable(getIntent(), EXTRA_SESSION_TYPE, SessionTypeEnum.class);
        if (TextUtils.isEmpty(sessionId) || sessionType == null) {
            finish();
            return;
        }
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImContentDetailAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            MsgIndexRecord record = (MsgIndexRecord) adapter.getItem(position).getData();
            if (record.getSessionType() == SessionTypeEnum.Team) {
                TeamImActivity.jump2Message(this, record.getSessionId(), SessionHelper.getTeamCustomization(), record.getMessage());
            } else {
                P2PImActivity.jump2Message(this, record.getSessionId(), SessionHelper.getMyP2pCustomization(), record.getMessage());
            }
        });
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.public_search_result);
        adapter.setEmptyView(empty);
        adapter.setUseEmpty(false);

        setSearchBar(null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                search(editable.toString().trim());
            }
        });
    }

    private void search(String query) {
        final int seq = ++searchSeq;
        if (TextUtils.isEmpty(query)) {
            adapter.setUseEmpty(false);
            adapter.setList(new ArrayList<>());
            return;
        }
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {
                List<MsgIndexRecord> records = NIMClient.getService(LuceneService.class)
                        .searchSessionBlock(query, sessionType, sessionId);
                List<AlphaListItem> items = new ArrayList<>();
                for (int i = 0; i < records.size(); i++) {
                    AlphaListItem<MsgIndexRecord> item = new AlphaListItem<>();
                    item.setData(records.get(i));
                    item.setFirst(i == 0);
                    item.setLast(i == records.size() - 1);
                    item.setItemType(10);
                    items.add(item);
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> items) {
                if (seq != searchSeq || isFinishing()) {
                    return;
                }
                adapter.setUseEmpty(true);
                adapter.setList(items);
            }
        }.executeParallel();
    }
}
