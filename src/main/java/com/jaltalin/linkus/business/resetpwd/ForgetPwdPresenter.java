/*
 * Asks the native SDK to start a password reset for an extension and email, then turns the numeric
 * result into the next step in the UI. `forgetPassword` runs `AppSdk.forgetPassword` inside a
 * `BackgroundTask`, bracketed by the view's `showProgress` and `hideProgress`. On code 0 it either
 * tells the view the flow is done or, when `fromAuth` is false, moves to the code-entry screen. On
 * any other code it shows a tip dialog. Code 2 reads the block length from a JSON payload.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.ServerInfoModel;
import cloud.aioc.defaultdialer.R;

import contract.PwdResetView;

public class ForgetPwdPresenter extends ForgetPwdPresenterBase {

    /**
     * Receives every progress, fragment-switch and completion callback. It is fixed at
     * construction, so one presenter serves one screen.
     */
    private PwdResetView view;

    public ForgetPwdPresenter(PwdResetView view) {
        this.view = view;
    }

    @Override
    public void forgetPassword(Context context, String lanIP, int lanPort, String publicIP, int publicPort, String pbxid, String domain, String extension, String email, boolean fromAuth) {
        new BackgroundTask<Void, Void, ResultModel>() {

            @Override
            protected ResultModel doInBackground(Void... params) {
                return AppSdk.forgetPassword(lanIP, lanPort, publicIP, publicPort, pbxid, domain, extension, email);
            }

            @Override
            protected void onCancelled() {
                // Closes the progress dialog on cancel as well as on completion, so it is not left
                // open if the task never delivers a result.
                view.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                view.showProgress();
            }

            @Override
            protected void onPostExecute(ResultModel resultModel) {
                view.hideProgress();
                int code = resultModel.getCode();
                if (code == 0) {
                    //邮箱验证成功
                    if (fromAuth) {
                        view.onForgetPasswordDone();
                    } else {
                        // Packs every input into one serializable model, so the next screen can
                        // keep talking to the same server for the same extension and email.
                        ServerInfoModel model = new ServerInfoModel(lanIP, lanPort, publicIP, publicPort, pbxid, domain, extension, email);
                        AuthPassWordFragment fragment = new AuthPassWordFragment();
                        Bundle bundle = new Bundle();
                        // SavePassWordFragment reads its ServerInfoModel from this same "data"
                        // key.
                        bundle.putSerializable("data", model);
                        fragment.setArguments(bundle);
                        // The new fragment is shown inside the activity's R.id.content container.
                        fragment.setContainerId(R.id.content);
                        view.switchFragment(fragment);
                    }


                } else if (code == 1) {
                    //用户名或邮箱错误
                    DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, cloud.aioc.defaultdialer.R.string.login_forgetpassword_error_usernameoremail, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                    }, true);
                } else if (code == 2) {
                    //密码无法重试
                    String result = resultModel.getObject().toString();
                    // The code-2 payload's string form must be a JSON object. With fastjson,
                    // `getIntValue` yields 0 when "block_second" is absent, which lands in the
                    // first branch below.
                    JSONObject jsonObject = JSON.parseObject(result);
                    int blockSecond = jsonObject.getIntValue("block_second");
                    // The block length picks the message: 0 reuses the wrong-user-or-email text,
                    // 600 and 1800 give the 10- and 30-minute frozen texts, and any other value,
                    // such as 3600, gives the blacklist text.
                    if (blockSecond == 0) {
                        DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, cloud.aioc.defaultdialer.R.string.login_forgetpassword_error_usernameoremail, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                        }, true);
                    } else if (blockSecond == 600) {
                        DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, cloud.aioc.defaultdialer.R.string.settings_password_frozen_10_minutes, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                        }, true);
                    } else if (blockSecond == 1800) {
                        DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, cloud.aioc.defaultdialer.R.string.settings_password_frozen_30_minutes, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                        }, true);
                    } else {
                        DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, cloud.aioc.defaultdialer.R.string.settings_password_black_list, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                        }, true);
                    }
                } else if (code == 3) {
                    //和RAS交互出错
                    DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, cloud.aioc.defaultdialer.R.string.login_forgetpassword_error_ras, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                    }, true);
                } else {
                    //服务器无法连通
                    DialogUtils.showTipDialog(context, cloud.aioc.defaultdialer.R.string.public_tip, fromAuth ? cloud.aioc.defaultdialer.R.string.connectiontip_connect_fail : cloud.aioc.defaultdialer.R.string.login_forgetpassword_error_unreachable, cloud.aioc.defaultdialer.R.string.public_ok, (dialogInterface, i) -> {

                    }, true);
                }
            }
        }.executeParallel();

    }

}
