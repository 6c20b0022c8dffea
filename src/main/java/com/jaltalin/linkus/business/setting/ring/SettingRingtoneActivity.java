/*
 * Ringtone picker that loads the ringtone list on a background thread and shows a progress dialog
 * while it loads. When loading ends, the list fills the adapter and clicks are enabled. A click
 * saves the choice, or clears it for the first row, then reloads the list and plays the tapped
 * ringtone as a preview. onPause stops any playback when the screen is left.
 */
package com.jaltalin.linkus.business.setting.ring;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.RingModel;

import app.call.RingtoneHelper;

import java.util.List;

public class SettingRingtoneActivity extends ToolBarActivity {
    private VerticalRecyclerView ringtoneList;
    private SettingRingtoneAdapter ringtoneAdapter;
    /**
     * This holds the last loaded list, and the click handler indexes into it by row position.
     */
    private List<RingModel> ringtones;

    public SettingRingtoneActivity() {
        super(R.layout.activity_setting_ringtone, R.string.setting_ringtone);
    }

    private SpacesItemDecoration createDecoration() {
        SpacesItemDecoration decoration = new SpacesItemDecoration(this, 1);
        decoration.setDividerStyle(R.color.separator, 1, 16, 0);

        return decoration;
    }

    private void loadRingtones() {
        new BackgroundTask<Void, Void, List<RingModel>>() {
            @Override
            protected List<RingModel> doInBackground(Void... voids) {
                // The ringtone list is read off the main thread, with the progress dialog from
                // onPreExecute showing meanwhile.
                return RingtoneHelper.getInstance().getRingtoneList(activity, "");
            }

            @Override
            protected void onPostExecute(List<RingModel> ringModels) {
                super.onPostExecute(ringModels);

                // The list is stored before the click listener is set, so a click never indexes
                // into an unset list.
                ringtones = ringModels;
                closeProgressDialog();
                ringtoneAdapter.setList(ringtones);
                ringtoneAdapter.setOnItemClickListener(this::onRingtoneClick);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            private void onRingtoneClick(BaseQuickAdapter adapter, View view, int position) {
                // The entry is taken before the list is reloaded below, so the path played is the
                // one that was tapped, including row 0.
                RingModel ring = ringtones.get(position);
                // the first entry clears the selected ringtone
                if (position == 0) {
                    RingtoneHelper.getInstance().saveRingtone(null);
                } else {
                    RingtoneHelper.getInstance().saveRingtone(ring);
                }
                ringtones = RingtoneHelper.getInstance().getRingtoneList(activity, null);

                RingtoneHelper.getInstance().playRingtone(activity, ring.getPath());

                // A full refresh redraws both the old and the new selected rows.
                adapter.notifyDataSetChanged();
            }
        }.executeParallel();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingRingtoneActivity.class));
    }

    @Override
    public void findView() {
        ringtoneList = findViewById(R.id.vrv_ringtone);

        ringtoneAdapter = new SettingRingtoneAdapter(null);
        ringtoneList.setAdapter(ringtoneAdapter);
        ringtoneList.addItemDecoration(createDecoration());

        // This must come after the adapter is set, since onPostExecute fills that adapter.
        loadRingtones();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any preview still playing stops when the screen goes to the background.
        RingtoneHelper.getInstance().stopRingtone();
    }
}
