/*
 * Shows one conference's name, how many members have read it, and a list of each member's read
 * status. `launch` puts the member list in the intent as a Serializable extra under "data" and the
 * name under "name", and `findView` reads both back under the same keys to fill the header and the
 * list adapter.
 */
package com.jaltalin.linkus.business.media;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.GVReadStatusModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GVDetailActivity extends ToolBarActivity {

    public GVDetailActivity() {
        super(R.layout.activity_g_v_detail, R.string.conference_detail);
    }

    public static void launch(Context context, String confName, List<GVReadStatusModel> data) {
        Intent intent = new Intent(context, GVDetailActivity.class);
        // The cast needs the caller's list to actually be Serializable (for example an
        // `ArrayList`); any other `List` fails here with a `ClassCastException`.
        intent.putExtra("data", (Serializable) data);
        intent.putExtra("name", confName);
        context.startActivity(intent);
    }

    /**
     * A null or empty list gives 0. Otherwise only entries whose `isRead()` is true are counted,
     * so three members with two read gives 2.
     */
    public int countRead(List<GVReadStatusModel> data) {
        int count = 0;
        if (CollectionUtils.isNotEmpty(data)) {
            for (GVReadStatusModel model : data) {
                if (model.isRead()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void findView() {
        TextView tvName = findViewById(R.id.tv_gv_name);
        TextView tvCount = findViewById(R.id.tv_gv_count);
        VerticalRecyclerView vrDetails = findViewById(R.id.vr_details);

        // Read back as an `ArrayList` from the same "data" key that `launch` writes.
        List<GVReadStatusModel> data = IntentUtils.getSerializableExtra(getIntent(), "data", ArrayList.class);
        String confName = getIntent().getStringExtra("name");
        tvName.setText(confName);
        tvCount.setText(getString(R.string.voicemail_gv_detail_read, countRead(data)));

        vrDetails.setAdapter(new GVDetailAdapter(data));
    }
}
