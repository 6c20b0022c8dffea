package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * A saved login: one row of the "account" table (looked up by extension and SN code), also the
 * result of parsing a login QR code or link, and a row of the account list.
 */
@Entity(tableName = "account")
public class AccountModel implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private int id;
    /** SN of the PBX the account logged into. */
    private String snCode;
    /** Extension number of the account. */
    private String extension;
    private String localIP;
    private String localPort;
    private String publicIP;
    private String publicPort;
    /** Name typed at login: extension number or email. */
    private String loginName = "";
    private String password;
    /** PBX identify (SN or domain) used by "lcs" logins. */
    private String pbxidentify;
    /** "lcs" or "custom". */
    private String loginMode;
    private String photoUri;
    /** Display name of the extension. */
    private String userName;
    /** 1 typed in, 2 QR code, 3 link, 4 Microsoft sign-in. */
    private int loginType;
    /** "yes" when the account logged in through SSO. */
    private String ssoTag;
    private String type;

    /** Result of parsing a QR code or link: 0 parsed, -1 not a login code. */
    @Ignore
    private int resultCod;
    @Ignore
    private String ipV6;
    @Ignore
    private boolean first;
    @Ignore
    private boolean last;
    /** Row type of the account list (AccountAdapter.TYPE_*). */
    @Ignore
    private int itemType;

    public AccountModel() {
    }

    /**
     * A list row of the given type that carries no account (e.g. the footer).
     */
    @Ignore
    public AccountModel(int itemType) {
        this.itemType = itemType;
    }

    @Ignore
    public AccountModel(String snCode, String extension, String localIP, String localPort, String publicIP,
                        String publicPort, String loginName, String pbxidentify) {
        this.snCode = snCode;
        this.extension = extension;
        this.localIP = localIP;
        this.localPort = localPort;
        this.publicIP = publicIP;
        this.publicPort = publicPort;
        this.loginName = loginName;
        this.pbxidentify = pbxidentify;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public String getLocalPort() {
        return localPort;
    }

    public void setLocalPort(String localPort) {
        this.localPort = localPort;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public String getPublicPort() {
        return publicPort;
    }

    public void setPublicPort(String publicPort) {
        this.publicPort = publicPort;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPbxidentify() {
        return pbxidentify;
    }

    public void setPbxidentify(String pbxidentify) {
        this.pbxidentify = pbxidentify;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getSsoTag() {
        return ssoTag;
    }

    public void setSsoTag(String ssoTag) {
        this.ssoTag = ssoTag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getResultCod() {
        return resultCod;
    }

    public void setResultCod(int resultCod) {
        this.resultCod = resultCod;
    }

    public String getIpV6() {
        return ipV6;
    }

    public void setIpV6(String ipV6) {
        this.ipV6 = ipV6;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Two accounts are the same when they name the same extension on the same PBX.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountModel)) return false;
        AccountModel that = (AccountModel) o;
        return itemType == that.itemType
                && Objects.equals(extension, that.extension)
                && Objects.equals(snCode, that.snCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(extension, snCode, itemType);
    }

    @NonNull
    @Override
    public String toString() {
        return "AccountModel{id=" + id + ", snCode='" + snCode + "', extension='" + extension
                + "', loginName='" + loginName + "', localIP='" + localIP + "', localPort='" + localPort
                + "', publicIP='" + publicIP + "', publicPort='" + publicPort + "', pbxidentify='" + pbxidentify
                + "', loginMode='" + loginMode + "', userName='" + userName + "', loginType=" + loginType
                + ", itemType=" + itemType + "}";
    }
}
