/*
 * Hosts the password-reset flow and picks its first screen from the AccountModel passed as the
 * "data" extra. An "lcs" account with an identifier goes to SNAuthPassWordFragment, and a "custom"
 * account with all four address fields goes to IPAuthPassWordFragment. Anything else, including a
 * missing extra, goes to ResetPassWordTabFragment. The activity also hides the keyboard on touches
 * in the content area and scrolls when the keyboard opens.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.KeyboardListenerUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.NoScrollFocusScrollView;
import com.jaltalin.linkus.model.AccountModel;

import java.util.Objects;

import log.Logger;

public class ResetPassWordActivity extends ToolBarActivity {
    private NoScrollFocusScrollView scrollView;

    /**
     * 构造方法，初始化布局资源和标题资源
     */
    public ResetPassWordActivity() {
        super(R.layout.activity_reset_pass_word, R.string.login_forgetpassword_reset_pwd);
    }

    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(activity);
        // Returning false leaves the touch unconsumed, so the touched view still receives it.
        return false;
    }

    /**
     * Requires scrollView to be set already, which findView does before calling this.
     */
    public void setupKeyboardHandling() {
        findViewById(R.id.content).setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));
        KeyboardListenerUtils.register(activity, new KeyboardListenerUtils.OnKeyboardStateListener() {
            // When the keyboard opens, the scroll view moves down by its own height so the lower
            // fields stay reachable.
            @Override
            public void onKeyboardShow() {
                // 视图改变回调
                scrollView.smoothScrollBy(0, scrollView.getHeight());
            }

            @Override
            public void onKeyboardHide() {
            }
        });
    }

    @Override
    public void findView() {
        scrollView = findViewById(R.id.scroll_view);
        setupKeyboardHandling();
        AccountModel item = null;
        if (getIntent() != null && getIntent().hasExtra("data")) {
            item = IntentUtils.getSerializableFromIntent(getIntent(), "data", AccountModel.class);
            Logger.info("ResetPassWordActivity:" + item.toString());
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", item);
            // Each direct route returns early so the tab fragment is not also added.
            if (Objects.equals(item.getLoginMode(), "lcs") && !TextUtils.isEmpty(item.getPbxidentify())) {
                SNAuthPassWordFragment snAuthPassWordFragment = new SNAuthPassWordFragment();
                snAuthPassWordFragment.setArguments(bundle);
                snAuthPassWordFragment.setContainerId(R.id.content);
                switchContent(snAuthPassWordFragment);
                return;
            } else if (Objects.equals(item.getLoginMode(), "custom") && !TextUtils.isEmpty(item.getLocalIP()) && !TextUtils.isEmpty(item.getLocalPort()) && !TextUtils.isEmpty(item.getPublicIP()) && !TextUtils.isEmpty(item.getPublicPort())) {
                IPAuthPassWordFragment ipAuthPassWordFragment = new IPAuthPassWordFragment();
                ipAuthPassWordFragment.setArguments(bundle);
                ipAuthPassWordFragment.setContainerId(R.id.content);
                switchContent(ipAuthPassWordFragment);
                return;
            }
        }
        ResetPassWordTabFragment resetPassWordTabFragment = new ResetPassWordTabFragment();
        // The tab fragment receives the account only when one was passed in.
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", item);
            resetPassWordTabFragment.setArguments(bundle);
        }
        resetPassWordTabFragment.setContainerId(R.id.content);
        switchContent(resetPassWordTabFragment);
    }
}
