package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What a login to the PBX returns, parsed from the SDK's JSON and saved as the one row of the
 * "login_result" table: the PBX (SN, type, versions), what it allows (features, licences), the SIP
 * registration data and the IM credentials.
 */
@Entity(tableName = "login_result")
public class LoginResultModel implements Serializable {

    /** Row id: the one saved login result is row 1. */
    @PrimaryKey
    private long id;
    /** Login result: 0 success, else the failure code. */
    private int ret;
    /** Failure text, e.g. how long a blocked login stays blocked. */
    private String errmsg;
    /** SN of the PBX. */
    private String sn;
    /** SN the PBX had before a hot-standby switch. */
    private String oldSn;
    /** Extension number logged in. */
    private String userName;
    /** Encrypted password to keep for the next login. */
    private String encryptPwd;
    /** "p_series", "p_cloud", "p_software" or an older type. */
    private String serverType;
    /** Firmware version of the PBX. */
    private String version;
    private String os;
    private String apiversion;
    /** API version of a P-series PBX. */
    private int pApiVersion;
    /** When the PBX first started; a change means the PBX was reset. */
    private String firstStartTime;
    private String lastCdrId;
    /** How names are built: "firstlast" or "lastfirst". */
    private String nameDisplayFmt;
    /** "yes" when logged in through the LCS. */
    private String lcsLogin;
    /** "yes" when logged in through SSO. */
    private String isSSO;
    private String accessToken;
    /** Address the SIP stack registers to. */
    private String sipAddress;
    private String sipport;
    private String sipmappingport;
    /** Port the SIP stack registers to. */
    private String registerPort;
    private String sippasswd;
    private String registername;
    /** SIP transport: 0 UDP, 1 TCP, 2 TLS. */
    private String transport;
    /** 1 when SRTP is on. */
    private String strp;
    /** How many calls the PBX lets one client hold. */
    private int supportMultiCall;
    private String supportpresence;
    private String supportLargeExt;
    /** "enable" when video calls are allowed. */
    private String videoStatus;
    /** "enable" when the phonebook licence is on. */
    private String phoneBookStatus;
    private String enableOrganization;
    /** "no" when the user may not view recordings. */
    private String viewRecord;
    /** Whether the user may control recording. */
    private String ctlRecord;
    /** Feature code that starts recording. */
    private String recordcode;
    /** "window_pc" or "mac_pc" when a desktop client is logged in. */
    private String pcLogin;
    /** "yes" when the web client is logged in. */
    private String webLogin;
    /** Whether the PBX asks for a strong password. */
    private String strongPwd;
    private String showPrivacyPolicy;
    private String gdprConfirmTime;
    /** "1" when Firebase analytics is allowed. */
    private String firebase;
    private String imId;
    private String imToken;
    private String imAppkey;
    private String imType;
    private String imStatus;
    private String imRevokeTime;
    /** Largest file IM may send. */
    private String imFileSize;

    public LoginResultModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getOldSn() {
        return oldSn;
    }

    public void setOldSn(String oldSn) {
        this.oldSn = oldSn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getApiversion() {
        return apiversion;
    }

    public void setApiversion(String apiversion) {
        this.apiversion = apiversion;
    }

    @JSONField(name = "pApiVersion")
    public int getPApiVersion() {
        return pApiVersion;
    }

    @JSONField(name = "pApiVersion")
    public void setPApiVersion(int pApiVersion) {
        this.pApiVersion = pApiVersion;
    }

    public String getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public String getLastCdrId() {
        return lastCdrId;
    }

    public void setLastCdrId(String lastCdrId) {
        this.lastCdrId = lastCdrId;
    }

    public String getNameDisplayFmt() {
        return nameDisplayFmt;
    }

    public void setNameDisplayFmt(String nameDisplayFmt) {
        this.nameDisplayFmt = nameDisplayFmt;
    }

    public String getLcsLogin() {
        return lcsLogin;
    }

    public void setLcsLogin(String lcsLogin) {
        this.lcsLogin = lcsLogin;
    }

    public String getIsSSO() {
        return isSSO;
    }

    public void setIsSSO(String isSSO) {
        this.isSSO = isSSO;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    public String getSipport() {
        return sipport;
    }

    public void setSipport(String sipport) {
        this.sipport = sipport;
    }

    public String getSipmappingport() {
        return sipmappingport;
    }

    public void setSipmappingport(String sipmappingport) {
        this.sipmappingport = sipmappingport;
    }

    public String getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(String registerPort) {
        this.registerPort = registerPort;
    }

    public String getSippasswd() {
        return sippasswd;
    }

    public void setSippasswd(String sippasswd) {
        this.sippasswd = sippasswd;
    }

    public String getRegistername() {
        return registername;
    }

    public void setRegistername(String registername) {
        this.registername = registername;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getStrp() {
        return strp;
    }

    public void setStrp(String strp) {
        this.strp = strp;
    }

    public int getSupportMultiCall() {
        return supportMultiCall;
    }

    public void setSupportMultiCall(int supportMultiCall) {
        this.supportMultiCall = supportMultiCall;
    }

    public String getSupportpresence() {
        return supportpresence;
    }

    public void setSupportpresence(String supportpresence) {
        this.supportpresence = supportpresence;
    }

    public String getSupportLargeExt() {
        return supportLargeExt;
    }

    public void setSupportLargeExt(String supportLargeExt) {
        this.supportLargeExt = supportLargeExt;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getPhoneBookStatus() {
        return phoneBookStatus;
    }

    public void setPhoneBookStatus(String phoneBookStatus) {
        this.phoneBookStatus = phoneBookStatus;
    }

    public String getEnableOrganization() {
        return enableOrganization;
    }

    public void setEnableOrganization(String enableOrganization) {
        this.enableOrganization = enableOrganization;
    }

    public String getViewRecord() {
        return viewRecord;
    }

    public void setViewRecord(String viewRecord) {
        this.viewRecord = viewRecord;
    }

    public String getCtlRecord() {
        return ctlRecord;
    }

    public void setCtlRecord(String ctlRecord) {
        this.ctlRecord = ctlRecord;
    }

    public String getRecordcode() {
        return recordcode;
    }

    public void setRecordcode(String recordcode) {
        this.recordcode = recordcode;
    }

    public String getPcLogin() {
        return pcLogin;
    }

    public void setPcLogin(String pcLogin) {
        this.pcLogin = pcLogin;
    }

    public String getWebLogin() {
        return webLogin;
    }

    public void setWebLogin(String webLogin) {
        this.webLogin = webLogin;
    }

    public String getStrongPwd() {
        return strongPwd;
    }

    public void setStrongPwd(String strongPwd) {
        this.strongPwd = strongPwd;
    }

    public String getShowPrivacyPolicy() {
        return showPrivacyPolicy;
    }

    public void setShowPrivacyPolicy(String showPrivacyPolicy) {
        this.showPrivacyPolicy = showPrivacyPolicy;
    }

    public String getGdprConfirmTime() {
        return gdprConfirmTime;
    }

    public void setGdprConfirmTime(String gdprConfirmTime) {
        this.gdprConfirmTime = gdprConfirmTime;
    }

    public String getFirebase() {
        return firebase;
    }

    public void setFirebase(String firebase) {
        this.firebase = firebase;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImAppkey() {
        return imAppkey;
    }

    public void setImAppkey(String imAppkey) {
        this.imAppkey = imAppkey;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getImStatus() {
        return imStatus;
    }

    public void setImStatus(String imStatus) {
        this.imStatus = imStatus;
    }

    public String getImRevokeTime() {
        return imRevokeTime;
    }

    public void setImRevokeTime(String imRevokeTime) {
        this.imRevokeTime = imRevokeTime;
    }

    public String getImFileSize() {
        return imFileSize;
    }

    public void setImFileSize(String imFileSize) {
        this.imFileSize = imFileSize;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoginResultModel{ret=" + ret + ", sn='" + sn + "', userName='" + userName + "', serverType='"
                + serverType + "', version='" + version + "', apiversion='" + apiversion + "', pApiVersion="
                + pApiVersion + ", sipAddress='" + sipAddress + "', registerPort='" + registerPort
                + "', transport='" + transport + "'}";
    }
}
