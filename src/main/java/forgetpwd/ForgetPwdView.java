package forgetpwd;

import contract.PwdResetView;

/**
 * A password-reset step that names its states loading / code sent: the presenter's progress and
 * done calls arrive at these.
 */
public interface ForgetPwdView extends PwdResetView {
    void showLoading();

    void hideLoading();

    /** The verification code has been sent (again) to the account's email. */
    void onCodeSent();

    @Override
    default void showProgress() {
        showLoading();
    }

    @Override
    default void hideProgress() {
        hideLoading();
    }

    @Override
    default void onForgetPasswordDone() {
        onCodeSent();
    }
}
