package com.jaltalin.linkus.business.login;

import com.jaltalin.linkus.model.AccountModel;

/**
 * A login screen, as LoginPresenter drives it.
 */
public interface LoginView {

    /** A login request is about to be sent. */
    void onLoginStart();

    /** The login request has been answered (whatever the answer). */
    void onLoginFinish();

    void showMessage(int resId);

    void showLongMessage(int resId);

    void showTextMessage(String text);

    void showFormatMessage(int resId, Object... args);

    /** The account is locked for this many seconds before it may try again. */
    void showWaitTime(long duration);

    /** The password was refused; the field is emptied for a new one. */
    void clearPassword();

    void showAccount(AccountModel model);
}
