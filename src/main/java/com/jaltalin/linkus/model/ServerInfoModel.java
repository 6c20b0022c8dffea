/*
 * Carries what a password reset needs to reach a PBX and name the account: the local and remote
 * address pairs, the PBX identifier, the login mode, the extension and the email, all set by the
 * constructor. The login options, the server type and the reset code start unset (false or null).
 * They are filled through setters as the reset goes on, so code that reads those four must allow
 * for their defaults.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The PBX and account a password reset is for, and the state of the reset.
 */
public class ServerInfoModel implements Serializable {

    /**
     * Local and remote endpoints are kept as separate IP and port pairs, and the ports are plain
     * ints with no range check here.
     */
    private String localIp;
    private int localPort;
    private String remoteIp;
    private int remotePort;
    private String pbxidentify;
    /** Login mode: "lcs" or "custom". */
    private String type;
    /** Extension number. */
    private String userName;
    private String email;
    /** The PBX allows logging in with the extension number. */
    private boolean extLogin;
    /** The PBX allows logging in with the email. */
    private boolean emailLogin;
    /**
     * Stays null until a caller sets it after construction.
     */
    private String serverType;
    /** Verification code of the reset. */
    private String resetCode;

    /**
     * No argument is checked, so null or empty strings and any port number are stored exactly as
     * passed.
     */
    public ServerInfoModel(String localIp, int localPort, String remoteIp, int remotePort, String pbxidentify,
                           String type, String userName, String email) {
        this.localIp = localIp;
        this.localPort = localPort;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.pbxidentify = pbxidentify;
        this.type = type;
        this.userName = userName;
        this.email = email;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getPbxidentify() {
        return pbxidentify;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isExtLogin() {
        return extLogin;
    }

    public void setExtLogin(boolean extLogin) {
        this.extLogin = extLogin;
    }

    public void setEmailLogin(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getResetCode() {
        return resetCode;
    }

    public void setResetCode(String resetCode) {
        this.resetCode = resetCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every field, the reset code among them, so this text carries the same values the
        // getters return.
        return "ServerInfoModel{localIp=" + localIp + ", localPort=" + localPort + ", remoteIp=" + remoteIp + ", remotePort=" + remotePort + ", pbxidentify=" + pbxidentify + ", type=" + type + ", userName=" + userName + ", email=" + email + ", extLogin=" + extLogin + ", emailLogin=" + emailLogin + ", serverType=" + serverType + ", resetCode=" + resetCode + "}";
    }
}
