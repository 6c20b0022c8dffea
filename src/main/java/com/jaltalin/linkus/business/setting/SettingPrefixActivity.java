/*
 * Lists outbound prefix routes from RouteManager and lets the user open, add or delete them. The
 * toolbar add button opens the detail screen with no bundle, a tap passes the chosen route under
 * "prefix", and a long press offers delete. The list reloads on every resume, so changes made on
 * the detail screen show when the user returns.
 */
package com.jaltalin.linkus.business.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.RouteModel;

import app.call.RouteManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kale.adapter.CommonAdapter;

import kale.adapter.item.AdapterItem;

import holder.RouteItemHolder;

/**
 * 语音通话-出局前缀
 */
public class SettingPrefixActivity extends ToolBarActivity {

    private ListView listView;
    private CommonAdapter adapter;
    /**
     * Starts as an empty list so the adapter has one before the first load. loadRoutes later
     * replaces this reference.
     */
    private List<RouteModel> routes = new ArrayList<>();

    public SettingPrefixActivity() {
        super(R.layout.activity_setting_prefix, R.string.setting_outbound_prefix);
    }

    @Override
    public void findView() {
        listView = findViewById(R.id.prefix_listview);
        setRightIv(R.drawable.ic_toolbar_add, this::onAddClick);
        adapter = new CommonAdapter<RouteModel>(routes, 1) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new RouteItemHolder();
            }
        };
        loadRoutes();
        listView.setAdapter(adapter);
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded here so routes added or edited on the detail screen appear on return.
        loadRoutes();
        adapter.notifyDataSetChanged();
    }

    private void loadRoutes() {
        // Replaces the field as well as the adapter data, so the click handlers, which read the
        // field, index the same list the adapter shows.
        routes = RouteManager.getInstance().getRoutes(true);
        adapter.setData(routes);
    }

    private void onAddClick(View view) {
        SettingPrefixDetailFragment.start(activity, null);
    }

    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CollectionUtils.isNotEmpty(routes)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prefix", (Serializable) routes.get(position));
                    SettingPrefixDetailFragment.start(activity, bundle);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not also open the
                // detail screen.
                showDeleteDialog(position);
                return true;
            }
        });
    }

    /**
     * Position is captured at the time of the long press and used after the dialog is answered,
     * against the routes list as it then is.
     */
    private void showDeleteDialog(final int position) {
        String[] items = new String[]{getString(R.string.public_delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!CollectionUtils.isNotEmpty(routes)) {
                    return;
                }
                // Deletes by route id, then reloads and notifies so the row disappears at once.
                RouteManager.getInstance().deleteRoute(activity, routes.get(position).getId());
                loadRoutes();
                adapter.notifyDataSetChanged();
            }
        });
        builder.show();
    }
}
