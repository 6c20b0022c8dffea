/*
 * Shows a centered dialog where the user either keeps the "lcs" login mode or checks a box to
 * enter a custom local and remote server address and port. onCreate reads the account and the
 * fromAccount flag from the arguments written by newInstance, onCreateView sets up the window and
 * inflates the layout, and fillFields copies the account into the fields before binding the
 * checkbox and confirm listeners. On confirm the chosen mode and servers are written into the
 * account, and also into preferences unless fromAccount is set, and then the dialog is dismissed.
 * onDismiss hands the account to a listener on every dismissal, including a back-press cancel that
 * leaves it unedited.
 */
package com.jaltalin.linkus.business.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cloud.aioc.defaultdialer.R;

import app.brand.RegionBrandInfo;
import app.call.LoginManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.PrefsUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

/**
 * 服务器设置弹窗
 */
public class LoginServerConfigFragment extends DialogFragment {

    /**
     * Account read from the "data" argument, edited in place on confirm and passed to the listener
     * in onDismiss.
     */
    private AccountModel account;
    /**
     * First target tried by onDismiss; when it is null the parent fragment and then the activity
     * are tried.
     */
    private ServerConfigListener callback;
    /**
     * When true, confirm changes only the account; when false, the mode, addresses and ports are
     * also written through PrefsUtils.
     */
    private boolean fromAccount;

    private boolean isServerInfoValid(String localAddress, String localPort, String remoteAddress, String remotePort) {
        boolean hasLocalError = TextUtils.isEmpty(localAddress) || TextUtils.isEmpty(localPort);
        boolean hasRemoteError = TextUtils.isEmpty(remoteAddress) || TextUtils.isEmpty(remotePort);
        if (hasLocalError && hasRemoteError) {
            // 内外网服务器信息都未填写
            ToastUtils.showMessage(R.string.login_tip_server_ip);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the "custom" mode checks the box and enables the fields. Ports show blank when empty or
     * negative: an empty port becomes "-1", parses to -1 and is replaced by "", while "5060" is
     * shown as is; a stored port must be numeric for parseInt. Listeners are bound last, so the
     * setChecked calls here do not reach onCustomCheckChanged.
     */
    private void fillFields(Dialog dialog,
                            CleanAbleEditText localAddressText,
                            CleanAbleEditText localPortText,
                            CleanAbleEditText remoteAddressText,
                            CleanAbleEditText remotePortText,
                            CheckBox checkCustomSetting,
                            View okTextView)
    {
        String loginType = account.getLoginMode();
        if ("custom".equals(loginType)) {
            checkCustomSetting.setChecked(true);
            setEditTextsEnabled(localAddressText, localPortText, remoteAddressText, remotePortText, true);
        } else {
            checkCustomSetting.setChecked(false);
            setEditTextsEnabled(localAddressText, localPortText, remoteAddressText, remotePortText, false);
        }

        localAddressText.setText(account.getLocalIP());
        String lPort = TextUtils.isEmpty(account.getLocalPort()) ? "-1" : account.getLocalPort();
        lPort = Integer.parseInt(lPort) > -1 ? lPort : "";
        localPortText.setText(lPort);
        remoteAddressText.setText(account.getPublicIP());
        String rPort = TextUtils.isEmpty(account.getPublicPort()) ? "-1" : account.getPublicPort();
        rPort = Integer.parseInt(rPort) > -1 ? rPort : "";
        remotePortText.setText(rPort);

        bindListeners(dialog, localAddressText, localPortText, remoteAddressText, remotePortText, checkCustomSetting, okTextView);
    }

    /**
     * Runs from onCreateView, before the dialog has content, which is when requestWindowFeature
     * has to be called. Touches outside are ignored but back still cancels, and the default
     * ColorDrawable is transparent, so only the inflated layout is drawn.
     */
    private void setupDialogWindow(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());
    }

    private void setEditTextsEnabled(CleanAbleEditText localAddressText,CleanAbleEditText localPortText,CleanAbleEditText remoteAddressText,CleanAbleEditText remotePortText, boolean enabled) {
        LoginManager.getInstance().setEditTextEnabled(localAddressText, enabled);
        LoginManager.getInstance().setEditTextEnabled(localPortText, enabled);
        LoginManager.getInstance().setEditTextEnabled(remoteAddressText, enabled);
        LoginManager.getInstance().setEditTextEnabled(remotePortText, enabled);
    }

    private void bindListeners(Dialog dialog,CleanAbleEditText localAddressText,CleanAbleEditText localPortText,CleanAbleEditText remoteAddressText,CleanAbleEditText remotePortText,CheckBox checkCustomSetting,View okTextView) {
        checkCustomSetting.setOnCheckedChangeListener((buttonView, isChecked) -> onCustomCheckChanged(localAddressText,localPortText,remoteAddressText,remotePortText,buttonView,isChecked));
        okTextView.setOnClickListener(v -> onConfirmClick(checkCustomSetting,dialog,localAddressText,localPortText,remoteAddressText,remotePortText,v));
    }

    /**
     * With the box checked, saveCustomServer dismisses only if validation passes. Otherwise the
     * mode becomes "lcs" and the dialog closes at once, leaving the stored custom addresses and
     * ports as they were.
     */
    private void onConfirmClick(CheckBox checkCustomSetting,Dialog dialog,CleanAbleEditText localAddressText,CleanAbleEditText localPortText,CleanAbleEditText remoteAddressText,CleanAbleEditText remotePortText,View v) {
        if (checkCustomSetting.isChecked()) {
            KeyboardUtils.hideKeyboard(getActivity());
            saveCustomServer(dialog,localAddressText,localPortText,remoteAddressText,remotePortText);
        } else {
            if (!fromAccount) {
                PrefsUtils.putString("login_mode", "lcs");
            }
            account.setLoginMode("lcs");
            dialog.dismiss();
        }
    }

    /**
     * Unchecking disables the fields, so the keyboard opened for them is hidden as well.
     */
    private void onCustomCheckChanged(CleanAbleEditText localAddressText,CleanAbleEditText localPortText,CleanAbleEditText remoteAddressText,CleanAbleEditText remotePortText,CompoundButton buttonView,boolean isChecked) {
        setEditTextsEnabled(localAddressText,localPortText,remoteAddressText,remotePortText, isChecked);
        if (!isChecked) {
            KeyboardUtils.hideSoftInput(App.getInstance().getAppContext(), remotePortText);
        }

    }

    public static LoginServerConfigFragment newInstance(AccountModel account,boolean fromAccount,ServerConfigListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("data", account);
        args.putBoolean("from", fromAccount);
        LoginServerConfigFragment fragment = new LoginServerConfigFragment();
        fragment.setArguments(args);
        // The listener is held by this instance only. A dialog restored by the system falls back
        // to its host when the host implements ServerConfigListener.
        fragment.callback = listener;
        return fragment;
    }

    private void saveCustomServer(Dialog dialog,CleanAbleEditText localAddressText,CleanAbleEditText localPortText,CleanAbleEditText remoteAddressText,CleanAbleEditText remotePortText) {
        String localPortStr = localPortText.getText().toString().trim();
        String remotePortStr = remotePortText.getText().toString().trim();
        String localIp = localAddressText.getText().toString().trim();
        String remoteIp = remoteAddressText.getText().toString().trim();
        int remotePort = RegionBrandInfo.getServerPort();
        int localPort = RegionBrandInfo.getServerPort();
        if (!TextUtils.isEmpty(localPortStr)) {
            localPort = Integer.parseInt(localPortStr);
        }
        if (!TextUtils.isEmpty(remotePortStr)) {
            remotePort = Integer.parseInt(remotePortStr);
        }

        // When validation fails nothing is written and the dialog stays open, with the toast from
        // isServerInfoValid as the only feedback.
        if (isServerInfoValid(localIp,localPortStr,remoteIp,remotePortStr)) {
            account.setLocalIP(localIp);
            account.setLocalPort("" + localPort);
            account.setPublicIP(remoteIp);
            account.setPublicPort("" + remotePort);
            account.setLoginMode("custom");
            if (!fromAccount) {
                PrefsUtils.putString("localeIp", localIp);
                PrefsUtils.putInt("localePort", localPort);
                PrefsUtils.putString("remoteIp", remoteIp);
                PrefsUtils.putInt("remotePort", remotePort);
                PrefsUtils.putString("login_mode", "custom");
            }
            dialog.dismiss();
        }
    }

    /**
     * 配置监听器
     */
    public interface ServerConfigListener {
        void onServerConfigured(AccountModel account);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read here so account and fromAccount are set before onCreateView runs;
        // with no arguments fromAccount is false.
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogStyle);
        account = IntentUtils.getSerializable(getArguments(), "data", AccountModel.class);
        fromAccount = getArguments() != null && getArguments().getBoolean("from");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        setupDialogWindow(dialog);
        View view = inflater.inflate(R.layout.fragment_login_server_config, null);
        LinearLayout serverConfigLayout = view.findViewById(R.id.login_configure_server_linearlayout);
        // Focus goes to the container so that no edit text takes it when the dialog opens.
        serverConfigLayout.setFocusable(true);
        serverConfigLayout.requestFocus();
        serverConfigLayout.setFocusableInTouchMode(true);
        serverConfigLayout.requestFocusFromTouch();

        CleanAbleEditText localAddressText = view.findViewById(R.id.login_local_address_et);
        CleanAbleEditText localPortText = view.findViewById(R.id.login_local_port_et);
        CleanAbleEditText remoteAddressText = view.findViewById(R.id.login_remote_address_et);
        CleanAbleEditText remotePortText = view.findViewById(R.id.login_remote_port_et);
        CheckBox checkCustomSetting = view.findViewById(R.id.custom_setting_cb);
        RoundCornerButton okTextView = view.findViewById(R.id.ok_tv);

        fillFields(dialog, localAddressText,localPortText,remoteAddressText,remotePortText,checkCustomSetting,okTextView);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs both on confirm and on cancel, so any listener found gets the account whether or
        // not it was edited.
        super.onDismiss(dialog);
        ServerConfigListener listener = callback;
        if (listener == null) {
            if (getParentFragment() instanceof ServerConfigListener) {
                listener = (ServerConfigListener) getParentFragment();
            } else if (getActivity() instanceof ServerConfigListener) {
                listener = (ServerConfigListener) getActivity();
            }
        }
        if (listener != null) {
            listener.onServerConfigured(account);
        }
    }
}
