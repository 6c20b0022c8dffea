/*
 * Final step of password recovery: the user enters and confirms a new password, and it is
 * submitted with the server details and reset code passed in as a ServerInfoModel. Two text
 * watchers keep the save button enabled only while both fields are non-empty after trimming. A
 * click requires the trimmed values to match, then runs `AppSdk.resetPasswordBlock` in a
 * `BackgroundTask` behind a "saving" progress dialog. On success it builds an AccountModel from
 * the same server details, returns it as the activity result and finishes the activity. On a
 * non-zero result it shows a tip chosen by the returned code.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.ObjectsCompat;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ServerInfoModel;

import app.brand.SimpleTextWatcher;

import java.util.Objects;

public class SavePassWordFragment extends BaseFragment {

    private CleanAbleEditText newPwdEdit;
    private CleanAbleEditText confirmPwdEdit;
    private RoundCornerButton saveButton;
    /**
     * Set only when the arguments hold "data". The background call and the success path read it
     * without a check, so the arguments must supply it.
     */
    private ServerInfoModel serverInfo;

    public SavePassWordFragment() {
        super(R.layout.fragment_save_pwd);
    }

    @Override
    public void findView(View view) {
        // Sets the action bar title before the views are looked up and listeners bound.
        setActionBarTitle(R.string.login_forgetpassword_reset_pwd);
        newPwdEdit = (CleanAbleEditText) view.findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (CleanAbleEditText) view.findViewById(R.id.et_confirm_pwd);
        saveButton = (RoundCornerButton) view.findViewById(R.id.btn_save);

        Bundle bundle = getArguments();
        if (bundle.containsKey("data")) {
            serverInfo = (ServerInfoModel) IntentUtils.getSerializableArg(bundle, "data", ServerInfoModel.class);
        }

        bindListeners();
    }

    public void bindListeners() {
        newPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers use the same rule, so the button state stays right whichever field
                // changes last. Whitespace-only input such as "   " trims to empty and keeps the
                // button disabled.
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();
                boolean enabled;
                if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                saveButton.setEnabled(enabled);
            }
        });

        confirmPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();
                boolean enabled;
                if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                saveButton.setEnabled(enabled);
            }
        });

        saveButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();

                // Compares trimmed values, so "abc " and "abc" count as equal, and the trimmed
                // value is what gets submitted.
                if (!Objects.equals(confirmPwd, newPwd)) {
                    DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.setting_password_confirm, R.string.public_ok, (dialogInterface, i) -> {

                    }, true);
                    return;
                }

                new BackgroundTask<Void, Void, Integer>() {

                    @Override
                    protected void onCancelled() {
                        closeProgressDialog();
                    }

                    @Override
                    protected void onPreExecute() {
                        showProgressDialog(R.string.public_saving);
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Sends the new password together with the reset code and every server
                        // field carried over from the earlier screen.
                        return AppSdk.resetPasswordBlock(serverInfo.getLocalIp(),
                                serverInfo.getLocalPort(), serverInfo.getRemoteIp(),
                                serverInfo.getRemotePort(), serverInfo.getPbxidentify(),
                                serverInfo.getType(), serverInfo.getUserName(),
                                newPwd, serverInfo.getResetCode());
                    }

                    @Override
                    protected void onPostExecute(Integer ret) {
                        closeProgressDialog();
                        // A result of 0 means the reset went through; 1 to 3 each have their own
                        // tip, and any other value falls back to the connection-failure tip.
                        if (ret == 0) {
                            showToast(R.string.login_forgetpassword_success_resetpassword);
                            Intent data = new Intent();
                            AccountModel accountModel = new AccountModel();
                            // The returned login name follows how the user logged in: the
                            // extension's user name for extension login, otherwise the email.
                            if (serverInfo.isExtLogin()) {
                                accountModel.setLoginName(serverInfo.getUserName());
                            } else {
                                accountModel.setLoginName(serverInfo.getEmail());
                            }
                            accountModel.setLoginMode(serverInfo.getType());
                            accountModel.setPbxidentify(serverInfo.getPbxidentify());
                            accountModel.setPublicIP(serverInfo.getRemoteIp());
                            // AccountModel stores ports as strings, so the ints are concatenated
                            // with "" to convert them.
                            accountModel.setPublicPort(serverInfo.getRemotePort() + "");
                            accountModel.setLocalIP(serverInfo.getLocalIp());
                            accountModel.setLocalPort(serverInfo.getLocalPort() + "");

                            data.putExtra("data", accountModel);
                            // Hands the prefilled account back to the activity that started this
                            // one, then closes this activity.
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else if (ret == 1) {
                            // The message for code 1 depends on the server type. A type other than
                            // these two strings shows no dialog.
                            if (ObjectsCompat.equals("p_cloud", serverInfo.getServerType())) {
                                DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.setting_password_tip3, R.string.public_ok, (dialogInterface, i) -> {

                                }, true);
                            } else if (ObjectsCompat.equals("p_series", serverInfo.getServerType())) {
                                DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.settings_password_password_tip3, R.string.public_ok, (dialogInterface, i) -> {

                                }, true);
                            }
                        } else if (ret == 2) {
                            // Code 2 shows the verification-expired message.
                            DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.login_forgetpassword_error_verificationexpire, R.string.public_ok, (dialogInterface, i) -> {

                            }, true);
                        } else if (ret == 3) {
                            // Code 3 shows the message that the new password matches the initial
                            // one.
                            DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.setting_new_intial_same, R.string.public_ok, (dialogInterface, i) -> {

                            }, true);
                        } else {
                            DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.connectiontip_connect_fail, R.string.public_ok, (dialogInterface, i) -> {

                            }, true);
                        }
                    }
                }.executeParallel();
            }
        });
    }

}
