package com.jaltalin.linkus.business.login;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.model.AccountModel;

/**
 * Logs an account in to its PBX for a login screen.
 */
public interface LoginPresenter {

    /**
     * @param switchAccount true when another account may still be logged in (the switch-account
     *                      screen): it is logged out first
     * @param clearLogin    log that account out even when the PBX refuses the logout
     */
    void login(BaseActivity activity, AccountModel account, boolean switchAccount, boolean clearLogin);

    /** The screen is gone: no more calls to it. */
    void destroy();
}
