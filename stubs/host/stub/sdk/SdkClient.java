package stub.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.manager.callState.model.SipStatusModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stub.pbx.Endpoint;
import stub.pbx.Pbx;
import stub.pbx.PbxCall;

/**
 * The client half of the native SDK's stand-in: what the real libappSdk keeps for the app. The
 * event callback registered by startEventListener, the login session with the stand-in PBX (also
 * kept in the project path's user.session, as the real SDK does), the SIP registration, the calls
 * (pjsua call ids mapped to the PBX's calls) and the settings the app hands down. It turns what
 * the PBX reports into the SDK's events (see {@link SdkEvents}).
 */
public final class SdkClient {
    private static final String SESSION_FILE = "user.session";
    private static SdkClient instance;

    /** The SDK's client state; it starts again with the PBX (a new test's PBX gets a new client). */
    public static synchronized SdkClient get() {
        Pbx pbx = Pbx.get();
        if (instance != null && instance.pbx != pbx) {
            instance.close();
            instance = null;
            SdkEvents.reset();
        }
        if (instance == null) {
            instance = new SdkClient(pbx);
        }
        return instance;
    }

    /** Forgets the client and its PBX (between tests). */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
        SdkEvents.reset();
        Pbx.reset();
    }

    /** One pjsua call of the app. */
    static final class ClientCall {
        final int callId;
        volatile PbxCall call;
        final boolean outgoing;
        volatile boolean muted;
        volatile boolean held;
        volatile boolean heldByRemote;
        volatile int video;
        volatile boolean sentCalling;
        final StringBuilder dtmf = new StringBuilder();

        ClientCall(int callId, boolean outgoing) {
            this.callId = callId;
            this.outgoing = outgoing;
        }
    }

    private final Pbx pbx;
    private final Pbx.Listener pbxListener = this::onPbxChange;
    private volatile Object eventCb;
    private volatile Object pjsipContext;
    private volatile boolean sipInitialised;
    private volatile String projectPath;
    private final AtomicInteger listenerIds = new AtomicInteger();
    private final AtomicInteger callIds = new AtomicInteger();
    private final Map<Integer, ClientCall> calls = new ConcurrentHashMap<>();
    /** Settings the app handed down (codec, sleep, language, ring timeout, ...). */
    final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** The SDK's local copy of the call logs. */
    final CdrStore cdr = new CdrStore(this);
    /** Passwords the SDK keeps for the accounts logged in before (by extension number). */
    private final Map<String, String> savedPasswords = new ConcurrentHashMap<>();

    /** The logged-in extension, or null. */
    private volatile JSONObject session;
    private volatile JSONObject loginResult;
    private volatile ClientEndpoint endpoint;
    /** The device list last sent to the app (event 20120). */
    volatile String sentDevices;
    private volatile boolean registered;
    private volatile ClientCall pendingOutgoing;

    private SdkClient(Pbx pbx) {
        this.pbx = pbx;
        pbx.addListener(pbxListener);
    }

    private void close() {
        pbx.removeListener(pbxListener);
        calls.clear();
    }

    public Pbx pbx() {
        return pbx;
    }

    // ------------------------------------------------------------------ events

    int startEventListener(Object cb) {
        eventCb = cb;
        return listenerIds.incrementAndGet();
    }

    /** What the SDK hands back with each event: the object given to startEventListener (a Context). */
    Object cb() {
        return eventCb != null ? eventCb : pjsipContext;
    }

    long eventDelay() {
        return pbx.timing("event_delay_ms", 30);
    }

    /** Sends AppSdk.doXxx(cb) for a callback that takes only the callback object. */
    void sendCb(String method) {
        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, method, new Class<?>[]{Object.class}, cb());
    }

    void sendSdkEventCode(int code, int type, Object arg) {
        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doSdkEventCode",
                new Class<?>[]{int.class, int.class, Object.class}, code, type, arg);
    }

    private void onPbxChange(String topic, String key) {
        JSONObject s = session;
        if (s == null) {
            return;
        }
        String me = s.getString("ext_num");
        switch (topic) {
            case "presence": {
                JSONObject ext = pbx.extension(key);
                if (ext == null) {
                    return;
                }
                JSONObject json = new JSONObject(true);
                json.put("ext_num", key);
                json.put("presence_status", ext.getString("presence_status"));
                json.put("presence_information", ext.getString("presence_information"));
                SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doPPresenceChange",
                        new Class<?>[]{Object.class, String.class}, cb(), json.toJSONString());
                if (me.equals(key)) {
                    sendCb("doPPresenceInfoChange");
                }
                break;
            }
            case "chat": {
                JSONObject msg = pbx.find("chat_messages", "id", key);
                JSONObject cnv = msg == null ? null : pbx.find("chat_conversations", "id", msg.getString("cnv_id"));
                if (cnv != null && me.equals(cnv.getString("member"))) {
                    JSONObject json = new JSONObject(true);
                    json.put("msg", ChatStore.message(pbx, msg));
                    sendSdkEventCode(20140, 0, json.toJSONString());
                }
                break;
            }
            case "chat_operation": {
                JSONObject op = JSON.parseObject(key);
                if (me.equals(op.getString("member"))) {
                    JSONObject json = new JSONObject(true);
                    json.put("operator", op);
                    sendSdkEventCode(20141, 0, json.toJSONString());
                }
                break;
            }
            case "voicemail":
                if (me.equals(key)) {
                    int unread = PbxData.unreadVoicemails(pbx, me);
                    JSONObject last = null;
                    for (JSONObject vm : pbx.select("voicemails", v -> PbxData.inBox(pbx, v, me))) {
                        last = vm;
                    }
                    SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doVoiceMailStatus",
                            new Class<?>[]{Object.class, String.class, String.class, String.class, int.class, String.class, String.class},
                            cb(), "new", me, last == null ? "" : last.getString("id"), unread,
                            last == null ? "" : last.getString("caller"), last == null ? "" : last.getString("caller_name"));
                }
                break;
            case "cdr":
                if (me.equals(key)) {
                    if (isPSeries()) {
                        JSONObject json = new JSONObject(true);
                        JSONObject cdr = new JSONObject(true);
                        cdr.put("timestamp", System.currentTimeMillis() / 1000);
                        json.put("personal_cdr", cdr);
                        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doPCdr", new Class<?>[]{String.class}, json.toJSONString());
                        if (pbx.apiVersion() >= 16) {
                            // Online call logs: the PBX tells the missed calls not yet read (event 20067).
                            int personal = pbx.select("cdr", r -> me.equals(r.getString("owner")) && "noanswer".equals(r.getString("status"))
                                    && !"yes".equals(r.getString("read")) && GoApi.isEmpty(r.getString("fromqueue"))).size();
                            int all = pbx.select("cdr", r -> me.equals(r.getString("owner")) && "noanswer".equals(r.getString("status"))
                                    && !"yes".equals(r.getString("read"))).size();
                            JSONObject unread = new JSONObject(true);
                            unread.put("call_log_type", "personal");
                            unread.put("unread_count", all);
                            unread.put("type_unread_count", personal);
                            sendSdkEventCode(20067, 1, unread.toJSONString());
                        }
                    } else {
                        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doCdr", new Class<?>[0]);
                    }
                }
                break;
            case "queue":
                if (me.equals(key) && pbx.apiVersion() >= 16) {
                    // The agent's queues changed: the PBX tells the app its queue call log permission changed (event 20157).
                    sendSdkEventCode(20157, 1, "");
                }
                break;
            case "password":
                if (me.equals(key)) {
                    JSONObject ext = pbx.extension(me);
                    if (ext != null && !ext.getString("password").equals(s.getString("password"))) {
                        sendCb("doUserPasswordChanged");
                    }
                }
                break;
            case "extension":
                sendCb("doExtContactChanged");
                break;
            case "status": {
                JSONObject ext = pbx.extension(key);
                if (ext != null) {
                    JSONObject json = new JSONObject(true);
                    com.alibaba.fastjson.JSONArray data = new com.alibaba.fastjson.JSONArray();
                    data.add(PbxData.extStatusRow(pbx, ext));
                    json.put("data", data);
                    SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doExtStatusChanged",
                            new Class<?>[]{Object.class, String.class}, cb(), json.toJSONString());
                }
                if (me.equals(key)) {
                    // The other devices of the extension and their calls, when they changed.
                    String devices = pbx.devicesOf(me).toJSONString();
                    if (!devices.equals(sentDevices)) {
                        sentDevices = devices;
                        JSONObject list = PbxData.ok();
                        list.put("list", JSON.parseArray(devices));
                        sendSdkEventCode(20120, 1, list.toJSONString());
                    }
                }
                break;
            }
            case "flip": {
                JSONObject process = JSON.parseObject(key);
                if (me.equals(process.remove("ext_num"))) {
                    sendSdkEventCode(20122, 0, process.toJSONString());
                }
                break;
            }
            case "conference_status": {
                String[] parts = key.split(",");
                Pbx.Conference conference = parts.length == 3 ? pbx.conference(parts[0]) : null;
                if (conference != null && me.equals(conference.getAdmin())) {
                    SdkEvents.send(eventDelay(), SdkEvents.APP_SDK2, "doConferenceStatusChange",
                            new Class<?>[]{Object.class, String.class, String.class, int.class},
                            cb(), parts[0], parts[1], Integer.parseInt(parts[2]));
                }
                break;
            }
            case "recording": {
                for (ClientCall cc : calls.values()) {
                    if (cc.call != null && cc.call.getSipCallId().equals(key)) {
                        JSONObject json = new JSONObject(true);
                        json.put("record_status", cc.call.isRecording() ? "recording" : "pause");
                        json.put("caller_sip_callid", key);
                        json.put("callee_sip_callid", key);
                        json.put("call_feature", "");
                        json.put("call_feature_number", "");
                        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doRecordingCallStatus",
                                new Class<?>[]{String.class}, json.toJSONString());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    boolean isPSeries() {
        String type = pbx.setting("server_type", "p_series");
        return "p_series".equals(type) || "p_cloud".equals(type) || "p_software".equals(type);
    }

    // ------------------------------------------------------------------ session

    /** The logged-in extension's data in the PBX, or null. */
    public JSONObject extension() {
        JSONObject s = session;
        return s == null ? null : pbx.extension(s.getString("ext_num"));
    }

    private String number() {
        String me = extNum();
        return me == null ? "" : me;
    }

    /** The logged-in extension number, or null. */
    public String extNum() {
        JSONObject s = session;
        return s == null ? null : s.getString("ext_num");
    }

    public boolean isLoggedIn() {
        return session != null;
    }

    JSONObject loginResult() {
        return loginResult;
    }

    void setProjectPath(String path) {
        projectPath = path;
    }

    String projectPath() {
        return projectPath;
    }

    /**
     * Logs in: reachability of the address first, then the account's check by the PBX. Returns the
     * JSON that the Java side parses into LoginResultModel (ret 0 on success, else the failure code,
     * with errmsg).
     */
    synchronized String login(String user, String password, boolean reachable, boolean lcs, String address, int port) {
        if (!reachable) {
            return failure(LoginCodes.UNREACHABLE, "no PBX answers at " + address + (port > 0 ? ":" + port : ""));
        }
        if (user == null || user.trim().isEmpty()) {
            return failure(Pbx.LOGIN_UNKNOWN_ACCOUNT, "empty user name");
        }
        JSONObject known = pbx.account(user);
        if ((password == null || password.isEmpty()) && known != null) {
            // An empty password means the one the SDK kept for this account.
            password = savedPasswords.get(known.getString("ext_num"));
        }
        if (known != null && password != null && password.equals(Crypto.encrypt(known.getString("password")))) {
            // A saved account (the account list's switch) hands back the encryptPwd of its login result.
            password = known.getString("password");
        }
        int ret = pbx.authenticate(user, password);
        if (ret == Pbx.LOGIN_BLOCKED) {
            JSONObject msg = new JSONObject(true);
            msg.put("block_second", pbx.blockSecondsLeft(user));
            return failure(ret, msg.toJSONString());
        }
        if (ret != Pbx.LOGIN_OK) {
            return failure(ret, ret == Pbx.LOGIN_WRONG_PASSWORD ? "wrong password"
                    : ret == Pbx.LOGIN_UNKNOWN_ACCOUNT ? "no such account" : "login not allowed");
        }
        JSONObject ext = pbx.account(user);
        if (session != null && !ext.getString("ext_num").equals(session.getString("ext_num"))) {
            logout();
        }
        JSONObject s = new JSONObject(true);
        s.put("ext_num", ext.getString("ext_num"));
        s.put("user", user.trim());
        s.put("password", password);
        s.put("address", address);
        s.put("port", port);
        s.put("lcs", lcs);
        s.put("token", UUID.randomUUID().toString().replace("-", ""));
        session = s;
        savedPasswords.put(ext.getString("ext_num"), password);
        loginResult = buildLoginResult(ext, s);
        saveSession();
        if (!registered) {
            // As the SDK does after a login, the account's SIP line registers in the background, once
            // the app has stored the login (half a second later).
            SdkEvents.post(eventDelay() + 500, () -> register(pbx.address(), pbx.sipPort(), ext.getString("ext_num"),
                    ext.getString("sip_password"), ext.getString("ext_num")));
        }
        return loginResult.toJSONString();
    }

    static String failure(int ret, String message) {
        JSONObject json = new JSONObject(true);
        json.put("ret", ret);
        json.put("errmsg", message);
        return json.toJSONString();
    }

    /** The login result the PBX gives: the fields of LoginResultModel. */
    JSONObject buildLoginResult(JSONObject ext, JSONObject s) {
        JSONObject r = new JSONObject(true);
        int api = pbx.apiVersion();
        r.put("ret", 0);
        r.put("errmsg", "");
        r.put("sn", pbx.sn());
        r.put("oldSn", pbx.sn());
        r.put("userName", ext.getString("ext_num"));
        r.put("encryptPwd", Crypto.encrypt(s.getString("password")));
        r.put("serverType", pbx.setting("server_type", "p_series"));
        r.put("version", pbx.setting("version", ""));
        r.put("os", pbx.setting("os", "linux"));
        r.put("apiversion", String.valueOf(api));
        r.put("pApiVersion", api);
        r.put("firstStartTime", pbx.setting("first_start_time", ""));
        r.put("lastCdrId", "");
        r.put("nameDisplayFmt", pbx.setting("name_display_fmt", "firstlast"));
        r.put("lcsLogin", s.getBooleanValue("lcs") ? "yes" : "no");
        r.put("isSSO", "no");
        r.put("accessToken", s.getString("token"));
        r.put("sipAddress", pbx.address());
        r.put("sipport", String.valueOf(pbx.sipPort()));
        r.put("sipmappingport", String.valueOf(pbx.sipPort()));
        r.put("registerPort", String.valueOf(pbx.sipPort()));
        r.put("sippasswd", ext.getString("sip_password"));
        r.put("registername", ext.getString("ext_num"));
        r.put("transport", String.valueOf(pbx.intSetting("transport", 0)));
        r.put("strp", String.valueOf(pbx.intSetting("srtp", 0)));
        r.put("supportMultiCall", pbx.intSetting("support_multi_call", 2));
        r.put("supportpresence", pbx.setting("support_presence", "yes"));
        r.put("supportLargeExt", pbx.setting("support_large_ext", "no"));
        r.put("videoStatus", pbx.setting("video", "enable"));
        // The phonebook is a licence the stand-in never grants.
        r.put("phoneBookStatus", LoginCodes.PHONEBOOK_NOT_GRANTED);
        r.put("enableOrganization", pbx.setting("organization", "no"));
        r.put("viewRecord", ext.getString("view_record"));
        r.put("ctlRecord", ext.getString("ctl_record"));
        r.put("recordcode", pbx.setting("recording_feature_code", ""));
        r.put("pcLogin", "");
        r.put("webLogin", "no");
        r.put("strongPwd", pbx.setting("strong_password", "no"));
        // "yes" asks the app to show the privacy policy: the extension hasn't accepted it yet.
        r.put("showPrivacyPolicy", "yes".equals(ext.getString("privacy_policy_accepted")) ? "no" : "yes");
        r.put("gdprConfirmTime", ext.getString("gdpr_confirm_time") == null ? "" : ext.getString("gdpr_confirm_time"));
        r.put("firebase", pbx.setting("firebase", "0"));
        r.putAll(imInfo(ext));
        return r;
    }

    /** The IM fields of a login: the IM is on only when the PBX's data gives it an app key. */
    JSONObject imInfo(JSONObject ext) {
        JSONObject r = new JSONObject(true);
        String appKey = pbx.setting("im_appkey", "");
        r.put("imId", appKey.isEmpty() ? "" : "im" + ext.getString("ext_num"));
        r.put("imToken", appKey.isEmpty() ? "" : Crypto.token(pbx.sn() + ext.getString("ext_num")));
        r.put("imAppkey", appKey);
        r.put("imType", appKey.isEmpty() ? "" : "nim");
        r.put("imStatus", pbx.setting("im_status", "disable"));
        r.put("imRevokeTime", "120");
        r.put("imFileSize", "100");
        return r;
    }

    /** Logs out: the SIP account goes, its calls end, and the saved session is forgotten. */
    synchronized void logout() {
        hangUpAll();
        unregister(false);
        session = null;
        loginResult = null;
        File file = sessionFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** The password the SDK keeps for the current (or saved) session, or null. */
    String savedPassword() {
        JSONObject s = session != null ? session : readSession();
        if (s != null) {
            return s.getString("password");
        }
        return savedPasswords.isEmpty() ? null : savedPasswords.values().iterator().next();
    }

    /**
     * A login from the cached session (after a restart or a network change): checked with the PBX
     * again. Returns the login result JSON, or a failure.
     */
    synchronized String cacheLogin() {
        JSONObject s = session != null ? session : readSession();
        if (s == null) {
            return failure(Pbx.LOGIN_UNKNOWN_ACCOUNT, "no cached login");
        }
        boolean reachable = s.getBooleanValue("lcs") ? true : pbx.answersAt(s.getString("address"), s.getIntValue("port"));
        return login(s.getString("user"), s.getString("password"), reachable, s.getBooleanValue("lcs"),
                s.getString("address"), s.getIntValue("port"));
    }

    private File sessionFile() {
        String path = projectPath;
        if (path == null || path.isEmpty()) {
            return null;
        }
        return new File(path.endsWith("/") ? path + SESSION_FILE : path + "/" + SESSION_FILE);
    }

    private void saveSession() {
        File file = sessionFile();
        if (file == null || session == null) {
            return;
        }
        try {
            JSONObject copy = new JSONObject(true);
            copy.putAll(session);
            copy.put("password", Crypto.encrypt(session.getString("password")));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getEncoder().encode(copy.toJSONString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject readSession() {
        File file = sessionFile();
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            JSONObject s = JSON.parseObject(new String(Base64.getDecoder().decode(Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8));
            s.put("password", Crypto.decrypt(s.getString("password")));
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /** Called once the password was changed through the SDK, so the session keeps the new one. */
    void passwordChanged(String newPassword) {
        JSONObject s = session;
        if (s != null) {
            s.put("password", newPassword);
            savedPasswords.put(s.getString("ext_num"), newPassword);
            if (loginResult != null) {
                loginResult.put("encryptPwd", Crypto.encrypt(newPassword));
            }
            saveSession();
        }
    }

    // ------------------------------------------------------------------ SIP

    void initPjsip(Object context, String codec) {
        pjsipContext = context;
        sipInitialised = true;
        if (codec != null && !codec.isEmpty()) {
            settings.put("codec", codec);
        }
    }

    void destroyPjsip() {
        hangUpAll();
        unregister(false);
        sipInitialised = false;
    }

    boolean isSipInitialised() {
        return sipInitialised;
    }

    /**
     * SIP registration: the address and port must be the PBX's SIP address, and the name and
     * password the extension's SIP credentials. The result comes back as doRegisterStateChange
     * (0 registered; -2 failed, with 403 for wrong credentials, 408 for an unreachable server).
     */
    synchronized int register(String address, int port, String user, String password, String registerName) {
        if (address == null || address.isEmpty() || user == null || user.isEmpty()) {
            return -1;
        }
        int state;
        int code;
        JSONObject ext = pbx.extension(user);
        String authName = registerName == null || registerName.isEmpty() ? user : registerName;
        if (!pbx.answersAt(address, port)) {
            state = -2;
            code = 408;
        } else if (ext == null || !authName.equals(ext.getString("ext_num")) || password == null
                || !password.equals(ext.getString("sip_password"))) {
            state = -2;
            code = 403;
        } else {
            if (endpoint == null || !endpoint.number().equals(user)) {
                unregister(false);
                endpoint = new ClientEndpoint(user);
            }
            pbx.register(endpoint);
            registered = true;
            state = 0;
            code = 200;
        }
        sendRegisterState(state, code);
        if (state == 0) {
            sendLicenceStates();
        }
        return 0;
    }

    /**
     * The PBX reports its licence states to a client that comes online: messaging
     * (message_license_status) and the phonebook (phonebook_status). The stand-in never grants them.
     */
    void sendLicenceStates() {
        JSONObject message = new JSONObject(true);
        message.put("message_license_status", LoginCodes.MESSAGE_LICENSE_NOT_GRANTED);
        sendSdkEventCode(21006, 0, message.toJSONString());
        JSONObject phonebook = new JSONObject(true);
        phonebook.put("phonebook_status", LoginCodes.PHONEBOOK_NOT_GRANTED);
        sendSdkEventCode(21003, 1, phonebook.toJSONString());
    }

    /** Registers again with the current login's SIP data (after an address change). */
    synchronized void reRegister() {
        JSONObject r = loginResult;
        if (r == null || !registered) {
            return;
        }
        register(r.getString("sipAddress"), Integer.parseInt(r.getString("registerPort")), r.getString("userName"),
                r.getString("sippasswd"), r.getString("registername"));
    }

    private void sendRegisterState(int state, int code) {
        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK3, "doRegisterStateChange",
                new Class<?>[]{Object.class, int.class, int.class, int.class}, cb(), 0, state, code);
    }

    synchronized int unregister(boolean tell) {
        ClientEndpoint ep = endpoint;
        if (ep != null) {
            pbx.unregister(ep);
        }
        boolean was = registered;
        registered = false;
        if (tell && was) {
            sendRegisterState(-1, 200);
        }
        return 0;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** The endpoint the app's calls go through; a logged-in app gets one even before its registration is reported. */
    private synchronized ClientEndpoint endpointForCalls() {
        if (session == null) {
            return null;
        }
        String me = session.getString("ext_num");
        if (endpoint == null || !endpoint.number().equals(me)) {
            endpoint = new ClientEndpoint(me);
        }
        if (!registered) {
            pbx.register(endpoint);
            registered = true;
        }
        return endpoint;
    }

    /** Places a call; returns the pjsua call id, or -1 when there is no login or no network. */
    int makeCall(String number, String prefix, int network, int video) {
        return makeCall(number, prefix, network, video, null);
    }

    /** A call with the app's extra parameters (a JSON object; "dod_number" is the outbound caller number picked). */
    int makeCall(String number, String prefix, int network, int video, String extraParam) {
        ClientEndpoint ep = endpointForCalls();
        if (ep == null || network == 0 || number == null || number.trim().isEmpty()) {
            return -1;
        }
        String dial = (prefix == null ? "" : prefix.trim()) + number.trim();
        ClientCall cc = new ClientCall(callIds.getAndIncrement(), true);
        cc.video = video;
        calls.put(cc.callId, cc);
        synchronized (pbx) {
            pendingOutgoing = cc;
            try {
                PbxCall call = pbx.dial(ep, dial, dodNumber(extraParam));
                if (cc.call == null) {
                    cc.call = call;
                }
            } finally {
                pendingOutgoing = null;
            }
        }
        return cc.callId;
    }

    private static String dodNumber(String extraParam) {
        if (extraParam == null || extraParam.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(extraParam).getString("dod_number");
        } catch (RuntimeException e) {
            return null;
        }
    }

    ClientCall call(int callId) {
        return calls.get(callId);
    }

    List<ClientCall> calls() {
        return new ArrayList<>(calls.values());
    }

    int answer(int callId, int video) {
        ClientCall cc = calls.get(callId);
        if (cc == null || cc.call == null || endpoint == null) {
            return -1;
        }
        cc.video = video;
        return pbx.answer(cc.call, endpoint) ? 0 : -1;
    }

    /** Ends a call: a ringing incoming one is declined (603), a call of its own cancelled, a talking one hung up. */
    int hangUp(int callId) {
        ClientCall cc = calls.get(callId);
        if (cc == null || cc.call == null || endpoint == null) {
            return -1;
        }
        PbxCall call = cc.call;
        int code = call.getState() == PbxCall.RINGING && !cc.outgoing ? 603 : 200;
        return pbx.hangup(call, endpoint, code) ? 0 : -1;
    }

    /** Turns a ringing incoming call down as busy. */
    int answerBusy(int callId) {
        ClientCall cc = calls.get(callId);
        if (cc == null || cc.call == null || endpoint == null) {
            return -1;
        }
        return pbx.hangup(cc.call, endpoint, 486) ? 0 : -1;
    }

    void hangUpAll() {
        for (ClientCall cc : calls()) {
            if (cc.call != null && endpoint != null) {
                pbx.hangup(cc.call, endpoint, 200);
            }
        }
    }

    int hold(int callId, boolean hold) {
        ClientCall cc = calls.get(callId);
        if (cc == null || cc.call == null || endpoint == null) {
            return -1;
        }
        if (cc.held == hold) {
            return 0;
        }
        if (!pbx.hold(cc.call, endpoint, hold)) {
            return -1;
        }
        cc.held = hold;
        return 0;
    }

    int mute(int callId, boolean mute) {
        ClientCall cc = calls.get(callId);
        if (cc == null) {
            return -1;
        }
        cc.muted = mute;
        return 0;
    }

    int blindTransfer(int callId, String number) {
        ClientCall cc = calls.get(callId);
        if (cc == null || cc.call == null || endpoint == null || number == null || number.trim().isEmpty()) {
            return -1;
        }
        return pbx.blindTransfer(cc.call, endpoint, number.trim()) ? 0 : -1;
    }

    int attendedTransfer(int srcCallId, int dstCallId) {
        ClientCall src = calls.get(srcCallId);
        ClientCall dst = calls.get(dstCallId);
        if (src == null || dst == null || src.call == null || dst.call == null || endpoint == null) {
            return -1;
        }
        return pbx.attendedTransfer(src.call, dst.call, endpoint) ? 0 : -1;
    }

    /** DTMF digits sent on a call reach the other side. */
    int sendDtmf(int callId, String digits) {
        ClientCall cc = calls.get(callId);
        if (cc == null || cc.call == null || digits == null || digits.isEmpty()) {
            return -1;
        }
        cc.dtmf.append(digits);
        String feature = pbx.setting("recording_feature_code", "");
        if (!feature.isEmpty() && cc.dtmf.toString().endsWith(feature) && cc.call.getState() == PbxCall.TALKING) {
            // The PBX's record feature code, dialled in a call, starts or stops its recording.
            cc.dtmf.setLength(0);
            pbx.toggleRecording(cc.call, number());
            return 0;
        }
        if (cc.call.other(endpoint) instanceof stub.pbx.Phone) {
            ((stub.pbx.Phone) cc.call.other(endpoint)).dtmfReceived(digits);
        }
        return 0;
    }

    int setVideo(int callId, int video) {
        ClientCall cc = calls.get(callId);
        if (cc == null) {
            return -1;
        }
        cc.video = video;
        SdkEvents.send(eventDelay(), SdkEvents.APP_SDK3, "onCallVideoState", new Class<?>[]{int.class, int.class}, callId, video);
        return 0;
    }

    // ------------------------------------------------------------------ the app's endpoint on the PBX

    private void sendCallState(ClientCall cc, PbxCall call, int status, int code, long delay) {
        SipStatusModel model = new SipStatusModel();
        model.setObject(cb());
        model.setCallId(cc.callId);
        model.setCallNumber(call.otherNumber(endpoint));
        model.setStatus(status);
        model.setStatusCode(code);
        model.setSipCallId(call.getSipCallId());
        model.setDontShowMisscall(0);
        SdkEvents.send(delay, SdkEvents.APP_SDK3, "doCallStateChange", new Class<?>[]{SipStatusModel.class}, model);
    }

    private ClientCall clientCallOf(PbxCall call) {
        for (ClientCall cc : calls.values()) {
            if (cc.call == call) {
                return cc;
            }
        }
        ClientCall pending = pendingOutgoing;
        if (pending != null && pending.call == null && call.getCaller() == endpoint) {
            pending.call = call;
            return pending;
        }
        return null;
    }

    /** The app's SIP endpoint as the PBX sees it: what happens there becomes the SDK's events. */
    final class ClientEndpoint extends Endpoint {
        ClientEndpoint(String number) {
            super(number);
        }

        @Override
        public void offered(PbxCall call) {
            ClientCall cc = new ClientCall(callIds.getAndIncrement(), false);
            cc.call = call;
            calls.put(cc.callId, cc);
            JSONObject presence = pbx.currentPresence(pbx.extension(number()));
            int ringTimeout = presence != null && presence.getIntValue("ring_timeout") > 0 ? presence.getIntValue("ring_timeout")
                    : pbx.intSetting("ring_timeout", 30);
            String trunk = pbx.extension(call.getCallerNumber()) == null && call.getConfId() == null ? "Trunk" : "";
            String confId = "";
            String confInfo = "";
            String members = "";
            int autoAnswer = 0;
            Pbx.Conference conference = pbx.conference(call.getConfId());
            if (conference != null) {
                confId = conference.getId();
                confInfo = conference.info();
                members = conference.memberText();
                // The admin's own conference calls it in: the SDK answers that call by itself.
                autoAnswer = number().equals(conference.getAdmin()) ? 1 : 0;
            }
            SdkEvents.send(eventDelay(), SdkEvents.APP_SDK3, "doCallInComingChanged",
                    new Class<?>[]{Object.class, String.class, String.class, int.class, String.class, String.class,
                            String.class, String.class, int.class, String.class, long.class, int.class, int.class,
                            String.class, int.class, String.class, String.class},
                    cb(), call.getCallerNumber(), call.getCallerName(), cc.callId, confId, confInfo, members, trunk,
                    autoAnswer, call.getLinkedId(), call.getStartMillis(), ringTimeout, 0, call.getSipCallId(),
                    call.isVideo() ? 1 : 0, "", "");
            if (autoAnswer == 1) {
                SdkEvents.post(pbx.timing("ring_after_ms", 200), () -> pbx.answer(call, this));
            }
        }

        @Override
        public void changed(PbxCall call, int state, int code) {
            ClientCall cc = clientCallOf(call);
            if (cc == null) {
                // A call the PBX put together for this endpoint (an attended transfer to it).
                if (state == PbxCall.ENDED) {
                    return;
                }
                cc = new ClientCall(callIds.getAndIncrement(), call.getCaller() == this);
                cc.call = call;
                calls.put(cc.callId, cc);
            }
            if (state == PbxCall.RINGING) {
                if (cc.outgoing) {
                    cc.sentCalling = true;
                    sendCallState(cc, call, 1, 0, eventDelay());
                    sendCallState(cc, call, 3, 180, pbx.timing("ring_after_ms", 200));
                }
            } else if (state == PbxCall.TALKING) {
                sendCallState(cc, call, 5, 200, eventDelay());
            } else if (state == PbxCall.ENDED) {
                calls.remove(cc.callId);
                if (cc.outgoing && !cc.sentCalling) {
                    cc.sentCalling = true;
                    sendCallState(cc, call, 1, 0, eventDelay());
                }
                sendCallState(cc, call, 6, code, eventDelay());
                if (!cc.outgoing && call.getAnswerMillis() == 0 && (code == 487 || code == 480)) {
                    // Not answered here (the caller gave up or it rang out): the PBX reports a
                    // missed call (caller, linked id, "yes": notify it, start, delete its CDR, name).
                    SdkEvents.send(eventDelay(), SdkEvents.APP_SDK, "doMisscallStatus",
                            new Class<?>[]{Object.class, String.class, String.class, String.class, long.class,
                                    String.class, String.class},
                            cb(), call.getCallerNumber(), call.getLinkedId(), "yes", call.getStartMillis(), "no",
                            call.getCallerName());
                }
            }
        }

        @Override
        public void held(PbxCall call, boolean hold) {
            ClientCall cc = clientCallOf(call);
            if (cc != null) {
                cc.heldByRemote = hold;
            }
        }
    }
}
