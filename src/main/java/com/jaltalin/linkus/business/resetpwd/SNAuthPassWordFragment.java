/*
 * Password recovery screen reached by SN: the user enters an extension, an email and the SN, and
 * the request goes to ForgetPwdPresenter. `findView` looks up the widgets, builds the presenter
 * and then prefills from the arguments before attaching listeners. The send button is enabled only
 * when all three fields hold text. A click validates the email format before calling the
 * presenter. The presenter reports back through the PwdResetView methods here, which map to the
 * base fragment's progress dialog and to the hosting activity's content switch.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import cloud.aioc.defaultdialer.R;

import app.brand.SimpleTextWatcher;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.InputFilterFactory;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import contract.PwdResetView;

/**
 *通过sn进来，然后找回密码
 */
public class SNAuthPassWordFragment extends BaseTabFragment implements PwdResetView {

    private CleanAbleEditText emailEdit;
    private CleanAbleEditText snEdit;
    private CleanAbleEditText extensionEdit;
    private RoundCornerButton sendButton;
    private Space emptySpace;
    private ImageView logoView;
    /**
     * Typed as the base class; the concrete ForgetPwdPresenter is built in `findView`.
     */
    private ForgetPwdPresenterBase presenter;


    public SNAuthPassWordFragment() {
        super(R.layout.fragment_sn_auth_pwd);
    }

    /**
     * Left empty because the only call in this screen passes `fromAuth` as false, so the presenter
     * takes the fragment-switch path instead.
     */
    @Override
    public void onForgetPasswordDone() {
    }

    @Override
    public void hideProgress() {
        closeProgressDialog();
    }

    @Override
    public void showProgress() {
        showProgressDialog(-1);
    }

    /**
     * Assumes the hosting activity is a BaseActivity; the presenter uses this to push the next
     * step on success.
     */
    @Override
    public void switchFragment(BaseFragment fragment) {
        ((BaseActivity) activity).switchContent(fragment);
    }

    @Override
    public void findView(View root_view) {
        extensionEdit = (CleanAbleEditText) root_view.findViewById(R.id.et_extension);
        emailEdit = (CleanAbleEditText) root_view.findViewById(R.id.et_email);
        snEdit = (CleanAbleEditText) root_view.findViewById(R.id.et_sn);
        sendButton = (RoundCornerButton) root_view.findViewById(R.id.btn_send);
        emptySpace = (Space) root_view.findViewById(R.id.space_empty);
        logoView = (ImageView) root_view.findViewById(R.id.iv_logo);
        // The presenter must exist before `bindListeners` runs, because the click handler calls
        // it.
        presenter = new ForgetPwdPresenter(this);

        // Prefilling runs before the text watchers are attached, so the prefilled text does not
        // recompute the send button's enabled state until the user edits a field.
        initData();
        bindListeners();
    }

    public void bindListeners() {

        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                String extension = extensionEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();

                // Only the email is checked for format. Extension and SN just need to be
                // non-empty, which the button state already requires.
                if (!InputFilterFactory.isEmail(email)) {

                    DialogUtils.showTipDialog(getContext(), R.string.public_tip, R.string.feedback_tip2_email, R.string.public_ok, (dialogInterface, i) -> {

                    }, true);
                    return;
                }

                String sn = snEdit.getText().toString().trim();

                // LAN and public addresses are empty and both ports are -1; the server is
                // identified by the SN and the domain string instead. Passing `fromAuth` as false
                // sends a successful request on to AuthPassWordFragment.
                presenter.forgetPassword(getContext(), "", -1, "", -1, sn, "lcs", extension, email, false);
            }
        });

        extensionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputComplete());
            }
        });

        snEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(isInputComplete());
            }
        });

        emailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                sendButton.setEnabled(isInputComplete());
            }
        });
    }

    public void initData() {
        // Requires arguments to be set; `getArguments()` is dereferenced directly.
        if (getArguments().containsKey("data")) {
            AccountModel accountModel = (AccountModel) IntentUtils.getSerializableArg(getArguments(), "data", AccountModel.class);

            // A login name that looks like an email fills the email field, and anything else, such
            // as "1001", fills the extension field.
            if (InputFilterFactory.isEmail(accountModel.getLoginName())) {
                emailEdit.setText(accountModel.getLoginName());
            } else {
                extensionEdit.setText(accountModel.getLoginName());
            }

            snEdit.setText(accountModel.getPbxidentify());
        }

        // A missing "from" flag reads as false, which hides the spacer and shows the logo.
        boolean paddingTopVisible = getArguments().getBoolean("from");
        emptySpace.setVisibility(paddingTopVisible ? View.VISIBLE : View.GONE);
        logoView.setVisibility(paddingTopVisible ? View.GONE : View.VISIBLE);
    }

    private boolean isInputComplete() {
        // Checks the raw, untrimmed text, so a field holding only spaces counts as filled even
        // though the click handler trims it.
        return !TextUtils.isEmpty(emailEdit.getText())
                && !TextUtils.isEmpty(snEdit.getText())
                && !TextUtils.isEmpty(extensionEdit.getText());
    }
}
