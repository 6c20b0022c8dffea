/*
 * Second step of a password reset. It tells the user a code was sent to a masked email, lets them
 * resend the code and verifies the entered code through AppSdk on a background task. initData
 * reads serverInfo from the "data" argument, and findView must call it before setupViews because
 * the resend and verify handlers both read that object. A successful check copies the login flags
 * and the code onto serverInfo and opens SavePassWordFragment. Result codes 1, 2 and any other
 * code each show their own confirm dialog.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.CountDownTextView;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.ServerInfoModel;

import app.brand.SimpleTextWatcher;

import forgetpwd.ForgetPwdView;

public class AuthPassWordFragment extends BaseFragment implements ForgetPwdView {
    private TextView tipView;
    private CleanAbleEditText codeInput;
    private CountDownTextView countDownView;
    private RoundCornerButton nextButton;
    /**
     * Set only when the arguments contain "data"; both the resend and the verify paths read it.
     */
    private ServerInfoModel serverInfo;
    /**
     * The presenter receives this fragment as its ForgetPwdView and handles resend requests.
     */
    private ForgetPwdPresenterBase presenter;

    public AuthPassWordFragment() {
        super(R.layout.fragment_auth_pwd);
    }

    /**
     * Empty handlers, passed as method references, for the countdown end and the dialog buttons,
     * which need no extra action.
     */
    private static void onCountdownFinished() {
    }

    private static void onVerifyErrorConfirm(DialogInterface dialog, int which) {
    }

    private static void onCodeExpiredConfirm(DialogInterface dialog, int which) {
    }

    private static void onConnectFailConfirm(DialogInterface dialog, int which) {
    }

    /**
     * 显示加载状态
     */
    @Override
    public void showLoading() {
        showProgressDialog(-1);
    }

    /**
     * 隐藏加载状态
     */
    @Override
    public void hideLoading() {
        closeProgressDialog();
    }

    /**
     * 初始化视图控件
     */
    @Override
    public void findView(View rootView) {
        setActionBarTitle(R.string.login_forgetpassword_authentication);
        // Confirms on entry that a code was sent; onCodeSent repeats the toast after each resend.
        ToastUtils.showShort(R.string.login_forgetpassword_success_sendcode);

        // 绑定视图控件
        tipView = rootView.findViewById(R.id.tv_auth_pwd_tip);
        codeInput = rootView.findViewById(R.id.et_auth_code);
        countDownView = rootView.findViewById(R.id.tv_recent_code);
        nextButton = rootView.findViewById(R.id.btn_next);

        // 初始化Presenter
        presenter = new ForgetPwdPresenter(this);

        // 调用初始化数据和监听器方法
        initData();
        setupViews();
    }

    /**
     * 设置视图监听器
     */
    public void setupViews() {
        // Idle, the resend link shows its text in blue_6. While counting it shows the same text
        // followed by "(", the count and "s)" in blue_3, and it ignores clicks.
        countDownView.setIdleText(getString(R.string.login_forgetpassword_verification_recentagain))
                .setIdleTextColor(ContextCompat.getColor(activity, R.color.blue_6))
                // 设置倒计时文本格式
                .setCountdownFormat(
                        getString(R.string.login_forgetpassword_verification_recentagain) + "(", "s)")

                // 设置倒计时状态颜色
                .setCountdownTextColor(ContextCompat.getColor(activity, R.color.blue_3))

                // 设置倒计时期间不可点击
                .setClickableWhileCounting(false)
                // 设置无下划线样式
                .setUnderlineEnabled(false)

                // 设置倒计时结束回调
                .setOnFinishListener(AuthPassWordFragment::onCountdownFinished)

                // 设置点击监听
                .setOnClickListener(new NoDoubleClickListener() {
                    // A resend reuses every serverInfo field and passes true as the final
                    // argument, where IPAuthPassWordFragment passes false.
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // 重新发送验证码
                        presenter.forgetPassword(getContext(), serverInfo.getLocalIp(), serverInfo.getLocalPort(), serverInfo.getRemoteIp(), serverInfo.getRemotePort(), serverInfo.getPbxidentify(), serverInfo.getType(), serverInfo.getUserName(), serverInfo.getEmail(), true);
                    }
                });

        // The first countdown starts immediately; onCodeSent restarts it after each successful
        // resend.
        countDownView.startCountdown(60L);

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Next stays disabled while the code field is empty. Any non-empty text enables
                // it, with no length check.
                boolean isValidInput = !TextUtils.isEmpty(codeInput.getText());
                nextButton.setEnabled(isValidInput);
            }
        });
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The trimmed code is captured before the task starts. It is used both for
                // verification and, on success, as the reset code stored on serverInfo.
                String code = codeInput.getText().toString().trim();
                new BackgroundTask<Void, Void, ResultModel>() {
                    @Override
                    protected void onPreExecute() {
                        showProgressDialog(-1);
                    }

                    @Override
                    protected ResultModel doInBackground(Void... voids) {
                        String user = serverInfo.getUserName();
                        String remoteIp = serverInfo.getRemoteIp();
                        String localIp = serverInfo.getLocalIp();
                        int remotePort = serverInfo.getRemotePort();
                        // Runs off the main thread. verityResetCode takes the same connection
                        // fields as a resend, plus the typed code.
                        ResultModel resultModel = AppSdk.verityResetCode(localIp, serverInfo.getLocalPort(), remoteIp, remotePort, serverInfo.getPbxidentify(), serverInfo.getType(), user, code);
                        return resultModel;
                    }

                    @Override
                    protected void onPostExecute(ResultModel resultModel) {
                        closeProgressDialog();
                        // Code 0 means the check passed; the response object is then parsed as
                        // JSON to read the server flags.
                        int resultCode = resultModel.getCode();
                        if (resultCode == 0) {
                            showToast(R.string.login_forgetpassword_success_verification);
                            JSONObject jsonObject = JSON.parseObject(resultModel.getObject().toString());
                            Integer errcode = jsonObject.getInteger("errcode");
                            // The flags are copied only when errcode is present and equal to 0.
                            // The switch to SavePassWordFragment happens whatever errcode is.
                            if (errcode != null && errcode == 0) {
                                // Integer flags become booleans by comparison with 1, so 0 or a
                                // missing key (getIntValue yields 0) gives false.
                                serverInfo.setExtLogin(jsonObject.getIntValue("enable_extension_login") == 1);
                                serverInfo.setEmailLogin(jsonObject.getIntValue("enable_email_login") == 1);
                                serverInfo.setServerType(jsonObject.getString("servertype"));
                                serverInfo.setResetCode(code);
                            }

                            SavePassWordFragment savePassWordFragment = new SavePassWordFragment();
                            Bundle bundle = new Bundle();
                            // The updated serverInfo is passed on under the same "data" key this
                            // fragment reads.
                            bundle.putSerializable("data", serverInfo);
                            savePassWordFragment.setArguments(bundle);
                            savePassWordFragment.setContainerId(R.id.content);
                            ((BaseActivity) activity).switchContent(savePassWordFragment);
                        } else if (resultModel.getCode() == 1) {
                            // Code 1 reports a wrong code, code 2 an expired one, and any other
                            // code is shown as a connection failure.
                            DialogUtils.showConfirmDialog(getContext(), R.string.public_tip, R.string.login_forgetpassword_error_verification, R.string.public_ok, AuthPassWordFragment::onVerifyErrorConfirm, true);
                        } else if (resultModel.getCode() == 2) {
                            DialogUtils.showConfirmDialog(getContext(), R.string.public_tip, R.string.login_forgetpassword_error_verificationexpire, R.string.public_ok, AuthPassWordFragment::onCodeExpiredConfirm, true);
                        } else {
                            DialogUtils.showConfirmDialog(getContext(), R.string.public_tip, R.string.connectiontip_connect_fail, R.string.public_ok, AuthPassWordFragment::onConnectFailConfirm, true);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        // The progress dialog also closes when the task is cancelled, so it is not
                        // left on screen.
                        closeProgressDialog();
                    }
                }.executeParallel();
            }
        });
    }

    /**
     * 加载初始化数据
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("data")) {
            serverInfo = IntentUtils.getSerializableFromBundle(bundle, "data", ServerInfoModel.class);
            // 获取邮箱地址
            String email = serverInfo.getEmail();

            // 获取邮箱用户名部分（@ 前面的部分）
            String usernamePart = email.split("@")[0];

            // 创建一个与用户名部分等长的星号字符串
            int usernameLength = usernamePart.length();
            StringBuilder asterisks = new StringBuilder();
            for (int i = 0; i < usernameLength; i++) {
                asterisks.append("*");
            }

            // 将原始邮箱地址中的用户名部分替换为对应数量的星号
            String snValue = asterisks.toString() + email.substring(usernameLength);

            // 显示提示文本
            String tipStr = getString(R.string.login_forgetpassword_verification_sendemail, snValue);
            // 黑色显示
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_black));
            // Finds the masked address inside the formatted tip and colours only that span black.
            int start = tipStr.indexOf(snValue);
            int end = start + snValue.length();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tipStr);
            spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tipView.setText(spannableStringBuilder);
        }
    }

    @Override
    public void onCodeSent() {
        ToastUtils.showShort(R.string.login_forgetpassword_success_sendcode);
        // After a successful resend the countdown restarts from 60, which disables the link again.
        countDownView.startCountdown(60L);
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
