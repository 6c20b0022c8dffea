/*
 * Shows the codec list from CodecManager and lets the user pick one. findView sets up the
 * RecyclerView, fills the adapter through loadCodecs and wires item clicks. A tap runs
 * selectCodec, which asks CodecManager to switch codec off the UI thread behind a progress dialog
 * and, on success, moves the check mark with updateSelection. The screen closes itself when the
 * codec list is empty.
 */
package com.jaltalin.linkus.business.setting.codec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.codec.CodecItem;
import app.codec.CodecManager;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import java.util.List;

public class SettingCodecActivity extends ToolBarActivity {

    /**
     * The CodecItem objects in its data carry the selected flag that updateSelection rewrites.
     */
    private SettingCodecAdapter adapter;

    public SettingCodecActivity() {
        super(R.layout.activity_setting_codec, R.string.setting_codec);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingCodecActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void findView() {
        RecyclerView rvCodec = findViewById(R.id.rv_codec);
        // Created with no data; loadCodecs right after either fills it or finishes the activity.
        adapter = new SettingCodecAdapter(null);
        rvCodec.setLayoutManager(new LinearLayoutManager(this));
        rvCodec.setAdapter(adapter);

        loadCodecs();
        adapter.setOnItemClickListener(this::onCodecItemClick);
    }

    private void onCodecItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectCodec(position);
    }

    private void selectCodec(int position) {
        // position is captured by the background task, so it must still index the same row when
        // the result arrives, or the wrong row gets the check mark.
        CodecItem item = adapter.getData().get(position);
        final String mediaUri = item.getCodecName();

        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return CodecManager.getInstance().selectCodec(mediaUri);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                closeProgressDialog();
                ToastUtils.show(aBoolean ? R.string.public_succeed : R.string.public_failed);
                // The check mark moves only when CodecManager reports success; a failure leaves
                // the previous selection shown.
                if (aBoolean) {
                    updateSelection(position);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Closing here keeps the progress dialog from staying up when the task is
                // cancelled.
                closeProgressDialog();
            }
        }.executeParallel();
    }

    private void loadCodecs() {
        List<CodecItem> codecItems = CodecManager.getInstance().getCodecItems();
        if (CollectionUtils.isNotEmpty(codecItems)) {
            adapter.setList(codecItems);
        } else {
            finish();
        }
    }


    /**
     * Clears every row's flag except checkedIndex; with three codecs and checkedIndex 2 the flags
     * become false, false, true, and the whole list is redrawn since two rows change.
     */
    private void updateSelection(int checkedIndex) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.getData().get(i).setSelected(checkedIndex == i);
        }
        adapter.notifyDataSetChanged();
    }


}
