/*
 * Keeps a login-mode bit mask built from a login result's PC and web login fields.
 */
package app.call;

import com.jaltalin.linkus.model.LoginResultModel;

import java.util.Objects;

import log.Logger;

public class LoginModeManager {

    private static volatile LoginModeManager instance;

    /**
     * Value 2 marks "window_pc", 4 marks "mac_pc" and 8 marks web login "yes"; bit value 1 is
     * never set.
     */
    private int loginMode;

    public static LoginModeManager getInstance() {
        if (instance == null) {
            synchronized (LoginModeManager.class) {
                if (instance == null) {
                    instance = new LoginModeManager();
                }
            }
        }
        return instance;
    }

    public int getLoginMode() {
        Logger.info("getLoginMode=%d", loginMode);
        return loginMode;
    }

    /**
     * Rebuilt from zero for each non-null result; a null result keeps the earlier mask. pcLogin
     * matches at most one value, so the mask is 0, 2, 4, 8, 10 or 12; "mac_pc" with web "yes"
     * gives 4 | 8 = 12.
     */
    public void updateLoginMode(LoginResultModel loginResultModel) {
        if (loginResultModel == null) {
            return;
        }

        loginMode = 0;

        if (Objects.equals(loginResultModel.getPcLogin(), "window_pc")) {
            loginMode = loginMode | 1 << 1;
        }
        if (Objects.equals(loginResultModel.getPcLogin(), "mac_pc")) {
            loginMode = loginMode | 1 << 2;
        }
        if (Objects.equals(loginResultModel.getWebLogin(), "yes")) {
            loginMode = loginMode | 1 << 3;
        }
    }

}
