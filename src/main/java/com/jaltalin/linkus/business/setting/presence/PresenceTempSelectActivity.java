/*
 * Shows a fixed list of six presence options, marks the one whose code arrives in the "data"
 * extra, and hands the tapped option back to the caller. findView builds the list and passes it
 * with the current code to PresenceTempSelectAdapter. It routes row clicks to onItemSelected,
 * which puts the chosen PresenceOption under the same "data" key, sets RESULT_OK and closes the
 * page.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 选择状态页面
 */
public class PresenceTempSelectActivity extends ToolBarActivity {

    private VerticalRecyclerView recyclerView;

    private PresenceTempSelectAdapter adapter;

    public PresenceTempSelectActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.presence_presence);
    }

    @Override
    public void findView() {
        recyclerView = findViewById(R.id.rv);

        // May be null; the adapter then shows no check mark on any row.
        String presence = getIntent().getStringExtra("data");

        List<PresenceOption> data = new ArrayList<>();
        data.add(new PresenceOption(R.string.presence_available, R.drawable.status_available, "available"));
        data.add(new PresenceOption(R.string.presence_away, R.drawable.status_away, "away"));
        data.add(new PresenceOption(R.string.presence_dnd, R.drawable.status_dnd, "do_not_disturb"));
        data.add(new PresenceOption(R.string.presence_lunch_break, R.drawable.status_lunch_break, "launch"));
        data.add(new PresenceOption(R.string.presence_business_trip, R.drawable.status_on_trip, "business_trip"));
        // Only the final option is built with the extra true argument; the adapter hides the
        // divider of rows whose isLast is set.
        data.add(new PresenceOption(R.string.settings_presence_off_work, R.drawable.status_off_work, "off_work", true));

        adapter = new PresenceTempSelectAdapter(data, presence);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(((adapter1, view, position) -> onItemSelected(data, adapter1, view, position)));
    }

    private void onItemSelected(List<PresenceOption> data, BaseQuickAdapter adapter1, View view, int position) {
        PresenceOption option = data.get(position);
        Intent intent = new Intent();
        // The whole option is returned, not just its code; PresenceTemporarilyActivity reads its
        // code, icon and text.
        intent.putExtra("data", option);
        setResult(RESULT_OK, intent);
        finish();
    }
}
