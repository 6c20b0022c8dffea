/*
 * Bottom popup that shows an account's username, local IP (with IPv6), public IP and SN so the
 * user can confirm or cancel it. B fills each section from the AccountModel given to the
 * constructor, and the two buttons hand callbacks to p that forward to the ConfirmListener, which
 * LoginActivity implements in openLoginInfo.
 */
package com.jaltalin.linkus.business.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import app.brand.RegionBrandInfo;

public class LoginInfoView extends BottomPopupView {
    private ConfirmListener listener;

    private AccountModel account;

    private Context context;

    public LoginInfoView(@NonNull Context context, AccountModel account, ConfirmListener listener) {
        super(context);
        this.account = account;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sections are only ever set VISIBLE, when their value is non-empty, and never hidden again.
     * IPv6 is checked only inside the local-IP branch, so an IPv6 address without a local IP is
     * not shown. The SN is skipped for the other-party brand, for which LoginActivity uses the
     * public IP as the SN.
     */
    @Override
    protected void B() {
        super.B();
        TextView tvUsername = findViewById(R.id.tv_username);
        LinearLayout layoutLocalIp = findViewById(R.id.layout_locale_ip);
        LinearLayout layoutPublicIp = findViewById(R.id.layout_public_ip);
        TextView tvLocalIp = findViewById(R.id.tv_local_ip);
        TextView tvIpv6 = findViewById(R.id.tv_ipv6);
        TextView tvRemoteIp = findViewById(R.id.tv_remote_ip);
        LinearLayout layoutSn = findViewById(R.id.layout_sn);
        TextView tvSn = findViewById(R.id.tv_sn);
        RoundCornerButton btnConfirm = findViewById(R.id.btn_confirm);
        RoundCornerButton btnCancel = findViewById(R.id.btn_cancel);

        tvUsername.setText(account.getLoginName());
        if (!TextUtils.isEmpty(account.getLocalIP())) {
            layoutLocalIp.setVisibility(VISIBLE);
            tvLocalIp.setText(account.getLocalIP());
            if (!TextUtils.isEmpty(account.getIpV6())) {
                tvIpv6.setVisibility(VISIBLE);
                tvIpv6.setText(account.getIpV6());
            }
        }
        if (!TextUtils.isEmpty(account.getPublicIP())) {
            layoutPublicIp.setVisibility(VISIBLE);
            tvRemoteIp.setText(account.getPublicIP());
        }
        if (!TextUtils.isEmpty(account.getPbxidentify()) && !RegionBrandInfo.isSomeOtherPartyBrand()) {
            layoutSn.setVisibility(VISIBLE);
            tvSn.setText(account.getPbxidentify());
        }

        btnConfirm.setOnClickListener(this::onConfirmClick);
        btnCancel.setOnClickListener(this::onCancelClick);
    }

    /**
     * Both notify methods skip the call when no listener was given.
     */
    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * The click handlers do not call the listener themselves; they pass the notify method to p.
     */
    private void onConfirmClick(View view) {
        p(this::notifyConfirm);
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onCancelClick(View view) {
        p(this::notifyCancel);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_login_info;
    }

    /**
     * Caps the popup at 70% of the screen height, truncated to an int; for example, 2000 px gives
     * 1400.
     */
    @Override
    protected int getMaxHeight() {
        return (int) (ScreenUtils2.getScreenHeight(context) * .7f);
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
