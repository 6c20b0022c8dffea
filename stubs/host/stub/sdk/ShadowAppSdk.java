/*
 * Robolectric runs the @Implementation methods here in place of the same-named methods of the
 * app's AppSdk class, and @Resetter clears the shared SdkClient between tests. Results come from
 * the in-process Pbx model and the client's settings and call-log store, not from a native
 * library. Events reach the app through SdkEvents, and a background login reports back only on the
 * listener object given to startEventListener.
 */
package stub.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ResultModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import stub.pbx.Pbx;

/**
 * Stand-in for the PBX-client half of the native SDK (com.jaltalin.linkus.jni.AppSdk's natives),
 * answering from the stand-in PBX ({@link Pbx}) through the client state ({@link SdkClient}).
 * AppSdk's static initializer runs as is (Robolectric makes System.loadLibrary do nothing in an
 * instrumented class), so AppSdk.handler and its other Java statics stay real.
 *
 * <p>Parameters follow what the app's callers pass where that differs from the names in AppSdk's
 * declarations: switchAccountBlock(loginName, password, localIp, localPort, publicIp, publicPort,
 * pbxIdentify, networkType, type, loginMode, ssoTag); insertCdr(linkedId, ownNumber, otherNumber,
 * billSeconds, status, startSeconds, origin, read, callerName); updateCdrStatus(id, read, status,
 * billSeconds, linkedId); updateCdrStatusByLinkedId(linkedId, status, read);
 * setExtContactInfoBlock(ext, name, mobile, email, ""); getPSeriesContactsById(json).
 */
@Implements(className = "com.jaltalin.linkus.jni.AppSdk", isInAndroidSdk = false)
public class ShadowAppSdk {

    private static SdkClient client() {
        return SdkClient.get();
    }

    private static Pbx pbx() {
        return SdkClient.get().pbx();
    }

    @Resetter
    public static void reset() {
        SdkClient.reset();
    }

    private static ResultModel result(JSONObject json) {
        int errcode = json.getIntValue("errcode");
        return new ResultModel(errcode, json.toJSONString());
    }

    private static ResultModel notLoggedIn() {
        return new ResultModel(-1, PbxData.error(-1, "not logged in").toJSONString());
    }

    static JSONObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            Object o = JSON.parse(json);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ generic commands

    @Implementation
    protected static ResultModel goApiJniOperateBlock(String cmd, String content) {
        return GoApi.handle(client(), cmd, content);
    }

    @Implementation
    protected static ResultModel commonJniOperateBlock(int type, String json) {
        return CommonApi.handle(client(), type, json);
    }

    // ------------------------------------------------------------------ events and session

    /** Registers the object handed back with every event (the app's Context); returns the listener id. */
    @Implementation
    protected static int startEventListener(Object cb) {
        return client().startEventListener(cb);
    }

    @Implementation
    protected static void setProjectPath(String path) {
        client().setProjectPath(path);
    }

    @Implementation
    protected static int initAppInfo(String mobileParam, String version, String os, byte[] androidId, String type,
                                     int supportIce, byte[] appType, int supportFirebase) {
        client().settings.put("app_version", String.valueOf(version));
        client().settings.put("os", String.valueOf(os));
        client().settings.put("device_type", String.valueOf(type));
        client().settings.put("android_id", androidId == null ? "" : new String(androidId, StandardCharsets.UTF_8));
        client().settings.put("app_type", appType == null ? "" : new String(appType, StandardCharsets.UTF_8));
        client().settings.put("support_ice", supportIce);
        client().settings.put("support_firebase", supportFirebase);
        if (supportFirebase == 1 && "1".equals(pbx().setting("firebase", "0")) && client().isLoggedIn()) {
            SdkEvents.send(client().eventDelay(), SdkEvents.APP_SDK, "doSupportFirebase", new Class<?>[0]);
        }
        return 0;
    }

    @Implementation
    protected static void networkChanged(int networkType) {
        client().settings.put("network_type", networkType);
        // Once a network is back (0 is none), the SDK logs in again from its cached session by
        // itself, as asyncLoginWithCacheInfo does when the app asks.
        if (networkType != 0) {
            asyncLoginWithCacheInfo(networkType);
        }
    }

    @Implementation
    protected static void setBackground(boolean background) {
        client().settings.put("background", background);
    }

    /** Returns whether the SDK was asleep before (deep sleep) and sets the new state. */
    @Implementation
    protected static boolean setSleep(boolean sleep) {
        Object was = client().settings.put("sleep", sleep);
        return Boolean.TRUE.equals(was);
    }

    @Implementation
    protected static boolean getSleep() {
        return Boolean.TRUE.equals(client().settings.get("sleep"));
    }

    @Implementation
    protected static void sndSetAudioDevBlock() {
        client().settings.put("audio_device_set", System.currentTimeMillis());
    }

    @Implementation
    protected static int configLanguage(String key, String language) {
        if (language == null || language.isEmpty()) {
            return -1;
        }
        client().settings.put(key == null ? "language" : key, language);
        return 0;
    }

    @Implementation
    protected static int setPushInfo(String uuid, String appKey, String appSecret, String alias, int pushType) {
        JSONObject push = new JSONObject(true);
        push.put("uuid", uuid);
        push.put("app_key", appKey);
        push.put("token", appSecret);
        push.put("alias", alias);
        push.put("type", pushType);
        client().settings.put("push", push);
        return client().isLoggedIn() ? 0 : -1;
    }

    @Implementation
    protected static String getKey() {
        String key = pbx().setting("im_appkey", "");
        return key.isEmpty() ? Crypto.KEY : key;
    }

    @Implementation
    protected static String encrypt(String content) {
        return Crypto.encrypt(content);
    }

    @Implementation
    protected static String decrypt(byte[] content) {
        return Crypto.decrypt(content);
    }

    // ------------------------------------------------------------------ login

    @Implementation
    protected static String loginByUserInputBlock(String address, String extension, String password, int isHttp, String port,
                                                  int otpEnable, String otp, int transport, String localIp, String lanPort,
                                                  String udpPort, String tcpPort, int aesKey) {
        int p = (int) CdrStore.toLong(port);
        boolean reachable = pbx().answersAt(address, p);
        return client().login(extension, password, reachable, false, address, p);
    }

    /** A login through the PBX's identity (company id / SN / domain), as an LCS login. */
    @Implementation
    protected static String loginByUrlBlock(String companyId, String extension, String password, int otpEnable, String otp,
                                            int appDomain, String traceId, int transport, String localIp) {
        boolean reachable = pbx().isIdentity(companyId);
        return client().login(extension, password, reachable, true, companyId, 0);
    }

    @Implementation
    protected static String switchAccountBlock(String loginName, String password, String localIp, int localPort,
                                               String publicIp, int publicPort, String pbxIdentify, int networkType,
                                               String type, String loginMode, String ssoTag) {
        boolean lcs = "lcs".equals(loginMode);
        boolean local = localIp != null && pbx().answersAt(localIp, localPort);
        boolean reachable = local || (publicIp != null && pbx().answersAt(publicIp, publicPort))
                || (lcs && pbx().isIdentity(pbxIdentify));
        String address = local ? localIp : reachable && !lcs ? publicIp : lcs ? pbxIdentify : localIp;
        return client().login(loginName, password, reachable, lcs, address, local ? localPort : publicPort);
    }

    /**
     * An SSO login: the sign-in result must name an account of the PBX ("username", "email" or
     * "extension") that allows SSO ("sso": "yes" in its data).
     */
    @Implementation
    protected static String loginBySsoBlock(String loginResult, String traceId, int transport, String localIp) {
        JSONObject sso = parse(loginResult);
        if (sso == null) {
            return SdkClient.failure(LoginCodes.BAD_REQUEST, "malformed sign-in result");
        }
        String user = sso.getString("username");
        if (user == null) {
            user = sso.getString("email");
        }
        if (user == null) {
            user = sso.getString("extension");
        }
        JSONObject ext = pbx().account(user);
        if (ext == null) {
            return SdkClient.failure(Pbx.LOGIN_UNKNOWN_ACCOUNT, "no such account");
        }
        if (!"yes".equals(ext.getString("sso"))) {
            return SdkClient.failure(Pbx.LOGIN_FORBIDDEN, "SSO is off for this account");
        }
        return client().login(user, ext.getString("password"), true, true, pbx().address(), pbx().port());
    }

    /** Logs in again from the SDK's cached session; returns the login result JSON. */
    @Implementation
    protected static String syncLoginWithCacheInfoBlock(String companyId, String siteActiveData, int loginStatus,
                                                        String networkRole, int transport, String ipAddr, int port,
                                                        String localIp) {
        return client().cacheLogin();
    }

    /**
     * The login from the cached session after a network change, in the background: success comes
     * back as doReconnectSuccess(cb, loginResult); a changed password as doUserPasswordChanged, a
     * deleted account as doCacheLoginUserNotFound, an unreachable PBX as doConnectInterrupted.
     */
    @Implementation
    protected static void asyncLoginWithCacheInfo(int networkType) {
        SdkClient c = client();
        c.settings.put("network_type", networkType);
        SdkEvents.post(c.eventDelay(), () -> {
            if (c.savedPassword() == null) {
                return;
            }
            JSONObject r = JSON.parseObject(c.cacheLogin());
            int ret = r.getIntValue("ret");
            if (ret == 0) {
                SdkEvents.invoke(SdkEvents.APP_SDK, "doReconnectSuccess", new Class<?>[]{Object.class, String.class},
                        c.cb(), r.toJSONString());
            } else if (ret == Pbx.LOGIN_WRONG_PASSWORD) {
                SdkEvents.invoke(SdkEvents.APP_SDK, "doUserPasswordChanged", new Class<?>[]{Object.class}, c.cb());
            } else if (ret == Pbx.LOGIN_UNKNOWN_ACCOUNT) {
                SdkEvents.invoke(SdkEvents.APP_SDK, "doCacheLoginUserNotFound", new Class<?>[]{Object.class}, c.cb());
            } else if (ret == Pbx.LOGIN_FORBIDDEN) {
                SdkEvents.invoke(SdkEvents.APP_SDK, "doNoLoginPermission", new Class<?>[]{Object.class}, c.cb());
            } else if (ret == Pbx.LOGIN_BLOCKED) {
                SdkEvents.invoke(SdkEvents.APP_SDK, "doExtensionLock", new Class<?>[]{Object.class}, c.cb());
            } else {
                SdkEvents.invoke(SdkEvents.APP_SDK, "doConnectInterrupted", new Class<?>[]{Object.class}, c.cb());
            }
        });
    }

    /** Logs out of the PBX (the SIP account goes too); 0. */
    @Implementation
    protected static int logoutByResult(int accountId, int loginStatus) {
        client().logout();
        return 0;
    }

    /** 1 when the SDK keeps no password for the account (the user must type it), else 0. */
    @Implementation
    protected static int passwordIsNull() {
        String password = client().savedPassword();
        return password == null || password.isEmpty() ? 1 : 0;
    }

    @Implementation
    protected static int letPcLogout() {
        return client().isLoggedIn() ? 0 : -1;
    }

    /**
     * Reads a login QR code or link: its query names the PBX (ip/host/address and port, or
     * sn/pbxidentify/companyid) and the account (ext/extension/username, pwd/password). resultCod
     * is 0 for a usable code, -1 otherwise.
     */
    @Implementation
    protected static AccountModel parseUrl(String url) {
        AccountModel model = new AccountModel();
        model.setResultCod(-1);
        if (url == null || url.trim().isEmpty()) {
            return model;
        }
        Map<String, String> q = query(url.trim());
        String ext = first(q, "ext", "extension", "username", "user", "loginname");
        String host = first(q, "ip", "host", "address", "localip", "server");
        String publicHost = first(q, "publicip", "public_ip");
        String port = first(q, "port", "localport");
        String identity = first(q, "pbxidentify", "sn", "companyid", "company_id", "domain");
        if (ext == null || (host == null && publicHost == null && identity == null)) {
            return model;
        }
        model.setExtension(ext);
        model.setLoginName(ext);
        model.setPassword(first(q, "pwd", "password", "passwd"));
        model.setLocalIP(host);
        model.setLocalPort(port);
        model.setPublicIP(publicHost);
        model.setPublicPort(first(q, "publicport", "public_port"));
        model.setPbxidentify(identity);
        model.setSnCode(pbx().isIdentity(identity) || (host != null && pbx().answersAt(host, (int) CdrStore.toLong(port))) ? pbx().sn() : identity);
        model.setLoginType(url.contains("qcodeid=") || url.contains("package=") ? 2 : 3);
        model.setResultCod(0);
        return model;
    }

    private static Map<String, String> query(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        for (String part : query.split("[&;]")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT),
                        URLDecoder.decode(part.substring(eq + 1).trim(), "UTF-8"));
            } catch (Exception e) {
                map.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), part.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) {
            String v = q.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Changes the logged-in extension's password: 0, 401 (old password wrong), 405 (same as old),
     * 412 (empty, or weak where the PBX asks for strong ones), -1 without a login.
     */
    @Implementation
    protected static int modifyPasswordBlock(String oldPassword, String newPassword) {
        String me = client().extNum();
        if (me == null) {
            return -1;
        }
        int ret = pbx().changePassword(me, oldPassword, newPassword);
        if (ret == 0) {
            client().passwordChanged(newPassword);
        }
        return ret;
    }

    /** The IM account of the login as ImInfoModel's JSON; "" without a login. */
    @Implementation
    protected static String getImInfoBlock() {
        JSONObject ext = client().extension();
        if (ext == null) {
            return "";
        }
        JSONObject im = client().imInfo(ext);
        JSONObject j = new JSONObject(true);
        j.put("imId", im.getString("imId"));
        j.put("imToken", im.getString("imToken"));
        j.put("imAppkey", im.getString("imAppkey"));
        j.put("imType", im.getString("imType"));
        j.put("imStatus", im.getString("imStatus"));
        j.put("imRevokeTime", im.getString("imRevokeTime"));
        j.put("imfilesize", im.getString("imFileSize"));
        return j.toJSONString();
    }

    // ------------------------------------------------------------------ call logs

    @Implementation
    protected static String insertCdr(String linkedId, String ownNumber, String otherNumber, String billSeconds, String status,
                                      String startTime, String origin, String read, String callerName) {
        return client().cdr.insert(linkedId, ownNumber, otherNumber, billSeconds, status, startTime, origin, read, callerName);
    }

    @Implementation
    protected static int deleteCdr(String ids) {
        return client().cdr.delete(ids);
    }

    @Implementation
    protected static int deleteAllCdr() {
        return client().cdr.deleteAll();
    }

    @Implementation
    protected static void clearCdr() {
        client().cdr.clear();
    }

    @Implementation
    protected static String getCdr(int count) {
        return client().cdr.query(count);
    }

    @Implementation
    protected static int getMissCallCdrCount(String hiddenQueues) {
        return client().cdr.missedCount(hiddenQueues);
    }

    @Implementation
    protected static int readAllCdr() {
        return client().cdr.readAll();
    }

    @Implementation
    protected static int updateCdrStatus(String id, String read, String status, String billSeconds, String linkedId) {
        return client().cdr.update(id, read, status, billSeconds, linkedId);
    }

    @Implementation
    protected static int updateCdrStatusByLinkedId(String linkedId, String status, String read) {
        return client().cdr.updateByLinkedId(linkedId, status, read);
    }

    @Implementation
    protected static int updateCdrCallee(String id, String callee) {
        return client().cdr.updateCallee(id, callee);
    }

    @Implementation
    protected static int syncCdrBlock() {
        return client().cdr.sync();
    }

    @Implementation
    protected static int syncPSeriesCdrBlock(int apiType) {
        return client().cdr.sync();
    }

    /** Keeps an ended call's quality report with its call log (by cdr_id); 0, or -1 when malformed. */
    @Implementation
    protected static ResultModel callReport(String json) {
        JSONObject report = parse(json);
        if (report == null) {
            return new ResultModel(-1, PbxData.error(-1, "malformed report").toJSONString());
        }
        String cdrId = report.getString("cdr_id");
        if (cdrId != null && !cdrId.isEmpty()) {
            JSONObject row = pbx().find("cdr", "id", cdrId);
            if (row != null) {
                row.put("call_report", report.toJSONString());
            }
        }
        client().settings.put("last_call_report", report.toJSONString());
        return result(PbxData.ok());
    }

    // ------------------------------------------------------------------ ring timeout, call waiting, presence

    /** The logged-in extension's ring timeout in seconds (of its current presence). */
    @Implementation
    protected static String getRingTimeOutBlock() {
        JSONObject presence = pbx().currentPresence(client().extension());
        if (presence == null) {
            return client().isLoggedIn() ? String.valueOf(pbx().intSetting("ring_timeout", 30)) : "";
        }
        return String.valueOf(presence.getIntValue("ring_timeout"));
    }

    @Implementation
    protected static int setRingTimeOut(String seconds) {
        int s = (int) CdrStore.toLong(seconds);
        JSONObject presence = pbx().currentPresence(client().extension());
        if (presence == null || s <= 0) {
            return -1;
        }
        presence.put("ring_timeout", s);
        return 0;
    }

    @Implementation
    protected static int setCallWaiting(String state) {
        if (!"enable".equals(state) && !"disable".equals(state)) {
            return -1;
        }
        JSONObject ext = client().extension();
        if (ext != null) {
            ext.put("call_waiting", state);
        }
        client().settings.put("call_waiting", state);
        return 0;
    }

    /**
     * Sets the logged-in extension's presence: selectPresence(anything, status), or an S-series
     * presence id (the "presenceid" getPresenceBlock lists, from 0).
     */
    @Implementation
    protected static int selectPresence(String presence, String status) {
        String me = client().extNum();
        if (me == null) {
            return -1;
        }
        List<JSONObject> statuses = pbx().select("presence_statuses", null);
        if (status != null && status.matches("[0-9]+")) {
            int index = Integer.parseInt(status);
            status = index >= 0 && index < statuses.size() ? statuses.get(index).getString("status") : null;
        }
        return pbx().setPresence(me, status, null) ? 0 : -1;
    }

    /** A temporary presence: JSON {"status":..,"expire_time":..} (or just a status); 0 or -1. */
    @Implementation
    protected static int setTemporaryPresence(String temporary) {
        JSONObject ext = client().extension();
        if (ext == null || temporary == null || temporary.trim().isEmpty()) {
            return -1;
        }
        JSONObject json = parse(temporary);
        String status = json != null ? json.getString("status") : temporary.trim();
        if (json != null && status == null) {
            status = json.getString("presence_status");
        }
        if (json != null && status == null) {
            // The app's form: {"ext_id","temporary_presence_status","temporary_seconds","temporary_presence_information"}.
            status = json.getString("temporary_presence_status");
            if (!json.containsKey("expire_time")) {
                json.put("expire_time", System.currentTimeMillis() / 1000 + json.getLongValue("temporary_seconds"));
            }
        }
        if (status == null || pbx().presenceStatus(status) == null) {
            return -1;
        }
        ext.put("temporary_presence", json != null ? json : temporary.trim());
        pbx().setPresence(ext.getString("ext_num"), status, null);
        return 0;
    }

    /**
     * The P-series presence of an extension: {"errcode":0,"extension":{user settings: enb_view_record,
     * enb_ctl_record, presence switches, ...},"presence_status":..,"presence_list":[each presence's
     * settings]}.
     */
    @Implementation
    protected static String getPSeriesPresenceBlock(int extId) {
        JSONObject ext = pbx().extensionById(extId);
        if (ext == null) {
            return PbxData.error(40001, "no such extension").toJSONString();
        }
        JSONObject json = PbxData.ok();
        JSONObject info = new JSONObject(true);
        info.put("id", extId);
        info.put("ext_num", ext.getString("ext_num"));
        info.put("enb_view_record", "yes".equals(ext.getString("view_record")) ? 1 : 0);
        info.put("enb_ctl_record", "yes".equals(ext.getString("ctl_record")) ? 1 : 0);
        info.put("enb_desktop_client", 1);
        info.put("enb_web_client", 1);
        info.put("enb_all_busy_mode", ext.getIntValue("enb_all_busy_mode"));
        for (String k : new String[]{"presence_office_time_switch", "presence_other_time_switch",
                "presence_break_time_switch", "presence_holiday_switch"}) {
            info.put(k, ext.getString(k) == null ? "" : ext.getString(k));
        }
        Object temporary = ext.get("temporary_presence");
        info.put("temporary_presence_expire_time", temporary instanceof JSONObject ? ((JSONObject) temporary).getIntValue("expire_time") : 0);
        info.put("presence_status", ext.getString("presence_status"));
        info.put("presence_information", ext.getString("presence_information"));
        json.put("extension", info);
        json.put("presence_status", ext.getString("presence_status"));
        JSONArray list = new JSONArray();
        for (JSONObject p : pbx().select("presence_statuses", null)) {
            list.add(pbx().presenceOf(ext, p.getString("status")));
        }
        json.put("presence_list", list);
        return json.toJSONString();
    }

    /**
     * Changes the logged-in user's settings on the PBX: {"id":extId, fields..., "presence_list":[{"status":..,
     * settings...}]}. A duplicate e-mail fails with errcode 40003 and duplicate_field_list.
     */
    @Implementation
    protected static ResultModel updatePSeriesPersonalInfo(String json) {
        JSONObject body = parse(json);
        if (body == null) {
            return result(PbxData.error(40002, "malformed request"));
        }
        JSONObject ext = body.containsKey("id") ? pbx().extensionById(body.getLongValue("id")) : client().extension();
        if (ext == null) {
            return result(PbxData.error(40001, "no such extension"));
        }
        String email = body.getString("email_addr");
        if (email != null && !email.isEmpty()) {
            for (JSONObject other : pbx().extensions()) {
                if (other != ext && email.equalsIgnoreCase(other.getString("email_addr"))) {
                    JSONObject err = PbxData.error(40003, "duplicate field");
                    JSONArray fields = new JSONArray();
                    JSONObject f = new JSONObject(true);
                    f.put("field", "email_addr");
                    fields.add(f);
                    err.put("duplicate_field_list", fields);
                    return result(err);
                }
            }
        }
        String presenceStatus = body.getString("presence_status");
        if (presenceStatus != null && pbx().presenceStatus(presenceStatus) == null) {
            return result(PbxData.error(40002, "unknown presence " + presenceStatus));
        }
        JSONArray list = body.getJSONArray("presence_list");
        if (list != null) {
            for (Object o : list) {
                if (!(o instanceof JSONObject) || pbx().presenceOf(ext, ((JSONObject) o).getString("status")) == null) {
                    return result(PbxData.error(40002, "unknown presence"));
                }
            }
            for (Object o : list) {
                JSONObject item = (JSONObject) o;
                JSONObject p = pbx().presenceOf(ext, item.getString("status"));
                for (Map.Entry<String, Object> e : item.entrySet()) {
                    p.put(e.getKey(), e.getValue());
                }
            }
        }
        boolean extensionChanged = false;
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String key = e.getKey();
            if ("id".equals(key) || "presence_list".equals(key) || "presence_status".equals(key)) {
                continue;
            }
            ext.put(key, e.getValue());
            extensionChanged |= key.equals("first_name") || key.equals("last_name") || key.equals("email_addr")
                    || key.equals("mobile_number") || key.equals("title");
        }
        if (presenceStatus != null) {
            pbx().setPresence(ext.getString("ext_num"), presenceStatus, body.getString("presence_information"));
        } else if (list != null) {
            pbx().fire("presence", ext.getString("ext_num"));
        }
        if (extensionChanged) {
            pbx().fire("extension", ext.getString("ext_num"));
        }
        if (!extensionChanged && presenceStatus == null && list == null && body.size() > 1) {
            // The user's other settings (all busy mode, automatic presence switches) come back
            // with the user's presence info.
            pbx().fire("presence", ext.getString("ext_num"));
        }
        return result(PbxData.ok());
    }

    /** Where a presence's calls may go: the extensions, ring groups, queues and conference rooms. */
    @Implementation
    protected static ResultModel getPresenceOtherDataBlock() {
        if (!client().isLoggedIn()) {
            return notLoggedIn();
        }
        JSONObject json = PbxData.ok();
        JSONArray exts = new JSONArray();
        for (JSONObject e : pbx().extensions()) {
            JSONObject j = new JSONObject(true);
            j.put("id", e.getIntValue("ext_id"));
            j.put("number", e.getString("ext_num"));
            j.put("name", pbx().displayName(e));
            exts.add(j);
        }
        json.put("extension_list", exts);
        json.put("ring_group_list", named(pbx().select("ring_groups", null)));
        json.put("queue_list", named(pbx().select("queues", null)));
        json.put("conference_list", named(pbx().select("conferences", null)));
        return result(json);
    }

    private static JSONArray named(List<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject r : rows) {
            JSONObject j = new JSONObject(true);
            j.put("id", r.getIntValue("id"));
            j.put("number", r.getString("number"));
            j.put("name", r.getString("name"));
            array.add(j);
        }
        return array;
    }

    /**
     * Outbound routes: type 1 (P-series) {"errcode":0,"outbound_first_dial_pattern":[{route_name,
     * first_dial_pattern}]}; type 0 {"data":[{name, prefix}]}.
     */
    @Implementation
    protected static ResultModel getRoutesBlock(int routeType) {
        if (!client().isLoggedIn()) {
            return notLoggedIn();
        }
        List<JSONObject> routes = pbx().select("routes", null);
        JSONObject json = PbxData.ok();
        JSONArray array = new JSONArray();
        for (JSONObject r : routes) {
            JSONObject j = new JSONObject(true);
            if (routeType == 1) {
                j.put("route_name", r.getString("route_name"));
                j.put("first_dial_pattern", r.getString("first_dial_pattern"));
            } else {
                j.put("name", r.getString("route_name"));
                j.put("prefix", r.getString("first_dial_pattern"));
            }
            array.add(j);
        }
        json.put(routeType == 1 ? "outbound_first_dial_pattern" : "data", array);
        return result(json);
    }

    // ------------------------------------------------------------------ the user's own data

    /** The logged-in extension as ExtensionModel's JSON; "" without a login. */
    @Implementation
    protected static String getExtContactInfoBlock() {
        JSONObject ext = client().extension();
        return ext == null ? "" : PbxData.extensionModel(pbx(), ext).toJSONString();
    }

    /**
     * Saves the user's contact data: (ext, name, mobile, email, ""). 0; 408 for an empty e-mail,
     * 407 for a malformed or taken one, -1 without a login.
     */
    @Implementation
    protected static int setExtContactInfoBlock(String extNumber, String name, String mobile, String email, String extra) {
        JSONObject ext = client().extension();
        if (ext == null || (extNumber != null && !extNumber.isEmpty() && !extNumber.equals(ext.getString("ext_num")))) {
            return -1;
        }
        if (email == null || email.trim().isEmpty()) {
            return 408;
        }
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return 407;
        }
        for (JSONObject other : pbx().extensions()) {
            if (other != ext && email.trim().equalsIgnoreCase(other.getString("email_addr"))) {
                return 407;
            }
        }
        if (name != null && !name.trim().isEmpty()) {
            String n = name.trim();
            int space = n.indexOf(' ');
            ext.put("first_name", space < 0 ? n : n.substring(0, space));
            ext.put("last_name", space < 0 ? "" : n.substring(space + 1).trim());
        }
        if (mobile != null) {
            ext.put("mobile_number", mobile.trim());
        }
        ext.put("email_addr", email.trim());
        pbx().fire("extension", ext.getString("ext_num"));
        return 0;
    }

    /** Sets the user's photo from a local file; 0, or -1 without a login or a file. */
    @Implementation
    protected static int setUserPhotoBlock(String path) {
        JSONObject ext = client().extension();
        if (ext == null || path == null || !new File(path).isFile()) {
            return -1;
        }
        ext.put("photo", path);
        ext.put("photo_sync_version", ext.getIntValue("photo_sync_version") + 1);
        pbx().fire("extension", ext.getString("ext_num"));
        return 0;
    }

    // ------------------------------------------------------------------ contacts

    @Implementation
    protected static ResultModel getPSeriesCompanyContacts(int isScroll, int pageSize, long afterId) {
        return contactsPage("company_contacts", 0, isScroll, pageSize, afterId);
    }

    @Implementation
    protected static ResultModel getPSeriesPersonalContacts(int isScroll, int pageSize, long afterId) {
        return contactsPage("personal_contacts", -1, isScroll, pageSize, afterId);
    }

    private static ResultModel contactsPage(String key, int type, int isScroll, int pageSize, long afterId) {
        String me = client().extNum();
        if (me == null) {
            return notLoggedIn();
        }
        long after = isScroll == 0 ? 0 : afterId;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : pbx().select(key, c -> type == 0 || me.equals(c.getString("owner")))) {
            if (c.getLongValue("id") > after) {
                rows.add(c);
            }
        }
        rows.sort((a, b) -> Long.compare(a.getLongValue("id"), b.getLongValue("id")));
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject c : rows) {
            if (pageSize > 0 && page.size() >= pageSize) {
                break;
            }
            page.add(PbxData.contact(c, type));
        }
        return result(PbxData.page(page, "contacts"));
    }

    /** What a contacts request does once it is read: q the request, me the user, type its "contactsType". */
    private interface ContactsAnswer {
        ResultModel answer(JSONObject q, String me, int type, JSONObject contact);
    }

    /**
     * Reads a contacts request of the logged-in user: without a login, a malformed request and, byId,
     * one without an "id" or whose contact the user hasn't are answered here; else the answer gets
     * the contact (null unless byId).
     */
    private static ResultModel contactsRequest(String json, boolean byId, ContactsAnswer answer) {
        JSONObject q = parse(json);
        String me = client().extNum();
        if (me == null) {
            return notLoggedIn();
        }
        if (q == null || (byId && !q.containsKey("id"))) {
            return result(PbxData.error(40002, "malformed request"));
        }
        int type = q.getIntValue("contactsType");
        JSONObject c = byId ? findContact(type, q.getString("id"), me) : null;
        if (byId && c == null) {
            return result(PbxData.error(40001, "no such contact"));
        }
        return answer.answer(q, me, type, c);
    }

    @Implementation
    protected static ResultModel getPSeriesContactsById(String json) {
        return contactsRequest(json, true, (q, me, type, c) -> {
            JSONObject r = PbxData.ok();
            r.put("contact", PbxData.contact(c, type));
            return result(r);
        });
    }

    private static JSONObject findContact(int type, String id, String me) {
        for (JSONObject c : pbx().select(type == -1 ? "personal_contacts" : "company_contacts", isContact(type, id, me))) {
            return c;
        }
        return null;
    }

    /** The user's contact of this type (-1 the user's own, else the company's) with this id. */
    private static Predicate<JSONObject> isContact(int type, String id, String me) {
        return c -> id.equals(c.getString("id")) && (type != -1 || me.equals(c.getString("owner")));
    }

    @Implementation
    protected static ResultModel exactMatchPSeriesContacts(String number) {
        String me = client().extNum();
        if (me == null) {
            return notLoggedIn();
        }
        if (number == null || number.trim().isEmpty()) {
            return result(PbxData.error(40002, "empty number"));
        }
        String n = number.trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : pbx().select("company_contacts", null)) {
            if (hasNumber(c, n)) {
                found.add(PbxData.contact(c, 0));
            }
        }
        for (JSONObject c : pbx().select("personal_contacts", c -> me.equals(c.getString("owner")))) {
            if (hasNumber(c, n)) {
                found.add(PbxData.contact(c, -1));
            }
        }
        return result(PbxData.page(found, "contacts"));
    }

    private static boolean hasNumber(JSONObject c, String number) {
        for (String f : Pbx.CONTACT_NUMBERS) {
            if (number.equals(c.getString(f))) {
                return true;
            }
        }
        return false;
    }

    /** Company contacts whose name, company, e-mail or a number contains the keyword ("phonebook" 1 finds none: no phonebook licence). */
    @Implementation
    protected static ResultModel searchPSeriesCompanyContacts(String json) {
        return contactsRequest(json, false, (q, me, type, none) -> {
            String keyword = q.getString("keyword") == null ? "" : q.getString("keyword").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            if (q.getIntValue("phonebook") != 1) {
                for (JSONObject c : pbx().select("company_contacts", null)) {
                    StringBuilder text = new StringBuilder();
                    for (String f : new String[]{"firstname", "lastname", "company", "email"}) {
                        text.append(' ').append(c.getString(f));
                    }
                    for (String f : Pbx.CONTACT_NUMBERS) {
                        text.append(' ').append(c.getString(f));
                    }
                    if (text.toString().toLowerCase(Locale.ROOT).contains(keyword)) {
                        found.add(PbxData.contact(c, 0));
                    }
                }
            }
            return result(PbxData.page(found, "contacts"));
        });
    }

    @Implementation
    protected static ResultModel addPSeriesContacts(String json) {
        return contactsRequest(json, false, (c, me, type, none) -> {
            String key = type == -1 ? "personal_contacts" : "company_contacts";
            String first = c.getString("firstname") == null ? "" : c.getString("firstname").trim();
            String last = c.getString("lastname") == null ? "" : c.getString("lastname").trim();
            if (first.isEmpty() && last.isEmpty()) {
                return result(PbxData.error(40002, "a contact needs a name"));
            }
            List<JSONObject> same = pbx().select(key, x -> type != -1 || me.equals(x.getString("owner")));
            if (c.getIntValue("check_duplicate") == 1) {
                for (JSONObject x : same) {
                    for (String f : Pbx.CONTACT_NUMBERS) {
                        String n = c.getString(f);
                        if (n != null && !n.isEmpty() && hasNumber(x, n)) {
                            JSONObject err = PbxData.error(70076, "duplicate number");
                            err.put("number", n);
                            return result(err);
                        }
                    }
                    if (first.equals(x.getString("firstname")) && last.equals(x.getString("lastname"))) {
                        JSONObject err = PbxData.error(70077, "duplicate name");
                        err.put("name", (first + " " + last).trim());
                        return result(err);
                    }
                }
            }
            long id = Math.max(pbx().nextId("company_contacts"), pbx().nextId("personal_contacts"));
            JSONObject row = PbxData.contact(c, type);
            row.remove("contactsType");
            row.put("id", id);
            if (type == -1) {
                row.put("owner", me);
            }
            pbx().add(key, row);
            pbx().fire("contacts", me);
            JSONObject r = PbxData.ok();
            r.put("id", id);
            return result(r);
        });
    }

    @Implementation
    protected static ResultModel updatePSeriesContacts(String json) {
        return contactsRequest(json, true, (c, me, type, row) -> {
            JSONObject fields = PbxData.contact(c, type);
            fields.remove("id");
            fields.remove("contactsType");
            row.putAll(fields);
            pbx().fire("contacts", me);
            return result(PbxData.ok());
        });
    }

    @Implementation
    protected static ResultModel delPSeriesContacts(String json) {
        return contactsRequest(json, true, (q, me, type, c) -> {
            pbx().remove(type == -1 ? "personal_contacts" : "company_contacts", isContact(type, q.getString("id"), me));
            pbx().fire("contacts", me);
            return result(PbxData.ok());
        });
    }

    // ------------------------------------------------------------------ voicemail and recordings

    /** Unread voicemails of the logged-in extension; the object is the count (an Integer). */
    @Implementation
    protected static ResultModel getVoiceMailUnReadCountBlock(int isRead) {
        String me = client().extNum();
        if (me == null) {
            return new ResultModel(-1, 0);
        }
        return new ResultModel(0, PbxData.unreadVoicemails(pbx(), me));
    }

    /**
     * A page (20 a page, newest first) of the logged-in extension's voicemails, filtered by
     * "all", "read" or "unread": {"errcode":0,"total_number":n,"data":[VoiceRecordModel]}.
     */
    @Implementation
    protected static ResultModel getVoiceMessageByPageBlock(int page, String filter) {
        String me = client().extNum();
        if (me == null) {
            return notLoggedIn();
        }
        List<JSONObject> all = voicemails(me, filter, 0, Long.MAX_VALUE);
        int size = 20;
        int from = page <= 0 ? 0 : (page - 1) * size;
        List<JSONObject> rows = page < 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
        JSONObject json = PbxData.page(rows, "data");
        json.put("total_number", all.size());
        return result(json);
    }

    /** The voicemails of a time span ("yyyy-MM-dd HH:mm:ss" or seconds; empty for open ends). */
    @Implementation
    protected static ResultModel getVoiceMessageByDateTimeBlock(String startTime, String endTime) {
        String me = client().extNum();
        if (me == null) {
            return notLoggedIn();
        }
        return result(PbxData.page(voicemails(me, "all", seconds(startTime, 0), seconds(endTime, Long.MAX_VALUE)), "data"));
    }

    private static long seconds(String time, long fallback) {
        if (time == null || time.trim().isEmpty()) {
            return fallback;
        }
        String t = time.trim();
        if (t.matches("[0-9]+")) {
            return CdrStore.toSeconds(t);
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(t).getTime() / 1000;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static List<JSONObject> voicemails(String box, String filter, long from, long to) {
        List<JSONObject> rows = pbx().select("voicemails", v -> PbxData.inBox(pbx(), v, box)
                && ("read".equals(filter) ? PbxData.isRead(v, box)
                : !"unread".equals(filter) || !PbxData.isRead(v, box))
                && v.getLongValue("time") >= from && v.getLongValue("time") <= to);
        rows.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : rows) {
            out.add(PbxData.voicemail(pbx(), v, box));
        }
        return out;
    }

    /** Marks a voicemail "read" / "unread", or deletes it ("del"); 0, or -1 for no such message. */
    @Implementation
    protected static int operaVoiceMailBlock(String msgId, String operation) {
        String me = client().extNum();
        if (me == null || msgId == null) {
            return -1;
        }
        if ("del".equals(operation) || "delete".equals(operation)) {
            int n = pbx().remove("voicemails", v -> PbxData.inBox(pbx(), v, me) && msgId.equals(v.getString("id")));
            if (n > 0) {
                pbx().fire("voicemail", me);
            }
            return n > 0 ? 0 : -1;
        }
        JSONObject vm = null;
        for (JSONObject v : pbx().select("voicemails", v -> PbxData.inBox(pbx(), v, me) && msgId.equals(v.getString("id")))) {
            vm = v;
        }
        if (vm == null || (!"read".equals(operation) && !"unread".equals(operation))) {
            return -1;
        }
        if (!GoApi.isEmpty(vm.getString("group"))) {
            // A group voicemail is read or unread for each member on its own.
            com.alibaba.fastjson.JSONArray by = vm.getJSONArray("read_by") != null ? vm.getJSONArray("read_by") : new com.alibaba.fastjson.JSONArray();
            by.remove(me);
            if ("read".equals(operation)) {
                by.add(me);
            }
            vm.put("read_by", by);
        } else {
            vm.put("read", "read".equals(operation) ? "yes" : "no");
        }
        pbx().fire("voicemail", me);
        return 0;
    }

    /**
     * A page (0 the first, 20 a page, newest first) of the logged-in extension's recordings,
     * filtered by {"keyword":..} (number or name) and {"date":"yyyy-MM-dd"}:
     * {"errcode":0,"total_number":n,"personal_recording_list":[...]}.
     */
    @Implementation
    protected static ResultModel searchPSeriesRecording(int page, String json) {
        String me = client().extNum();
        if (me == null) {
            return notLoggedIn();
        }
        JSONObject q = parse(json);
        String keyword = q == null || q.getString("keyword") == null ? "" : q.getString("keyword");
        String date = q == null || q.getString("date") == null ? "" : q.getString("date");
        List<JSONObject> rows = pbx().select("recordings", r -> me.equals(r.getString("owner")));
        rows.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : rows) {
            JSONObject rec = PbxData.recording(pbx(), r, me);
            if ((keyword.isEmpty() || rec.getString("number").contains(keyword) || rec.getString("contact_name").contains(keyword))
                    && (date.isEmpty() || rec.getString("time").startsWith(date))) {
                all.add(rec);
            }
        }
        int size = 20;
        int from = Math.max(0, page) * size;
        JSONObject result = PbxData.page(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())),
                "personal_recording_list");
        result.put("total_number", all.size());
        return result(result);
    }

    /**
     * The recordings list of servers without the personal one: a page (pageNo from 0) of the
     * logged-in extension's recordings as VoiceRecordModel rows, {"data":[...]}; callId/caller narrow
     * it to one call's recordings.
     */
    @Implementation
    protected static String getRecordingUrlBlock(String callId, String caller, int direction, int pageNo, int pageSize) {
        String me = client().extNum();
        if (me == null) {
            return "";
        }
        List<JSONObject> rows = pbx().select("recordings", r -> me.equals(r.getString("owner"))
                && (callId == null || callId.isEmpty() || callId.equals(r.getString("linkedid")))
                && (caller == null || caller.isEmpty() || caller.equals(r.getString("caller"))));
        rows.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        int size = pageSize > 0 ? pageSize : 20;
        int from = Math.max(0, pageNo) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            JSONObject r = rows.get(i);
            JSONObject rec = PbxData.recording(pbx(), r, me);
            JSONObject j = new JSONObject(true);
            j.put("msgId", r.getString("id"));
            j.put("dateTime", rec.getString("time"));
            j.put("timestamp", rec.getLongValue("timestamp"));
            j.put("src", rec.getString("caller"));
            j.put("dst", rec.getString("callee"));
            j.put("callernum", rec.getString("number"));
            j.put("callername", rec.getString("contact_name"));
            j.put("contact_name", rec.getString("contact_name"));
            j.put("number_type", rec.getString("number_type"));
            j.put("duration", String.valueOf(rec.getIntValue("duration")));
            j.put("filename", rec.getString("record_file"));
            j.put("fileSize", rec.getIntValue("size"));
            data.add(j);
        }
        JSONObject json = PbxData.ok();
        json.put("total_number", rows.size());
        json.put("data", data);
        return json.toJSONString();
    }

    @Implementation
    protected static int pSeriesRecordingDelete(int id) {
        String me = client().extNum();
        if (me == null) {
            return -1;
        }
        return pbx().remove("recordings", r -> me.equals(r.getString("owner")) && r.getIntValue("id") == id) > 0 ? 0 : -1;
    }

    /** Recording state of the app's live calls: {"call_list":[{record_status, caller_sip_callid, callee_sip_callid, ...}]}. */
    @Implementation
    protected static ResultModel getPSeriesCallRecordStatus() {
        if (!client().isLoggedIn()) {
            return notLoggedIn();
        }
        JSONObject json = PbxData.ok();
        JSONArray list = new JSONArray();
        for (SdkClient.ClientCall cc : client().calls()) {
            if (cc.call == null) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("record_status", cc.call.isRecording() ? "recording" : "pause");
            item.put("caller_sip_callid", cc.call.getSipCallId());
            item.put("callee_sip_callid", cc.call.getSipCallId());
            item.put("call_feature", "");
            item.put("call_feature_number", "");
            list.add(item);
        }
        json.put("call_list", list);
        return result(json);
    }

    /** Where the app can fetch a file of the PBX (voicemail, recording, chat file): the file site's stand-in (FileSite). */
    @Implementation
    protected static String getMsgFileUrl(String file) {
        return FileSite.url(file);
    }

    @Implementation
    protected static boolean isSupportBreakPointBlock() {
        return pbx().apiVersion() >= 6;
    }

    // ------------------------------------------------------------------ privacy policy and passwords

    @Implementation
    protected static String getPSeriesGdprUrl() {
        return client().isLoggedIn() ? "http://" + pbx().address() + ":" + pbx().port() + "/privacypolicy.html" : "";
    }

    /**
     * The PBX's privacy policy page (its "privacy_policy" setting) is written to the app's files
     * directory as privacypolicy.html, where the GDPR screen reads it; 0, or -1 when the PBX has none.
     */
    @Implementation
    protected static int getPrivatePolicyBlock(String deviceType, String theme) {
        String text = pbx().setting("privacy_policy", "");
        Object cb = client().cb();
        File dir = cb instanceof android.content.Context ? ((android.content.Context) cb).getFilesDir()
                : client().projectPath() == null ? null : new File(client().projectPath());
        if (dir == null || text.isEmpty()) {
            return -1;
        }
        try {
            dir.mkdirs();
            java.nio.file.Files.write(new File(dir, "privacypolicy.html").toPath(), text.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The user agrees to the privacy policy; 0, or -1 without a login. */
    @Implementation
    protected static int agreePolicy(String uuid, String url, int type) {
        JSONObject ext = client().extension();
        if (ext == null) {
            return -1;
        }
        ext.put("privacy_policy_accepted", "yes");
        ext.put("gdpr_confirm_time", PbxData.dateTime(System.currentTimeMillis() / 1000));
        return 0;
    }

    @Implementation
    protected static ResultModel disagreeGdpr() {
        JSONObject ext = client().extension();
        if (ext == null) {
            return notLoggedIn();
        }
        ext.put("privacy_policy_accepted", "no");
        return result(PbxData.ok());
    }

    @Implementation
    protected static ResultModel getGdprConfirmTime() {
        JSONObject ext = client().extension();
        if (ext == null) {
            return notLoggedIn();
        }
        JSONObject json = PbxData.ok();
        json.put("gdpr_confirm_time", ext.getString("gdpr_confirm_time") == null ? "" : ext.getString("gdpr_confirm_time"));
        return result(json);
    }

    /**
     * Forgotten password, step 1 (ForgetPwdPresenter's arguments: LAN address and port, public
     * address and port, PBX identity, login mode, extension, e-mail): the PBX sends a reset code to
     * the account's e-mail (kept in the extension's data as "reset_code", which a try reads).
     * Code 0 sent, 1 the extension and e-mail don't match an account, 2 blocked ({"block_second"}),
     * 503 the PBX isn't at that address.
     */
    @Implementation
    protected static ResultModel forgetPassword(String lanIp, int lanPort, String publicIp, int publicPort,
                                                String pbxIdentity, String loginMode, String extension, String email) {
        if (!pbx().isIdentity(pbxIdentity) && !pbx().answersAt(lanIp, lanPort) && !pbx().answersAt(publicIp, publicPort)) {
            return result(PbxData.error(503, "unreachable"));
        }
        JSONObject ext = pbx().account(extension);
        if (ext == null || email == null || !email.equalsIgnoreCase(ext.getString("email_addr"))) {
            return result(PbxData.error(1, "wrong extension or e-mail"));
        }
        if (pbx().blockSecondsLeft(extension) > 0) {
            JSONObject json = PbxData.error(2, "blocked");
            json.put("block_second", pbx().intSetting("block_seconds", 600));
            return result(json);
        }
        String code = String.format(Locale.US, "%06d", (int) (Math.abs((long) (email + System.nanoTime()).hashCode()) % 1_000_000));
        ext.put("reset_code", code);
        JSONObject json = PbxData.ok();
        json.put("email", email);
        return result(json);
    }

    /**
     * Forgotten password, step 2 (AuthPassWordFragment's arguments: the addresses, identity and
     * mode as in step 1, the extension and the code typed): 0 with the account's login options, 1 a
     * wrong code, 2 no code pending (expired).
     */
    @Implementation
    protected static ResultModel verityResetCode(String lanIp, int lanPort, String publicIp, int publicPort,
                                                 String pbxIdentity, String loginMode, String extension, String code) {
        JSONObject ext = pbx().account(extension);
        if (ext == null || ext.getString("reset_code") == null) {
            return result(PbxData.error(2, "no code pending"));
        }
        if (!ext.getString("reset_code").equals(code)) {
            return result(PbxData.error(1, "wrong code"));
        }
        JSONObject json = PbxData.ok();
        json.put("enable_extension_login", 1);
        json.put("enable_email_login", ext.getString("email_addr") == null || ext.getString("email_addr").isEmpty() ? 0 : 1);
        json.put("servertype", pbx().setting("server_type", "p_series"));
        return result(json);
    }

    /**
     * Forgotten password, step 3 (SavePassWordFragment's arguments: as in step 2, then the new
     * password and the verified code): 0 saved, 1 too weak or empty, 2 the code is no longer
     * pending, 3 the same as the current password.
     */
    @Implementation
    protected static int resetPasswordBlock(String lanIp, int lanPort, String publicIp, int publicPort, String pbxIdentity,
                                            String loginMode, String extension, String password, String code) {
        JSONObject ext = pbx().account(extension);
        if (ext == null || code == null || !code.equals(ext.getString("reset_code"))) {
            return 2;
        }
        int ret = pbx().changePassword(ext.getString("ext_num"), "", password);
        if (ret == 0) {
            ext.remove("reset_code");
        }
        return ret == 0 ? 0 : ret == 405 ? 3 : ret == 412 ? 1 : ret;
    }

    /** Where the app asks for updates: the update site's stand-in (UpdateSite), in this process. */
    @Implementation
    protected static String getUpdateApkUrl() {
        return UpdateSite.updateUrl();
    }

    @Implementation
    protected static String getBugReportKey() {
        return Crypto.token("bugreport" + pbx().sn());
    }

    // ------------------------------------------------------------------ extensions, groups, photos

    /** Every extension's status: {"data":[{"ext_num","status","presence_status"}]}; "" without a login. */
    @Implementation
    protected static String firstGetAllExtStatusBlock() {
        if (!client().isLoggedIn()) {
            return "";
        }
        JSONObject json = PbxData.ok();
        JSONArray data = new JSONArray();
        for (JSONObject ext : pbx().extensions()) {
            data.add(PbxData.extStatusRow(pbx(), ext));
        }
        json.put("data", data);
        return json.toJSONString();
    }

    /**
     * The extensions whose details changed since the version (all for 0 or less):
     * {"errcode":0,"version":N,"data":[extension rows]}; "" without a login.
     */
    @Implementation
    protected static String getAllExtDetailBlockByJson(int version) {
        if (!client().isLoggedIn()) {
            return "";
        }
        JSONObject q = new JSONObject();
        q.put("max_linkus_sync_version", version);
        JSONObject sync = CommonApi.extensionSync(pbx(), q);
        JSONObject json = PbxData.ok();
        json.put("version", sync.getIntValue("max_linkus_sync_version"));
        json.put("data", sync.getJSONArray("ext_contact_list"));
        return json.toJSONString();
    }

    /** The extension groups: {"errcode":0,"version":..,"ext_group_list":[{"id","name","ext_id_list":[..]}]}. */
    @Implementation
    protected static String getPSeriesVisibleExtGroup() {
        if (!client().isLoggedIn()) {
            return "";
        }
        JSONObject json = PbxData.ok();
        json.put("version", pbx().intSetting("ext_sync_version", 1) + "-0-0-0-0");
        JSONArray groups = new JSONArray();
        for (JSONObject g : pbx().select("groups", null)) {
            JSONObject j = new JSONObject(true);
            j.put("id", g.getIntValue("id"));
            j.put("name", g.getString("name"));
            j.put("ext_id_list", PbxData.extIds(pbx(), g.getJSONArray("members")));
            groups.add(j);
        }
        json.put("ext_group_list", groups);
        return json.toJSONString();
    }

    /**
     * Where a photo of the PBX is read: a photo kept as a local file (setUserPhotoBlock) as its
     * file: address, else the PBX's photo address; "" when there is no photo.
     */
    @Implementation
    protected static String getUserPhotoUrl(String photo, String token) {
        return photoUrl(photo, token);
    }

    @Implementation
    protected static String getFacebookPhotoUrl(String photo) {
        return photoUrl(photo, null);
    }

    private static String photoUrl(String photo, String token) {
        if (photo == null || photo.trim().isEmpty()) {
            return "";
        }
        File file = new File(photo.trim());
        if (file.isFile()) {
            return file.toURI().toString();
        }
        return "http://" + pbx().address() + ":" + pbx().port() + "/api/photo?name=" + photo.trim()
                + (token == null || token.isEmpty() ? "" : "&token=" + token);
    }

    // ------------------------------------------------------------------ presences of a PBX of the older kind

    /**
     * The extension's presences in the keys of PresenceModel (presence ids "0".."4" in the order of
     * the PBX's presences, which has no off work; stateinfo the presence's information):
     * {"errcode":0,"currentid":..,"presence_list":[...]}.
     */
    @Implementation
    protected static String getPresenceBlock(String params, int isFreeswitch) {
        JSONObject q = parse(params);
        String number = q == null ? client().extNum() : q.getString("extension");
        JSONObject ext = pbx().extension(number);
        if (ext == null) {
            return PbxData.error(40001, "no such extension").toJSONString();
        }
        List<JSONObject> statuses = pbx().select("presence_statuses", s -> !"off_work".equals(s.getString("status")));
        JSONObject json = PbxData.ok();
        JSONArray list = new JSONArray();
        String current = "";
        for (int i = 0; i < statuses.size(); i++) {
            String status = statuses.get(i).getString("status");
            JSONObject p = pbx().presenceOf(ext, status);
            String id = String.valueOf(i);
            if (status.equals(ext.getString("presence_status"))) {
                current = id;
            }
            JSONObject m = new JSONObject(true);
            m.put("extid", ext.getString("ext_id"));
            m.put("presenceid", id);
            m.put("stateinfo", PbxData.nz(p.getString("information")));
            for (String[] k : new String[][]{{"a", "always"}, {"n", "no_answer"}, {"b", "busy"}}) {
                String side = "in";
                boolean on = p.getIntValue("enb_" + side + "_" + k[1] + "_forward") == 1;
                String dest = PbxData.nz(p.getString(side + "_" + k[1] + "_forward_dest"));
                String num = PbxData.nz(p.getString(side + "_" + k[1] + "_forward_num"));
                String field = "a".equals(k[0]) ? "alwaysforward" : "n".equals(k[0]) ? "noanswerforward" : "busyforward";
                m.put(field, on ? "yes" : "no");
                m.put(k[0] + "transferto", "external_number".equals(dest) || "external_num".equals(dest) ? "customnumber"
                        : "mobile".equals(dest) || "mobile_number".equals(dest) ? "usersmobile" : "ext_vm".equals(dest) ? "voicemail" : dest);
                m.put(k[0] + "transfernum", "extension".equals(dest) ? "" : num);
                m.put(k[0] + "transferext", "extension".equals(dest) ? num : "");
                m.put(k[0] + "transferprefix", PbxData.nz(p.getString(side + "_" + k[1] + "_forward_prefix")));
                m.put(k[0] + "transferqueue", "");
                m.put(k[0] + "transferringgroup", "");
                m.put(k[0] + "transferivr", "");
            }
            m.put("dnd", "do_not_disturb".equals(status) ? "yes" : "no");
            m.put("ringingpriority1", ringTokens(p, "1"));
            m.put("ringingpriority2", ringTokens(p, "2"));
            m.put("extension", ext.getString("ext_num"));
            list.add(m);
        }
        for (Object o : list) {
            ((JSONObject) o).put("currentid", current);
        }
        json.put("currentid", current);
        json.put("presence_list", list);
        return json.toJSONString();
    }

    /** The S-series app's ring targets in a ring step's comma list, and the presence's keys for them. */
    private static final String[][] RING_TOKENS = {{"exten", "endpoints"}, {"linkus", "mobile_client"}, {"pc", "desktop_client"}};

    /** A ring step (1 or 2) of the presence as the S-series app's comma list, e.g. "linkus,exten,". */
    private static String ringTokens(JSONObject presence, String step) {
        StringBuilder list = new StringBuilder();
        for (String[] t : RING_TOKENS) {
            if (presence.getIntValue("enb_ring" + step + "_" + t[1]) == 1) {
                list.append(t[0]).append(',');
            }
        }
        return list.toString();
    }

    /** Saves one presence given in PresenceModel's fields (the order of doPresenceChange); 0, or -1. */
    @Implementation
    protected static int setPresenceBlock(String extId, String currentId, String presenceId, String stateInfo,
                                          String alwaysForward, String aTransferTo, String aTransferNum, String aTransferExt,
                                          String aTransferPrefix, String aTransferQueue, String aTransferRingGroup, String aTransferIvr,
                                          String noAnswerForward, String nTransferTo, String nTransferNum, String nTransferExt,
                                          String nTransferPrefix, String nTransferQueue, String nTransferRingGroup, String nTransferIvr,
                                          String busyForward, String bTransferTo, String bTransferNum, String bTransferExt,
                                          String bTransferPrefix, String bTransferQueue, String bTransferRingGroup, String bTransferIvr,
                                          String dnd, String ringingPriority1, String ringingPriority2, String extension) {
        JSONObject ext = pbx().extension(extension != null && !extension.isEmpty() ? extension : client().extNum());
        List<JSONObject> statuses = pbx().select("presence_statuses", null);
        int index = (int) CdrStore.toLong(presenceId);
        if (ext == null || index < 0 || index >= statuses.size()) {
            return -1;
        }
        JSONObject p = pbx().presenceOf(ext, statuses.get(index).getString("status"));
        p.put("information", PbxData.nz(stateInfo));
        String[][] kinds = {{"always", alwaysForward, aTransferTo, aTransferNum, aTransferExt, aTransferPrefix},
                {"no_answer", noAnswerForward, nTransferTo, nTransferNum, nTransferExt, nTransferPrefix},
                {"busy", busyForward, bTransferTo, bTransferNum, bTransferExt, bTransferPrefix}};
        for (String[] k : kinds) {
            String dest = "customnumber".equals(k[2]) ? "external_num" : "usersmobile".equals(k[2]) ? "mobile_number"
                    : "voicemail".equals(k[2]) ? "ext_vm" : PbxData.nz(k[2]);
            String num = "extension".equals(dest) ? PbxData.nz(k[4]) : PbxData.nz(k[3]);
            for (String side : new String[]{"in", "ex"}) {
                p.put("enb_" + side + "_" + k[0] + "_forward", "yes".equals(k[1]) ? 1 : 0);
                p.put(side + "_" + k[0] + "_forward_dest", dest);
                p.put(side + "_" + k[0] + "_forward_num", num);
                p.put(side + "_" + k[0] + "_forward_prefix", PbxData.nz(k[5]));
            }
        }
        p.put("enb_ring_mobile", "mobile".equals(ringingPriority2) ? 1 : 0);
        String[] priorities = {PbxData.nz(ringingPriority1), PbxData.nz(ringingPriority2)};
        for (int step = 0; step < 2; step++) {
            for (String[] t : RING_TOKENS) {
                p.put("enb_ring" + (step + 1) + "_" + t[1], priorities[step].contains(t[0]) ? 1 : 0);
            }
        }
        int current = CdrStore.isEmpty(currentId) ? -1 : (int) CdrStore.toLong(currentId);
        if (current >= 0 && current < statuses.size()) {
            pbx().setPresence(ext.getString("ext_num"), statuses.get(current).getString("status"), null);
        } else {
            pbx().fire("presence", ext.getString("ext_num"));
        }
        return 0;
    }
}
