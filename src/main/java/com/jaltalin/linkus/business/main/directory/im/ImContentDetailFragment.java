/*
 * Lists the messages in one chat that match a query. start packs the query, session type, session
 * id and title into a bundle for the container activity. initData reads them back, runs the
 * session search inside a background task and hands the rows to ImContentDetailAdapter. Tapping a
 * row opens the P2P or team chat at that message. findView creates and attaches the adapter before
 * initData runs, because onPostExecute fills it.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class ImContentDetailFragment extends BaseFragment {

    private VerticalRecyclerView recyclerView;
    private ImContentDetailAdapter adapter;

    public ImContentDetailFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * sessionType travels as an int; initData treats 1 as P2P and any other value as team.
     */
    public static void start(Context context, String query, int sessionType, String sessionId, String title) {
        Intent intent = new Intent(context, InfoContainerActivity.class);
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putInt("sessionType", sessionType);
        args.putString("sessionId", sessionId);
        args.putString("title", title);
        intent.putExtra("data", args);
        // Arguments travel as a nested bundle under "data". The container activity uses type code
        // 16, and initData reads the same four keys from getArguments().
        intent.putExtra("type", 16);
        context.startActivity(intent);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.rv);
        adapter = new ImContentDetailAdapter();
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            AlphaListItem item = (AlphaListItem) adapter.getItem(position);
            MsgIndexRecord searchRecord = (MsgIndexRecord) item.getData();
            IMMessage message = searchRecord.getMessage();
            if (searchRecord.getSessionType() == SessionTypeEnum.P2P) {
                P2PImActivity.jump2Message(getContext(), searchRecord.getSessionId(), SessionHelper.getMyP2pCustomization(), message);
            } else if (searchRecord.getSessionType() == SessionTypeEnum.Team) {
                TeamImActivity.jump2Message(getContext(), searchRecord.getSessionId(), SessionHelper.getTeamCustomization(), message);
            }
        });
        recyclerView.setAdapter(adapter);
        initData();
    }

    public void initData() {
        Bundle arguments = getArguments();
        // Without arguments nothing is loaded and the list stays empty.
        if (arguments == null) return;

        setActionBarTitle(arguments.getString("title"));

        new BackgroundTask<Void, Void, ArrayList<AlphaListItem>>() {
            @Override
            protected ArrayList<AlphaListItem> doInBackground(Void... voids) {
                String query = arguments.getString("query");
                int type = arguments.getInt("sessionType");
                String sessionId = arguments.getString("sessionId");

                SessionTypeEnum sessionTypeEnum = type == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
                // The search runs inside doInBackground, so the result list is built off the
                // caller's thread.
                List<MsgIndexRecord> recordList = NIMClient.getService(LuceneService.class).searchSessionBlock(query, sessionTypeEnum, sessionId);

                ArrayList<AlphaListItem> items = new ArrayList<>();
                for (int i = 0, size = recordList.size(); i < size; i++) {
                    MsgIndexRecord item = recordList.get(i);
                    AlphaListItem resultItem = new AlphaListItem();
                    // First and last flags feed row decoration; the adapter shows the divider on
                    // every row except the last. With a single result both flags are true.
                    resultItem.setFirst(i == 0);
                    resultItem.setLast(i == size - 1);
                    resultItem.setData(item);
                    resultItem.setItemType(10);
                    items.add(resultItem);
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<AlphaListItem> msgIndexRecords) {
                super.onPostExecute(msgIndexRecords);
                // Results replace the adapter's whole list in one step.
                adapter.setList(msgIndexRecords);
                adapter.notifyDataSetChanged();
            }
        }.executeParallel();
    }
}
