/*
 * Declares the single password-recovery entry point that the reset screens call through a
 * presenter bound to a PwdResetView.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.content.Context;

import com.jaltalin.linkus.libs.base.BasePresenter;

import contract.PwdResetView;

public abstract class ForgetPwdPresenterBase extends BasePresenter<PwdResetView> {

    /**
     * Package-private, so only classes in this package can call it.
     */
    abstract void forgetPassword(Context context, String lanIP, int lanPort, String publicIP, int publicPort, String pbxid, String domain, String extension, String email, boolean fromAuth);

}
