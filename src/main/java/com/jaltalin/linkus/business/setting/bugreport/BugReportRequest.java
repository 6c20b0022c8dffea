package com.jaltalin.linkus.business.setting.bugreport;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.AppInfoUtil;

/**
 * One bug report as it is uploaded: who and what (email, issue code, description, time of the
 * problem), the device and PBX it happened with, the archive of logs (file name and local path)
 * and the checksum the receiver checks it by. The client id and version are the app's own.
 */
public class BugReportRequest {
    /** True when the app made the report by itself (a crash), false when the user wrote it. */
    private final boolean autoReport;
    private final String clientId;
    private final String clientVersion;
    private String email;
    private String issueCode;
    private String deviceInfo;
    private String deviceId;
    private String serverVersion;
    private String serverOs;
    private String occurTime;
    private long createTime;
    private String fileName;
    private String checksum;
    private String description;
    private String logUrl;
    private String pbxIdentify;

    public BugReportRequest(boolean autoReport) {
        this.autoReport = autoReport;
        this.clientId = App.getInstance().getAppContext().getPackageName();
        this.clientVersion = AppInfoUtil.getVersionName(App.getInstance().getAppContext());
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setServerOs(String serverOs) {
        this.serverOs = serverOs;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The local path of the log archive to upload. */
    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public void setPbxIdentify(String pbxIdentify) {
        this.pbxIdentify = pbxIdentify;
    }

    /** The report's fields as sent with the archive (and kept in it as report.json). */
    public JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("client_id", clientId);
        json.put("client_version", clientVersion);
        json.put("auto_report", autoReport);
        json.put("email", email);
        json.put("issue_code", issueCode);
        json.put("description", description);
        json.put("occur_time", occurTime);
        json.put("create_time", createTime);
        json.put("device_info", deviceInfo);
        json.put("device_id", deviceId);
        json.put("server_version", serverVersion);
        json.put("server_os", serverOs);
        json.put("pbx_identify", pbxIdentify);
        json.put("file_name", fileName);
        json.put("checksum", checksum);
        return json;
    }
}
