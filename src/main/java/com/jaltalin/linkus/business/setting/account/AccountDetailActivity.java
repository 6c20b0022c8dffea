/*
 * Displays read-only details of the one saved account passed in the intent under "data". Username
 * and extension are always filled. An account whose login mode is "lcs" shows its pbxidentify
 * value in the sn row. Any other account hides the sn row and shows the server address and public
 * IP rows only when those values are non-empty.
 */
package com.jaltalin.linkus.business.setting.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.model.AccountModel;

import java.util.Objects;

public class AccountDetailActivity extends ToolBarActivity {

    public AccountDetailActivity() {
        super(R.layout.activity_account_detail, R.string.login_accountmanagement_accountinformation);
    }

    @Override
    public void findView() {
        TextView usernameTV = findViewById(R.id.tv_username);
        TextView extensionTV = findViewById(R.id.tv_extension);
        LinearLayout server_addressLayout = findViewById(R.id.ll_server_address);
        TextView server_addressTV = findViewById(R.id.tv_server_address);
        LinearLayout public_ipLayout = findViewById(R.id.ll_public_ip);
        TextView public_ipTV = findViewById(R.id.tv_public_ip);
        LinearLayout snLayout = findViewById(R.id.ll_sn);
        TextView snTV = findViewById(R.id.tv_sn);

        // The intent must carry the model; start() is the entry point that puts it under "data".
        AccountModel model = IntentUtils.getParcelableExtra(getIntent(), "data", AccountModel.class);
        usernameTV.setText(model.getUserName());
        extensionTV.setText(model.getExtension());
        if (Objects.equals(model.getLoginMode(), "lcs")) {
            snLayout.setVisibility(View.VISIBLE);
            snTV.setText(model.getPbxidentify());
        } else {
            snLayout.setVisibility(View.GONE);
            // These rows are only ever made visible here, each one separately, so an account with
            // a public IP but no local IP shows only the public IP row.
            if (!TextUtils.isEmpty(model.getLocalIP())) {
                server_addressLayout.setVisibility(View.VISIBLE);
                server_addressTV.setText(model.getLocalIP());
            }
            if (!TextUtils.isEmpty(model.getPublicIP())) {
                public_ipLayout.setVisibility(View.VISIBLE);
                public_ipTV.setText(model.getPublicIP());
            }
        }
    }

    /**
     * Puts the model under "data", the same key findView reads it back from.
     */
    public static void start(Context context, AccountModel model) {
        Intent intent = new Intent(context, AccountDetailActivity.class);
        intent.putExtra("data", model);
        context.startActivity(intent);
    }
}
