package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Result of switching to another saved account: whether the current one logged out, and the new login's result.
 */
public class SwitchLoginModel implements Serializable {

    private boolean logout;
    private LoginResultModel loginResultModel;

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public LoginResultModel getLoginResultModel() {
        return loginResultModel;
    }

    public void setLoginResultModel(LoginResultModel loginResultModel) {
        this.loginResultModel = loginResultModel;
    }

    @NonNull
    @Override
    public String toString() {
        return "SwitchLoginModel{logout=" + logout + ", loginResultModel=" + loginResultModel + "}";
    }
}
