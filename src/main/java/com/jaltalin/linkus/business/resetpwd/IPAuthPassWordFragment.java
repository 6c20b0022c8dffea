/*
 * Password-reset entry for servers reached by address. The user enters an extension, an email and
 * a local or public IP and port pair, and the send button asks the presenter to send a reset code.
 * initData prefills the fields from an AccountModel in the "data" argument and hides the logo when
 * the "from" argument is true. setupListeners attaches six watchers that all re-run isInputValid
 * to enable the button. On send, ports become ints, with -1 meaning not given, and the request
 * uses an empty identifier and the "custom" type.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import app.brand.SimpleTextWatcher;

import forgetpwd.ForgetPwdView;

public class IPAuthPassWordFragment extends BaseTabFragment implements ForgetPwdView {
    private RoundCornerButton sendButton;
    private CleanAbleEditText etExtension;
    private CleanAbleEditText etEmail;
    private CleanAbleEditText etLocalIp;
    private CleanAbleEditText etLocalPort;
    private CleanAbleEditText etPublicIp;
    private CleanAbleEditText etPublicPort;
    private ImageView logoView;
    private ForgetPwdPresenterBase presenter;

    public IPAuthPassWordFragment() {
        super(R.layout.fragment_ip_auth_pwd);
    }

    /**
     * Empty handler for the button of the invalid-email dialog.
     */
    private static void onEmailInvalidConfirm(DialogInterface dialog, int which) {
    }

    @Override
    public void showLoading() {
        showProgressDialog(-1);
    }

    @Override
    public void hideLoading() {
        closeProgressDialog();
    }

    @Override
    public void findView(View rootView) {
        etExtension = rootView.findViewById(R.id.et_extension);
        etEmail = rootView.findViewById(R.id.et_email);
        etPublicIp = rootView.findViewById(R.id.et_public_ip);
        etPublicPort = rootView.findViewById(R.id.et_public_port);
        etLocalIp = rootView.findViewById(R.id.et_locale_ip);
        etLocalPort = rootView.findViewById(R.id.et_locale_port);
        sendButton = rootView.findViewById(R.id.btn_send);
        logoView = rootView.findViewById(R.id.iv_logo);
        presenter = new ForgetPwdPresenter(this);
        initData();
        setupListeners();
    }

    public void initData() {
        Bundle bundle = getArguments();
        // The "data" argument is optional; without it every field starts empty.
        if (bundle.containsKey("data")) {
            AccountModel accountModel = IntentUtils.getSerializableFromBundle(bundle, "data", AccountModel.class);
            String loginName = accountModel.getLoginName();
            // A saved login name that passes the email check fills the email field; any other name
            // fills the extension field.
            if (InputFilterFactory.isValidEmail(loginName)) {
                etEmail.setText(loginName);
            } else {
                etExtension.setText(loginName);
            }

            etLocalIp.setText(accountModel.getLocalIP());
            // A stored port of "-1" marks no port, so the field is left blank instead of showing
            // -1.
            if (!"-1".equals(accountModel.getLocalPort())) {
                etLocalPort.setText(accountModel.getLocalPort());
            }
            etPublicIp.setText(accountModel.getPublicIP());
            if (!"-1".equals(accountModel.getPublicPort())) {
                etPublicPort.setText(accountModel.getPublicPort());
            }
        }

        // ResetPassWordTabFragment sets "from" to true, which hides the logo inside the tabbed
        // screen. An absent key reads as false and keeps the logo visible.
        boolean from = getArguments().getBoolean("from");
        logoView.setVisibility(from ? View.GONE : View.VISIBLE);
    }

    public void setupListeners() {
        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String extension = etExtension.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String localIp = etLocalIp.getText().toString().trim();
                String publicIp = etPublicIp.getText().toString().trim();
                String localPort = etLocalPort.getText().toString().trim();
                // Port text that is empty or not all digits becomes -1: for example "5060" gives
                // 5060 and "" gives -1.
                int localPortInt = -1;
                if (!TextUtils.isEmpty(localPort) && TextUtils.isDigitsOnly(localPort)) {
                    localPortInt = Integer.parseInt(localPort);
                }
                String publicPort = etPublicPort.getText().toString().trim();
                int publicPortInt = -1;
                if (!TextUtils.isEmpty(publicPort) && TextUtils.isDigitsOnly(publicPort)) {
                    publicPortInt = Integer.parseInt(publicPort);
                }
                // The email format is checked only at send time. An invalid email shows a dialog
                // and no request is made.
                if (!InputFilterFactory.isValidEmail(email)) {
                    DialogUtils.showConfirmDialog(getContext(), R.string.public_tip, R.string.feedback_tip2_email, R.string.public_ok, IPAuthPassWordFragment::onEmailInvalidConfirm, true);
                    return;
                }
                // The server identifier is empty and the type is "custom"; address, ports,
                // extension and email come straight from the form.
                presenter.forgetPassword(getContext(), localIp, localPortInt, publicIp, publicPortInt, "", "custom", extension, email, false);
            }
        });
        // Each of the six fields re-runs the same check after every edit, so the button's enabled
        // state tracks the whole form.
        etExtension.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean valid = isInputValid();
                sendButton.setEnabled(valid);
            }
        });
        etEmail.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputValid());
            }
        });
        etPublicIp.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputValid());
            }
        });
        etPublicPort.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputValid());
            }
        });
        etLocalIp.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputValid());
            }
        });
        etLocalPort.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputValid());
            }
        });
    }

    /**
     * 验证输入是否有效
     */
    private boolean isInputValid() {
        // True when email and extension are non-empty and at least one full pair is filled: local
        // IP with local port, or public IP with public port. A lone IP without its port is not
        // enough, and field contents are not validated here.
        return !TextUtils.isEmpty(etEmail.getText()) && !TextUtils.isEmpty(etExtension.getText()) && ((!TextUtils.isEmpty(etLocalIp.getText()) && !TextUtils.isEmpty(etLocalPort.getText())) || !TextUtils.isEmpty(etPublicIp.getText()) && !TextUtils.isEmpty(etPublicPort.getText()));
    }

    @Override
    public void onCodeSent() {

    }

    /**
     * Replaces the current content through the host activity; the cast requires the host to be a
     * BaseActivity.
     */
    @Override
    public void switchFragment(BaseFragment fragment) {
        ((BaseActivity) activity).switchContent(fragment);
    }
}
