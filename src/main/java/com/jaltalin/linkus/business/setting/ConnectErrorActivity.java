/*
 * Explains a connection failure using the "type" extra: 0 shows the no-network item and 1 shows
 * the server connection item, and each sets its matching title. Any other value, including a
 * missing extra (-1), leaves both items and the title as the layout and constructor set them. The
 * screen also offers a close button and a logout button.
 */
package com.jaltalin.linkus.business.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;

import app.call.LogoutManager;

public class ConnectErrorActivity extends ToolBarActivity {
    public ConnectErrorActivity() {
        super(R.layout.activity_connect_error, R.string.nonetworktip_error);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ConnectErrorActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        View networkErrorView = findViewById(R.id.item_network_error);
        View serverErrorView = findViewById(R.id.item_connect_server_error);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out with a null argument.
                LogoutManager.getInstance().logout(null);
            }
        });
        int type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            setActionBarTitle(R.string.nonetworktip_error);
            networkErrorView.setVisibility(View.VISIBLE);
            serverErrorView.setVisibility(View.GONE);
        } else if (type == 1) {
            setActionBarTitle(R.string.connectiontip_connect_fail);
            serverErrorView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
        }
    }
}
