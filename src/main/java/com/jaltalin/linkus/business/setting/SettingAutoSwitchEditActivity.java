/*
 * Shows the seven conditional presence options for one time category as a single-choice list and
 * saves the picked option to the server. The launching intent carries the category type and the
 * four stored switch values. findView picks the current value for that category and builds the
 * rows with initData. A tap runs saveSwitch, which sends one parameter chosen by presenceType in a
 * background task. Only on result 0 does it adopt the new key and redraw the list. The list can be
 * tapped only when permission 15 is granted.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.NetworkUtils;

import app.extension.sync.ExtensionManager;

import log.Logger;

import permission.PermissionManager;

import presence.SwitchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SettingAutoSwitchEditActivity extends ToolBarActivity {

    private SwitchAdapter adapter;
    private List<SwitchItem> items;
    private ListView listView;
    /**
     * Key of the option marked as selected. It is set from the launching extras and replaced only
     * after a save returns code 0.
     */
    private String currentValue;
    /**
     * Chooses which switch field and server parameter this screen edits: 6, 7 and 5 each have
     * their own, and any other value, including the -1 default from findView, falls to the
     * other-time switch.
     */
    private int presenceType;
    private String breakTimeSwitch;
    private String holidaySwitch;
    private String officeTimeSwitch;
    private String otherTimeSwitch;

    public SettingAutoSwitchEditActivity() {
        super(R.layout.activity_setting_auto_switch_edit);
    }

    /**
     * Parallel to switchKeys: index i titles the row whose saved key is switchKeys[i]. Both arrays
     * need the same length and order, because the rows and the tap positions follow it.
     */
    private final static int[] titleResIds = {
            R.string.settings_presence_conditional_status_disabled,
            R.string.presence_available, R.string.presence_away,
            R.string.presence_dnd, R.string.presence_lunch_break,
            R.string.presence_business_trip, R.string.settings_presence_off_work
    };
    private final static String[] switchKeys = {
            "disable", "available",
            "away", "do_not_disturb",
            "launch",
            "business_trip", "off_work"
    };

    /**
     * Saves the key in three steps: a progress dialog, a background request, then a result on the
     * main thread. The request body is the current extension id plus the one parameter for this
     * presenceType. For example, type 6 and key "away" send presence_break_time_switch "away".
     */
    private void saveSwitch(String key) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", ExtensionManager.getInstance().getCurrentExtension().getExtId());
                // The matching local field is set here before the network check, so it holds the
                // key even when the save later fails; only currentValue waits for success.
                if (presenceType == 6) {
                    breakTimeSwitch = key;
                    params.put("presence_break_time_switch", key);
                } else if (presenceType == 7) {
                    holidaySwitch = key;
                    params.put("presence_holiday_switch", key);
                } else if (presenceType == 5) {
                    officeTimeSwitch = key;
                    params.put("presence_office_time_switch", key);
                } else {
                    otherTimeSwitch = key;
                    params.put("presence_other_time_switch", key);
                }

                String json = JSON.toJSONString(params);
                Logger.info("保存auto switch:%s", json);
                // With no network the request is skipped and -1 is returned, which onPostExecute
                // reports through its default failure toast.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    return -1;
                }

                return AppSdk.updatePSeriesPersonalInfo(json).getCode();
            }

            @Override
            protected void onPostExecute(Integer resCode) {
                Logger.info("保存presence自动切换 状态码" + resCode);
                closeProgressDialog();
                switch (resCode) {
                    case 0:
                        // initData builds a new items list, so the adapter must be given the new
                        // reference before it is notified, or it would keep drawing the old
                        // selection.
                        currentValue = key;
                        initData();
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                        // Recomputed on each success, so the list follows the current state of
                        // permission 15.
                        listView.setEnabled(PermissionManager.getInstance().isGranted(15));
                        showToast(R.string.public_succeed);
                        break;
                    case 15:
                        showToast(R.string.login_forgetpassword_error_ras);
                        break;
                    default:
                        showToast(R.string.public_failed);
                        break;
                }
            }
        }.executeParallel();
    }

    class SwitchAdapter extends BaseAdapter {
        private final Context context;
        private List<SwitchItem> items;

        public SwitchAdapter(Context context, List<SwitchItem> items) {
            this.context = context;
            this.items = items;
        }

        public void setData(List<SwitchItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_auto_switch, parent, false);
                holder.label = view
                        .findViewById(R.id.tv_setting_auto_switch);
                holder.icon = view.findViewById(R.id.iv_setting_auto_switch);
                holder.divider = view.findViewById(R.id.line_divider);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            SwitchItem item = items.get(position);
            holder.label.setText(item.getTitle());
            holder.icon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

            // Index 6 is the last of the seven rows, so its divider is hidden.
            if (position == 6) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
        View divider;
    }

    /**
     * Position can index switchKeys directly because initData builds the rows in that same order.
     */
    private void onSwitchItemClick(AdapterView<?> parent, View view, int position, long id) {
        saveSwitch(switchKeys[position]);
    }

    /**
     * "name" holds the title string resource and "data" the presence type. The bundle's keys are
     * merged in beside them, and findView expects it to hold the four presence_*_switch values.
     */
    public static void start(Activity activity, int title, int type, Bundle bundle) {
        Intent intent = new Intent(activity, SettingAutoSwitchEditActivity.class);
        intent.putExtra("name", title);
        intent.putExtra("data", type);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        if (intent != null) {
            int title = intent.getIntExtra("name", -1);
            Bundle extras = intent.getExtras();
            breakTimeSwitch = extras.getString("presence_break_time_switch");
            holidaySwitch = extras.getString("presence_holiday_switch");
            officeTimeSwitch = extras.getString("presence_office_time_switch");
            otherTimeSwitch = extras.getString("presence_other_time_switch");
            presenceType = intent.getIntExtra("data", -1);
            // Same type-to-field mapping as in saveSwitch, so the row marked here is the value
            // this screen will overwrite.
            if (presenceType == 6) {
                currentValue = breakTimeSwitch;
            } else if (presenceType == 7) {
                currentValue = holidaySwitch;
            } else if (presenceType == 5) {
                currentValue = officeTimeSwitch;
            } else {
                currentValue = otherTimeSwitch;
            }
            setActionBarTitle(title);
        }

        // Must run before the adapter is built, since the adapter keeps the list reference it is
        // given.
        initData();

        listView = findViewById(R.id.lv_auto_switch);
        adapter = new SwitchAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setEnabled(PermissionManager.getInstance().isGranted(15));
        listView.setOnItemClickListener((parent, view, position, id) -> onSwitchItemClick(parent, view, position, id));
    }

    /**
     * Rebuilds the rows from the two arrays and marks the one whose key equals currentValue. For
     * example, currentValue "away" selects row 2. A null or unknown value selects no row, because
     * Objects.equals handles null.
     */
    public void initData() {
        items = new ArrayList<>();
        for (int i = 0; i < titleResIds.length; i++) {
            SwitchItem item = new SwitchItem(
                    titleResIds[i],
                    switchKeys[i],
                    Objects.equals(currentValue, switchKeys[i])
            );
            items.add(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
