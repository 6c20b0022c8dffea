package contract;

import com.jaltalin.linkus.libs.base.BaseFragment;

/**
 * The screen of a password-reset step, as ForgetPwdPresenter drives it.
 */
public interface PwdResetView {
    /** The request is running. */
    void showProgress();

    /** The request has finished (or was cancelled). */
    void hideProgress();

    /** The server accepted the request again from the verification step (code re-sent). */
    void onForgetPasswordDone();

    /** Opens the next step of the reset. */
    void switchFragment(BaseFragment fragment);
}
