package stub.pbx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The stand-in PBX: what the phone's native SDK talks to, kept in memory. Its data (accounts,
 * extensions, groups, presences, queues, call logs, voicemails, recordings, conferences, DIDs,
 * routes, contacts) comes from the plain data file stubs/pbx/pbx.json (README.md beside it), or the
 * file named by the system property {@value #DATA_PROPERTY}. It answers at the address and port of
 * that file's "pbx" section, or of the system properties {@value #ADDRESS_PROPERTY} and
 * {@value #PORT_PROPERTY}; it sends nothing over the network.
 *
 * <p>Calls go between {@link Endpoint}s: the SDK stand-in's client for the extension the app is
 * logged in as, and a {@link Phone} for every other number, which tries drive by hand, e.g.
 * {@code Pbx.get().ringFrom("1002", "1001")} then {@code Pbx.get().phone("1002").hangup()}.
 */
public final class Pbx {
    public static final String DATA_PROPERTY = "pbx.data";
    public static final String ADDRESS_PROPERTY = "pbx.address";
    public static final String PORT_PROPERTY = "pbx.port";
    private static final String DEFAULT_DATA = "stubs/pbx/pbx.json";

    /** Login results, as the Java side of the SDK handles them. */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_WRONG_PASSWORD = -101;
    public static final int LOGIN_UNKNOWN_ACCOUNT = 404;
    public static final int LOGIN_FORBIDDEN = 405;
    public static final int LOGIN_BLOCKED = 407;

    /** Told when the PBX's data changes, so a logged-in client can raise the SDK's event. */
    public interface Listener {
        /**
         * @param topic what changed: "presence", "status" (an extension's call status), "extension",
         *              "voicemail", "cdr", "queue", "password", "conference", "conference_status"
         *              ("confId,number,status"), "recording" (a call's SIP call id), "contacts"
         * @param key   whom it concerns, usually an extension number (may be "")
         */
        void onChange(String topic, String key);
    }

    /** The number fields of a contact. */
    public static final String[] CONTACT_NUMBERS = {"businessnum", "businessnum2", "mobile", "mobile2", "homenum",
            "homenum2", "businessfax", "homefax", "othernum"};

    private static Pbx instance;
    /** The Robolectric application the PBX started under: a new one (the next test) starts a fresh PBX. */
    private static Object application;

    /**
     * The running stand-in PBX, loaded from its data file on first use. Under Robolectric each
     * test gets its own application, and with it a PBX fresh from the data file.
     */
    public static synchronized Pbx get() {
        Object app = currentApplication();
        if (instance != null && app != null && app != application) {
            reset();
        }
        if (instance == null) {
            instance = new Pbx(readData());
            application = app;
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return org.robolectric.RuntimeEnvironment.getApplication();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Drops every call and change: the next {@link #get()} loads the data file again. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /** The data file: the system property, else stubs/pbx/pbx.json in the working directory or above it. */
    public static File dataFile() {
        String path = System.getProperty(DATA_PROPERTY);
        if (path != null && !path.trim().isEmpty()) {
            return new File(path.trim()).getAbsoluteFile();
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File file = new File(dir, DEFAULT_DATA);
            if (file.isFile()) {
                return file;
            }
            dir = dir.getParentFile();
        }
        return new File(DEFAULT_DATA).getAbsoluteFile();
    }

    private static JSONObject readData() {
        File file = dataFile();
        try {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (data == null) {
                throw new IllegalStateException("The stand-in PBX's data file is empty: " + file);
            }
            return data;
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in PBX's data file can't be read: " + file
                    + " (name another one with -D" + DATA_PROPERTY + "=...)", e);
        }
    }

    private final JSONObject data;
    private final ScheduledExecutorService timer;
    private final Map<String, Endpoint> registrations = new ConcurrentHashMap<>();
    private final Map<String, Phone> phones = new ConcurrentHashMap<>();
    private final List<PbxCall> calls = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> loginFailures = new ConcurrentHashMap<>();
    private final Map<String, Long> blockedUntil = new ConcurrentHashMap<>();
    private final AtomicInteger callIds = new AtomicInteger(1);

    private Pbx(JSONObject data) {
        this.data = data;
        this.timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-pbx");
            t.setDaemon(true);
            return t;
        });
    }

    private void close() {
        timer.shutdownNow();
        calls.clear();
        registrations.clear();
        listeners.clear();
    }

    // ------------------------------------------------------------------ settings

    /** The "pbx" section of the data. */
    public JSONObject settings() {
        JSONObject pbx = data.getJSONObject("pbx");
        if (pbx == null) {
            pbx = new JSONObject();
            data.put("pbx", pbx);
        }
        return pbx;
    }

    public String setting(String key, String fallback) {
        String value = settings().getString(key);
        return value == null ? fallback : value;
    }

    public int intSetting(String key, int fallback) {
        Integer value = settings().getInteger(key);
        return value == null ? fallback : value;
    }

    public synchronized void putSetting(String key, Object value) {
        settings().put(key, value);
    }

    /** Where the PBX answers: the system property pbx.address, else the data's address, else 127.0.0.1. */
    public String address() {
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address == null || address.trim().isEmpty()) {
            address = setting("address", "127.0.0.1");
        }
        return address.trim();
    }

    /** The port of its web API (the login port). */
    public int port() {
        String port = System.getProperty(PORT_PROPERTY);
        if (port != null && !port.trim().isEmpty()) {
            return Integer.parseInt(port.trim());
        }
        return intSetting("port", 8111);
    }

    public int sipPort() {
        return intSetting("sip_port", 5060);
    }

    public String sn() {
        return setting("sn", "");
    }

    /** The PBX identity that LCS and link logins name (company id, SN or domain all match). */
    public boolean isIdentity(String identity) {
        if (identity == null || identity.trim().isEmpty()) {
            return false;
        }
        String id = identity.trim();
        return id.equalsIgnoreCase(setting("pbx_identify", "")) || id.equalsIgnoreCase(sn())
                || hostOf(id).equalsIgnoreCase(address());
    }

    public int apiVersion() {
        return intSetting("api_version", 15);
    }

    /** A delay from the data's "timing" section. */
    public long timing(String key, long fallback) {
        JSONObject timing = data.getJSONObject("timing");
        Long value = timing == null ? null : timing.getLong(key);
        return value == null ? fallback : value;
    }

    /**
     * Whether a request to this host (an address, "host:port" or URL) and port reaches the PBX.
     * A port of 0 or less means the default one.
     */
    public boolean answersAt(String host, int port) {
        if (host == null || host.trim().isEmpty()) {
            return false;
        }
        String h = hostOf(host);
        int p = port > 0 ? port : portOf(host);
        return sameHost(h, address()) && (p <= 0 || p == port() || p == sipPort());
    }

    /** The address without its scheme and path: "host", "host:port", "[v6]:port", ... */
    private static String authority(String address) {
        String a = address.trim();
        int scheme = a.indexOf("://");
        if (scheme >= 0) {
            a = a.substring(scheme + 3);
        }
        int slash = a.indexOf('/');
        if (slash >= 0) {
            a = a.substring(0, slash);
        }
        return a;
    }

    static String hostOf(String address) {
        String a = authority(address);
        if (a.startsWith("[")) {
            int close = a.indexOf(']');
            return close > 0 ? a.substring(1, close) : a;
        }
        int colon = a.indexOf(':');
        if (colon >= 0 && a.indexOf(':', colon + 1) < 0) {
            a = a.substring(0, colon);
        }
        return a;
    }

    static int portOf(String address) {
        String a = authority(address);
        int colon = a.lastIndexOf(':');
        if (colon < 0 || a.indexOf(':') != colon) {
            return 0;
        }
        try {
            return Integer.parseInt(a.substring(colon + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean sameHost(String a, String b) {
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        return isLoopback(a) && isLoopback(b);
    }

    private static boolean isLoopback(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("localhost") || h.startsWith("127.") || h.equals("::1");
    }

    // ------------------------------------------------------------------ data

    /** A top-level list of the data ("extensions", "cdr", "voicemails", ...), made empty when absent. */
    public synchronized JSONArray list(String key) {
        JSONArray array = data.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            data.put(key, array);
        }
        return array;
    }

    /** The objects of a list that match, in their order. */
    public synchronized List<JSONObject> select(String key, Predicate<JSONObject> filter) {
        List<JSONObject> result = new ArrayList<>();
        for (Object o : list(key)) {
            if (o instanceof JSONObject && (filter == null || filter.test((JSONObject) o))) {
                result.add((JSONObject) o);
            }
        }
        return result;
    }

    /** The first object of a list whose field equals the value (compared as text). */
    public synchronized JSONObject find(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : select(key, null)) {
            if (Objects.equals(o.getString(field), String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** The next free "id" of a list. */
    public synchronized long nextId(String key) {
        long max = 0;
        for (JSONObject o : select(key, null)) {
            Long id = o.getLong("id");
            if (id != null && id > max) {
                max = id;
            }
        }
        return max + 1;
    }

    public synchronized void add(String key, JSONObject item) {
        list(key).add(item);
    }

    /**
     * The outside contact of a conversation ("chat_conversations") writes to it: the message is
     * stored and reaches the conversation's member as a new message. Returns its id.
     */
    public synchronized int messageFrom(int cnvId, String body) {
        JSONObject m = new JSONObject(true);
        int id = (int) nextId("chat_messages");
        m.put("id", id);
        m.put("cnv_id", cnvId);
        m.put("from", "visitor");
        m.put("msg_type", 0);
        m.put("msg_body", body);
        m.put("send_time", System.currentTimeMillis() / 1000);
        add("chat_messages", m);
        fire("chat", String.valueOf(id));
        return id;
    }

    /** Removes the objects of a list that match; returns how many went. */
    public synchronized int remove(String key, Predicate<JSONObject> filter) {
        int removed = 0;
        JSONArray array = list(key);
        for (int i = array.size() - 1; i >= 0; i--) {
            Object o = array.get(i);
            if (o instanceof JSONObject && filter.test((JSONObject) o)) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    // ------------------------------------------------------------------ extensions

    public List<JSONObject> extensions() {
        return select("extensions", null);
    }

    public JSONObject extension(String number) {
        return number == null ? null : find("extensions", "ext_num", number.trim());
    }

    public JSONObject extensionById(long id) {
        return find("extensions", "ext_id", id);
    }

    /** An extension by its number or e-mail address (what a user types to log in). */
    public synchronized JSONObject account(String user) {
        if (user == null || user.trim().isEmpty()) {
            return null;
        }
        String u = user.trim();
        JSONObject ext = extension(u);
        if (ext != null) {
            return ext;
        }
        for (JSONObject e : extensions()) {
            if (u.equalsIgnoreCase(e.getString("email_addr"))) {
                return e;
            }
        }
        return null;
    }

    /** The extension's name in the PBX's name format ("firstlast" or "lastfirst"). */
    public String displayName(JSONObject ext) {
        if (ext == null) {
            return "";
        }
        String first = nz(ext.getString("first_name"));
        String last = nz(ext.getString("last_name"));
        boolean lastFirst = "lastfirst".equals(setting("name_display_fmt", "firstlast"));
        String name = (lastFirst ? last + " " + first : first + " " + last).trim();
        return name.isEmpty() ? nz(ext.getString("ext_num")) : name;
    }

    /** The name that goes with a number: an extension's or a contact's, else "". */
    public String nameOf(String number) {
        JSONObject ext = extension(number);
        if (ext != null) {
            return displayName(ext);
        }
        for (String key : new String[]{"company_contacts", "personal_contacts"}) {
            for (JSONObject c : select(key, null)) {
                for (String field : CONTACT_NUMBERS) {
                    if (number != null && number.equals(c.getString(field))) {
                        return (nz(c.getString("firstname")) + " " + nz(c.getString("lastname"))).trim();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Checks a login. Returns {@link #LOGIN_OK}, {@link #LOGIN_WRONG_PASSWORD},
     * {@link #LOGIN_UNKNOWN_ACCOUNT}, {@link #LOGIN_FORBIDDEN} (the extension may not log in from a
     * mobile) or {@link #LOGIN_BLOCKED} (too many wrong passwords in a row: see
     * {@link #blockSecondsLeft(String)}).
     */
    public synchronized int authenticate(String user, String password) {
        JSONObject ext = account(user);
        if (ext == null) {
            return LOGIN_UNKNOWN_ACCOUNT;
        }
        String key = ext.getString("ext_num");
        if (blockSecondsLeft(key) > 0) {
            return LOGIN_BLOCKED;
        }
        if (password == null || password.isEmpty() || !password.equals(ext.getString("password"))) {
            int failures = loginFailures.merge(key, 1, Integer::sum);
            int allowed = intSetting("login_attempts_before_block", 5);
            if (allowed > 0 && failures >= allowed) {
                loginFailures.remove(key);
                blockedUntil.put(key, System.currentTimeMillis() + intSetting("block_seconds", 600) * 1000L);
                return LOGIN_BLOCKED;
            }
            return LOGIN_WRONG_PASSWORD;
        }
        loginFailures.remove(key);
        if ("no".equalsIgnoreCase(ext.getString("mobile_login"))) {
            return LOGIN_FORBIDDEN;
        }
        return LOGIN_OK;
    }

    /** Seconds an account stays blocked after too many wrong passwords (0 when it isn't). */
    public synchronized int blockSecondsLeft(String user) {
        JSONObject ext = account(user);
        if (ext == null) {
            return 0;
        }
        Long until = blockedUntil.get(ext.getString("ext_num"));
        if (until == null) {
            return 0;
        }
        long left = until - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    /**
     * Changes an extension's login password. An empty old password skips the check (a forced change
     * right after login). Returns 0, 401 (old password wrong), 405 (new equals old) or 412 (new
     * password empty or too weak for a PBX that asks for strong ones).
     */
    public synchronized int changePassword(String number, String oldPassword, String newPassword) {
        JSONObject ext = extension(number);
        if (ext == null) {
            return LOGIN_UNKNOWN_ACCOUNT;
        }
        String current = ext.getString("password");
        if (oldPassword != null && !oldPassword.isEmpty() && !oldPassword.equals(current)) {
            return 401;
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return 412;
        }
        if (newPassword.equals(current)) {
            return 405;
        }
        if ("yes".equals(setting("strong_password", "no")) && !isStrong(newPassword)) {
            return 412;
        }
        ext.put("password", newPassword);
        fire("password", number);
        return 0;
    }

    static boolean isStrong(String password) {
        return password.length() >= 8 && password.matches(".*[0-9].*") && password.matches(".*[a-z].*")
                && password.matches(".*[A-Z].*");
    }

    /** Sets an extension's presence (one of the statuses of "presence_statuses") and its text. */
    public synchronized boolean setPresence(String number, String status, String information) {
        JSONObject ext = extension(number);
        if (ext == null || status == null || status.isEmpty() || presenceStatus(status) == null) {
            return false;
        }
        ext.put("presence_status", status);
        if (information != null) {
            ext.put("presence_information", information);
        }
        fire("presence", number);
        applyDynamicAgentAction(ext, presenceOf(ext, status));
        return true;
    }

    /** A status's dynamic agent action (login, logout, pause) applies to the extension's dynamic agent rows. */
    private void applyDynamicAgentAction(JSONObject ext, JSONObject presence) {
        String action = nz(presence.getString("dynamic_agent_action"));
        if (!"login".equals(action) && !"logout".equals(action) && !"pause".equals(action)) {
            return;
        }
        for (JSONObject queue : select("queues", null)) {
            JSONArray agents = queue.getJSONArray("agents");
            for (int i = 0; agents != null && i < agents.size(); i++) {
                JSONObject agent = agents.getJSONObject(i);
                if (ext.getString("ext_num").equals(agent.getString("ext_num")) && "dynamic".equals(agent.getString("type"))) {
                    if (!"pause".equals(action)) {
                        agent.put("status", "login".equals(action) ? "logged_in" : "logged_out");
                    }
                    agent.put("paused", "pause".equals(action));
                    agent.put("pause_reason", "pause".equals(action) ? nz(presence.getString("pause_reason_code")) : "");
                }
            }
        }
        fire("queue", ext.getString("ext_num"));
    }

    /** The PBX's default settings of a presence status ("available", "away", ...), or null. */
    public JSONObject presenceStatus(String status) {
        return find("presence_statuses", "status", status);
    }

    /**
     * An extension's own settings of a presence status (its ring strategy), made from the PBX's
     * default on first use; null for an unknown status.
     */
    public synchronized JSONObject presenceOf(JSONObject ext, String status) {
        if (ext == null || status == null) {
            return null;
        }
        JSONObject own = ext.getJSONObject("presences");
        if (own == null) {
            own = new JSONObject(true);
            ext.put("presences", own);
        }
        JSONObject p = own.getJSONObject(status);
        if (p == null) {
            JSONObject def = presenceStatus(status);
            if (def == null) {
                return null;
            }
            p = new JSONObject(true);
            for (Map.Entry<String, Object> e : def.entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    p.put(e.getKey(), e.getValue());
                }
            }
            own.put(status, p);
        }
        return p;
    }

    /** The presence settings in force for an extension now. */
    public JSONObject currentPresence(JSONObject ext) {
        return ext == null ? null : presenceOf(ext, nz(ext.getString("presence_status")));
    }

    // ------------------------------------------------------------------ listeners

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that some data changed (an extension's change also moves the extension sync version on). */
    public void fire(String topic, String key) {
        if ("extension".equals(topic)) {
            synchronized (this) {
                int version = intSetting("ext_sync_version", 1) + 1;
                putSetting("ext_sync_version", version);
                JSONObject ext = extension(key);
                if (ext != null) {
                    ext.put("sync_version", version);
                }
            }
        }
        for (Listener l : listeners) {
            try {
                l.onChange(topic, key == null ? "" : key);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ registrations and phones

    /** The endpoint now answers for its number (e.g. the SDK client after a SIP registration). */
    public void register(Endpoint endpoint) {
        registrations.put(endpoint.number(), endpoint);
    }

    public void unregister(Endpoint endpoint) {
        registrations.remove(endpoint.number(), endpoint);
        for (PbxCall call : calls) {
            if (call.caller == endpoint || call.callee == endpoint) {
                hangup(call, endpoint, 503);
            }
        }
    }

    public boolean isRegistered(String number) {
        return registrations.containsKey(number);
    }

    /** The simulated phone of a number (an extension or an outside number), made on first use. */
    public Phone phone(String number) {
        return phones.computeIfAbsent(number.trim(), n -> new Phone(this, n));
    }

    /** A call from one number (a simulated phone) to another, e.g. ringFrom("1002", "1001"). */
    public PbxCall ringFrom(String from, String to) {
        return phone(from).call(to);
    }

    /** The live calls. */
    public List<PbxCall> calls() {
        return new ArrayList<>(calls);
    }

    /** The live calls that a number takes part in. */
    public List<PbxCall> callsOf(String number) {
        List<PbxCall> result = new ArrayList<>();
        for (PbxCall call : calls) {
            if (number.equals(call.caller.number()) || number.equals(call.callee.number())) {
                result.add(call);
            }
        }
        return result;
    }

    private Endpoint endpointFor(String number) {
        Endpoint registered = registrations.get(number);
        return registered != null ? registered : phone(number);
    }

    /** How long a simulated extension waits before it answers by itself, or -1 when it doesn't. */
    long autoAnswerDelay(String number) {
        JSONObject ext = extension(number);
        if (ext == null) {
            JSONObject outside = data.getJSONObject("outside");
            if (outside != null && "auto".equals(outside.getString("answer"))) {
                return outside.getLongValue("answer_after_ms");
            }
            return -1;
        }
        return "auto".equals(ext.getString("answer")) ? ext.getLongValue("answer_after_ms") : -1;
    }

    ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        try {
            return timer.schedule(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ calls

    /**
     * Places a call from an endpoint to a number: an extension (its registered client or its
     * simulated phone, following its presence's ring strategy), a ring group, a queue (its first
     * logged-in agent that isn't paused), a conference room, or an outside number through a route.
     * The call comes back ringing, or already ended with the reason (404 no such number, 486 busy,
     * 480 nobody to take it).
     */
    public synchronized PbxCall dial(Endpoint from, String number) {
        return dial(from, number, null);
    }

    /**
     * As {@link #dial(Endpoint, String)}, with the outbound caller number (DOD) the caller picked, or
     * else the calling extension's default one: an outbound call goes out with it when it is one of
     * the DIDs.
     */
    public synchronized PbxCall dial(Endpoint from, String number, String dod) {
        String to = number == null ? "" : number.trim();
        String fromNumber = from.number();
        JSONObject fromExt = extension(fromNumber);
        String fromName = fromExt != null ? displayName(fromExt) : nameOf(fromNumber);
        if (from instanceof Conference) {
            // A conference's calls name its admin, whose number the app looks up.
            fromName = ((Conference) from).admin;
        }
        Endpoint target = null;
        String targetName = "";
        int failure = 0;
        String queue = "";
        String dest = to;

        JSONObject ringGroup = find("ring_groups", "number", to);
        JSONObject queueData = find("queues", "number", to);
        JSONObject room = find("conferences", "number", to);
        JSONObject did = find("dids", "number", to);
        if (did != null && extension(to) == null) {
            dest = nz(did.getString("destination"));
            ringGroup = find("ring_groups", "number", dest);
            queueData = find("queues", "number", dest);
            room = find("conferences", "number", dest);
        }
        if (dest.isEmpty()) {
            failure = 404;
        } else if (extension(dest) != null) {
            target = endpointFor(dest);
            targetName = displayName(extension(dest));
        } else if (ringGroup != null) {
            targetName = nz(ringGroup.getString("name"));
            for (Object m : ringGroup.getJSONArray("members")) {
                String member = String.valueOf(m);
                if (!member.equals(fromNumber) && !isBusy(member)) {
                    target = endpointFor(member);
                    break;
                }
            }
            failure = target == null ? 480 : 0;
        } else if (queueData != null) {
            targetName = nz(queueData.getString("name"));
            queue = nz(queueData.getString("number"));
            for (Object a : queueData.getJSONArray("agents")) {
                JSONObject agent = (JSONObject) a;
                String member = agent.getString("ext_num");
                if ("logged_in".equals(agent.getString("status")) && !agent.getBooleanValue("paused")
                        && !member.equals(fromNumber) && !isBusy(member)) {
                    target = endpointFor(member);
                    break;
                }
            }
            failure = target == null ? 480 : 0;
        } else if (room != null) {
            targetName = nz(room.getString("name"));
            target = new Room(dest);
        } else if (isOutside(dest)) {
            target = phone(dest);
            targetName = nameOf(dest);
        } else {
            failure = 404;
        }
        if (target == from) {
            failure = 486;
        }
        String userField = fromExt == null ? "Inbound" : (extension(dest) != null || ringGroup != null
                || queueData != null || room != null) ? "Internal" : "Outbound";
        PbxCall call = new PbxCall(callIds.getAndIncrement(), from, fromNumber, fromName,
                target != null ? target : new Endpoint(to), to, targetName, userField);
        call.fromQueue = queue;
        if (nz(dod).isEmpty() && fromExt != null && fromExt.getJSONObject("dod") != null) {
            dod = fromExt.getJSONObject("dod").getString("dod_number");
        }
        if ("Outbound".equals(userField) && dod != null && find("dids", "number", dod) != null) {
            call.callerId = dod;
        }
        if (from instanceof Conference) {
            // A member's call carries its conference, as the admin's does.
            call.confId = ((Conference) from).id;
        }
        calls.add(call);
        if (failure != 0) {
            end(call, failure);
            return call;
        }
        from.changed(call, PbxCall.RINGING, 180);
        if (forwards(call, "always")) {
            fireStatus(call);
            return call;
        }
        call.callee.offered(call);
        startRingTimer(call);
        fireStatus(call);
        return call;
    }

    private void startRingTimer(PbxCall call) {
        JSONObject presence = currentPresence(extension(call.callee.number()));
        int seconds = presence != null && presence.getIntValue("ring_timeout") > 0 ? presence.getIntValue("ring_timeout")
                : intSetting("ring_timeout", 30);
        if (call.ringTimer != null) {
            call.ringTimer.cancel(false);
        }
        call.ringTimer = schedule(() -> ringTimedOut(call), seconds * 1000L);
    }

    private synchronized void ringTimedOut(PbxCall call) {
        if (call.state != PbxCall.RINGING) {
            return;
        }
        if (call.confId != null) {
            end(call, 480);
            return;
        }
        Endpoint callee = call.callee;
        if (!forwards(call, "no_answer")) {
            end(call, 480);
        } else if (callee != call.callee) {
            callee.changed(call, PbxCall.ENDED, 487);
        }
    }

    /**
     * Applies the callee's ring strategy for a kind of forward ("always", "no_answer", "busy"):
     * for an internal caller the "in" settings, for an outside one the "ex" settings. True when the
     * call went on elsewhere (or ended because the destination can't take it).
     */
    private boolean forwards(PbxCall call, String kind) {
        JSONObject ext = extension(call.callee.number());
        JSONObject presence = currentPresence(ext);
        if (presence == null) {
            return false;
        }
        String side = extension(call.callerNumber) != null ? "in" : "ex";
        if (presence.getIntValue("enb_" + side + "_" + kind + "_forward") != 1) {
            return false;
        }
        String prefix = side + "_" + kind + "_forward_";
        forward(call, ext, presence.getString(prefix + "dest"), presence.getString(prefix + "num"),
                presence.getString(prefix + "prefix"));
        return true;
    }

    /**
     * Sends a ringing call on to a ring strategy's destination: "ext_vm" (or "voicemail"), "extension"
     * (num), "mobile_number" (or "mobile": the extension's mobile number) or an outside number
     * ("external_num": prefix + num).
     */
    private void forward(PbxCall call, JSONObject ext, String destination, String num, String prefix) {
        String dest = nz(destination);
        String number = nz(num).trim();
        Endpoint target = null;
        if ("voicemail".equals(dest) || "ext_vm".equals(dest)) {
            target = new VoicemailBox(ext.getString("ext_num"));
        } else if ("mobile".equals(dest) || "mobile_number".equals(dest)
                || (("external_number".equals(dest) || "external_num".equals(dest)) && number.isEmpty())) {
            String mobile = nz(ext.getString("mobile_number"));
            target = mobile.isEmpty() ? null : phone(mobile);
        } else if ("extension".equals(dest) && extension(number) != null) {
            target = endpointFor(number);
        } else if (!number.isEmpty() && isOutside(nz(prefix) + number)) {
            target = phone(nz(prefix) + number);
        }
        if (target == null || target == call.caller || target == call.callee) {
            end(call, 480);
            return;
        }
        call.callee = target;
        target.offered(call);
        startRingTimer(call);
    }

    private boolean isBusy(String number) {
        for (PbxCall call : calls) {
            if (call.state != PbxCall.ENDED && (number.equals(call.caller.number()) || number.equals(call.callee.number()))) {
                return true;
            }
        }
        return false;
    }

    /** An outside number: one that a route's dial pattern starts, or any number of 7 digits or more. */
    public boolean isOutside(String number) {
        if (number == null || !number.matches("\\+?[0-9*#]+")) {
            return false;
        }
        for (JSONObject route : select("routes", null)) {
            String prefix = nz(route.getString("first_dial_pattern"));
            if (!prefix.isEmpty() && number.startsWith(prefix) && number.length() > prefix.length() + 2) {
                return true;
            }
        }
        return number.replace("+", "").length() >= 7;
    }

    /** The called endpoint answers a ringing call. */
    public synchronized boolean answer(PbxCall call, Endpoint by) {
        if (call.state != PbxCall.RINGING || call.callee != by) {
            return false;
        }
        if (call.ringTimer != null) {
            call.ringTimer.cancel(false);
        }
        if (call.flipOf != null) {
            return flipAnswered(call);
        }
        call.state = PbxCall.TALKING;
        call.answerMillis = System.currentTimeMillis();
        call.caller.changed(call, PbxCall.TALKING, 200);
        call.callee.changed(call, PbxCall.TALKING, 200);
        fireStatus(call);
        return true;
    }

    /** The extensions in a call changed their call status (idle, ringing, busy): topic "status". */
    private void fireStatus(PbxCall call) {
        for (String number : new String[]{call.callerNumber, call.callee.number()}) {
            if (extension(number) != null) {
                fire("status", number);
            }
        }
    }

    /**
     * An endpoint ends a call (or turns a ringing call down with 486 busy / 603 decline). A busy
     * callee whose ring strategy forwards on busy sends the call on instead.
     */
    public synchronized boolean hangup(PbxCall call, Endpoint by, int code) {
        if (call.state == PbxCall.ENDED) {
            return false;
        }
        if (call.state == PbxCall.RINGING && by == call.callee && code == 486 && call.flipOf == null && forwards(call, "busy")) {
            if (call.callee != by) {
                by.changed(call, PbxCall.ENDED, 486);
            }
            return true;
        }
        int reported = code;
        if (call.state == PbxCall.RINGING && by == call.caller) {
            reported = 487;
        }
        end(call, reported);
        return true;
    }

    private void end(PbxCall call, int code) {
        if (call.state == PbxCall.ENDED) {
            return;
        }
        if (call.ringTimer != null) {
            call.ringTimer.cancel(false);
        }
        boolean answered = call.answerMillis != 0;
        call.state = PbxCall.ENDED;
        call.endCode = code;
        call.endMillis = System.currentTimeMillis();
        calls.remove(call);
        if (call.recording) {
            call.recording = false;
            keepRecording(call, call.recordOwner != null ? call.recordOwner : call.callerNumber);
        }
        call.caller.changed(call, PbxCall.ENDED, code);
        call.callee.changed(call, PbxCall.ENDED, answered ? code : (code == 200 ? 487 : code));
        if (call.flipOf != null) {
            flipEnded(call, code);
        } else {
            writeCdr(call);
        }
        fireStatus(call);
    }

    /** Holds (true) or resumes (false) a talking call from one side; the other side is told. */
    public synchronized boolean hold(PbxCall call, Endpoint by, boolean hold) {
        if (call.state != PbxCall.TALKING) {
            return false;
        }
        if (by == call.caller) {
            call.heldByCaller = hold;
        } else if (by == call.callee) {
            call.heldByCallee = hold;
        } else {
            return false;
        }
        call.other(by).held(call, hold);
        return true;
    }

    /** The endpoint hands the other party of a talking call on to a number and drops out. */
    public synchronized boolean blindTransfer(PbxCall call, Endpoint by, String number) {
        if (call.state != PbxCall.TALKING || number == null || number.trim().isEmpty()) {
            return false;
        }
        Endpoint remote = call.other(by);
        end(call, 200);
        dial(remote, number);
        return true;
    }

    /** The endpoint joins the other parties of two of its calls to each other and drops out of both. */
    public synchronized boolean attendedTransfer(PbxCall first, PbxCall second, Endpoint by) {
        if (first == second || first.state != PbxCall.TALKING || second.state == PbxCall.ENDED) {
            return false;
        }
        Endpoint a = first.other(by);
        Endpoint b = second.other(by);
        boolean answered = second.state == PbxCall.TALKING;
        end(first, 200);
        end(second, 200);
        PbxCall joined = new PbxCall(callIds.getAndIncrement(), a, a.number(), nameOf(a.number()), b, b.number(),
                nameOf(b.number()), extension(a.number()) != null && extension(b.number()) != null ? "Internal" : "Outbound");
        calls.add(joined);
        if (answered) {
            joined.state = PbxCall.TALKING;
            joined.answerMillis = System.currentTimeMillis();
            a.changed(joined, PbxCall.TALKING, 200);
            b.changed(joined, PbxCall.TALKING, 200);
        } else {
            a.changed(joined, PbxCall.RINGING, 180);
            b.offered(joined);
            startRingTimer(joined);
        }
        return true;
    }

    /**
     * Starts or stops recording a talking call (the record feature code dialled in it). A recording
     * that stops is kept in the "recordings" of the extension that asked.
     */
    public synchronized boolean toggleRecording(PbxCall call, String owner) {
        if (call.state != PbxCall.TALKING) {
            return false;
        }
        call.recording = !call.recording;
        if (call.recording) {
            call.recordStartMillis = System.currentTimeMillis();
            call.recordOwner = owner;
        } else {
            keepRecording(call, owner);
        }
        fire("recording", call.sipCallId);
        return true;
    }

    private void keepRecording(PbxCall call, String owner) {
        if (owner == null || extension(owner) == null) {
            return;
        }
        JSONObject rec = new JSONObject(true);
        rec.put("id", nextId("recordings"));
        rec.put("owner", owner);
        rec.put("caller", call.callerNumber);
        rec.put("callee", call.calleeNumber);
        rec.put("caller_name", call.callerName);
        rec.put("callee_name", call.calleeName);
        rec.put("time", call.recordStartMillis / 1000);
        rec.put("duration", Math.max(1, (int) ((System.currentTimeMillis() - call.recordStartMillis) / 1000)));
        rec.put("file", "rec-" + call.linkedId + "-" + rec.getLongValue("id") + ".wav");
        rec.put("linkedid", call.linkedId);
        add("recordings", rec);
        call.recordOwner = null;
    }

    /** The live call with that id, or null. */
    public PbxCall call(int id) {
        for (PbxCall call : calls) {
            if (call.id == id) {
                return call;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ other devices of an extension: call flip

    /** The ringing legs of flips, by the SIP call id of the call they flip. */
    private final Map<String, PbxCall> flips = new ConcurrentHashMap<>();

    /**
     * The simulated phone of another device the extension is signed in on (its "devices" in the
     * data, by device_type), e.g. device("1001", "linkusdesktop").answer(); null when it has none.
     */
    public Phone device(String number, String type) {
        JSONObject ext = extension(number);
        JSONArray devices = ext == null ? null : ext.getJSONArray("devices");
        if (devices != null) {
            for (Object d : devices) {
                if (Objects.equals(type, ((JSONObject) d).getString("device_type"))) {
                    return phones.computeIfAbsent(number + "/" + type, n -> new Phone(this, number));
                }
            }
        }
        return null;
    }

    /** The extension's other devices as the SDK lists them, each with the call up on it ("call"). */
    public synchronized JSONArray devicesOf(String number) {
        JSONArray list = new JSONArray();
        JSONObject ext = extension(number);
        JSONArray devices = ext == null ? null : ext.getJSONArray("devices");
        if (devices == null) {
            return list;
        }
        for (Object d : devices) {
            JSONObject row = new JSONObject(true);
            row.putAll((JSONObject) d);
            Phone phone = device(number, row.getString("device_type"));
            PbxCall call = phone.current();
            if (call != null && call.state == PbxCall.TALKING) {
                JSONObject c = new JSONObject(true);
                c.put("unique_id", call.linkedId);
                c.put("calling_number", call.otherNumber(phone));
                c.put("calling_name", call.otherName(phone));
                c.put("is_video_call", call.video ? 1 : 0);
                c.put("is_can_switch", 1);
                c.put("bridge_timestamp", call.answerMillis / 1000);
                row.put("call", c);
            }
            list.add(row);
        }
        return list;
    }

    /**
     * The extension flips its talking call (by SIP call id) from the registered app to its first
     * idle other device that takes CTI (linkus_cti, web_cti or teams_cti 1): the device rings
     * ("begin"); when it answers, the call moves there and the app's leg ends ("end"); when it
     * declines (err_code 3) or rings out (2) the flip fails. Process events go to listeners as topic
     * "flip". Null when there is no such call, no such device, or a flip of it already rings.
     */
    public synchronized PbxCall flip(String number, String sipCallId) {
        Endpoint app = registrations.get(number);
        PbxCall call = null;
        for (PbxCall c : calls) {
            if (c.sipCallId.equals(sipCallId) && app != null && (c.caller == app || c.callee == app)) {
                call = c;
            }
        }
        if (call == null || call.state != PbxCall.TALKING || flips.containsKey(sipCallId)) {
            return null;
        }
        Phone device = null;
        JSONArray devices = extension(number).getJSONArray("devices");
        for (Object d : devices == null ? new JSONArray() : devices) {
            JSONObject row = (JSONObject) d;
            Phone phone = device(number, row.getString("device_type"));
            if ((row.getIntValue("linkus_cti") == 1 || row.getIntValue("web_cti") == 1 || row.getIntValue("teams_cti") == 1)
                    && phone.current() == null) {
                device = phone;
                break;
            }
        }
        if (device == null) {
            return null;
        }
        PbxCall leg = new PbxCall(callIds.getAndIncrement(), new Endpoint(call.otherNumber(app)), call.otherNumber(app),
                call.otherName(app), device, number, call.otherName(call.other(app)), call.userField);
        leg.flipOf = call;
        leg.flipFrom = app;
        flips.put(sipCallId, leg);
        device.offered(leg);
        leg.ringTimer = schedule(() -> hangup(leg, leg.callee, 408), intSetting("ring_timeout", 30) * 1000L);
        fire("flip", flipEvent(leg, "begin", 0));
        return leg;
    }

    /** The app gives up a flip it asked for: the device stops ringing. */
    public synchronized boolean cancelFlip(String number, String sipCallId) {
        PbxCall leg = flips.get(sipCallId);
        return leg != null && leg.flipFrom.number().equals(number) && hangup(leg, leg.flipFrom, 487);
    }

    private boolean flipAnswered(PbxCall leg) {
        PbxCall call = leg.flipOf;
        if (call.state != PbxCall.TALKING) {
            end(leg, 410);
            return false;
        }
        flips.remove(call.sipCallId, leg);
        leg.state = PbxCall.ENDED;
        fire("flip", flipEvent(leg, "end", 0));
        leg.flipFrom.changed(call, PbxCall.ENDED, 200);
        if (call.caller == leg.flipFrom) {
            call.caller = leg.callee;
        } else {
            call.callee = leg.callee;
        }
        ((Phone) leg.callee).moved(leg, call);
        fireStatus(call);
        return true;
    }

    /** A flip's leg ended unanswered: declined (3), rang out (2), the call ended meanwhile (4); the app's cancel tells nothing. */
    private void flipEnded(PbxCall leg, int code) {
        flips.remove(leg.flipOf.sipCallId, leg);
        if (code != 487) {
            fire("flip", flipEvent(leg, "fail", code == 408 ? 2 : code == 410 ? 4 : 3));
        }
    }

    private String flipEvent(PbxCall leg, String result, int errCode) {
        JSONObject json = new JSONObject(true);
        json.put("ext_num", leg.calleeNumber);
        json.put("call_type", "flip");
        json.put("result", result);
        json.put("old_call_id", leg.flipOf.sipCallId);
        json.put("new_call_id", leg.sipCallId);
        json.put("old_answered_time", leg.flipOf.billSeconds());
        json.put("err_code", errCode);
        return json.toJSONString();
    }


    // ------------------------------------------------------------------ conferences started from the app

    /** A conference the PBX runs: the admin is called in first, then each member once the admin answered. */
    public final class Conference extends Answering {
        final String id;
        final String name;
        final String admin;
        final Map<String, PbxCall> memberCalls = new java.util.LinkedHashMap<>();
        final Map<String, Integer> memberStatus = new java.util.LinkedHashMap<>();
        volatile PbxCall adminCall;
        volatile boolean ended;

        Conference(String id, String name, String admin) {
            super("Conference");
            this.id = id;
            this.name = name;
            this.admin = admin;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAdmin() {
            return admin;
        }

        /** Member number to status: 0 ringing, 1 in the conference, 2 left, 3 muted, 4 unmuted, 5 missed. */
        public synchronized Map<String, Integer> members() {
            return new java.util.LinkedHashMap<>(memberStatus);
        }

        /** "admin=1001&confid=..&name=..", as the SDK's conference invite carries it. */
        public String info() {
            return "admin=" + admin + "&confid=" + id + "&name=" + name;
        }

        /** "1002:Bob Brown,1003:Carol Chen". */
        public synchronized String memberText() {
            StringBuilder sb = new StringBuilder();
            for (String m : memberStatus.keySet()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(m).append(':').append(nameOf(m).isEmpty() ? m : nameOf(m));
            }
            return sb.toString();
        }

        @Override
        public void changed(PbxCall call, int state, int code) {
            if (call == adminCall) {
                if (state == PbxCall.TALKING) {
                    List<String> members;
                    synchronized (this) {
                        members = new ArrayList<>(memberStatus.keySet());
                    }
                    for (String m : members) {
                        if (!memberCalls.containsKey(m)) {
                            invite(m);
                        }
                    }
                } else if (state == PbxCall.ENDED) {
                    adminCall = null;
                    // An answered call that ends other than by a hang-up (200) dropped the admin
                    // out of the running conference: 6.
                    if (call.answerMillis != 0 && code != 200 && !ended) {
                        fire("conference_status", id + "," + admin + ",6");
                    }
                }
                return;
            }
            String member = null;
            synchronized (this) {
                for (Map.Entry<String, PbxCall> e : memberCalls.entrySet()) {
                    if (e.getValue() == call) {
                        member = e.getKey();
                    }
                }
            }
            if (member == null) {
                return;
            }
            if (state == PbxCall.TALKING) {
                status(member, 1);
            } else if (state == PbxCall.ENDED) {
                synchronized (this) {
                    memberCalls.remove(member);
                }
                status(member, call.answerMillis != 0 ? 2 : 5);
            }
        }

        void invite(String member) {
            synchronized (this) {
                memberStatus.put(member, 0);
            }
            fire("conference_status", id + "," + member + ",0");
            PbxCall call = dial(this, member);
            synchronized (this) {
                if (call.state != PbxCall.ENDED) {
                    memberCalls.put(member, call);
                }
            }
        }

        void status(String member, int status) {
            synchronized (this) {
                if (!memberStatus.containsKey(member)) {
                    return;
                }
                memberStatus.put(member, status);
            }
            fire("conference_status", id + "," + member + "," + status);
        }
    }

    private final Map<String, Conference> conferences = new ConcurrentHashMap<>();

    /**
     * Starts a conference of an admin (registered client or phone) with members: the PBX calls the
     * admin in (a call from "Conference" carrying the conference), and once the admin answers it
     * calls the members. A room key that names a running conference restarts nothing and calls the
     * admin in again.
     */
    public synchronized Conference startConference(String admin, String roomKey, List<String> members) {
        Conference running = conferences.get(nz(roomKey));
        if (running != null && !running.ended) {
            callAdminIn(running);
            return running;
        }
        String id = String.valueOf(System.currentTimeMillis() / 1000) + callIds.getAndIncrement();
        Conference c = new Conference(id, roomKey == null || roomKey.isEmpty() ? "Conference " + id : roomKey, admin);
        for (String m : members) {
            if (m != null && !m.trim().isEmpty() && !m.trim().equals(admin)) {
                c.memberStatus.put(m.trim(), 0);
            }
        }
        conferences.put(id, c);
        callAdminIn(c);
        return c;
    }

    /** Calls a conference's admin (back) in; false when the conference ended or the admin is in. */
    public synchronized boolean callAdminIn(Conference c) {
        if (c.ended || (c.adminCall != null && c.adminCall.state != PbxCall.ENDED)) {
            return false;
        }
        Endpoint admin = endpointFor(c.admin);
        PbxCall call = new PbxCall(callIds.getAndIncrement(), c, "Conference", c.admin, admin, c.admin,
                nameOf(c.admin), "Internal");
        call.confId = c.id;
        c.adminCall = call;
        calls.add(call);
        admin.offered(call);
        startRingTimer(call);
        return true;
    }

    public Conference conference(String id) {
        return id == null ? null : conferences.get(id);
    }

    public List<Conference> conferences() {
        List<Conference> list = new ArrayList<>();
        for (Conference c : conferences.values()) {
            if (!c.ended) {
                list.add(c);
            }
        }
        return list;
    }

    /** Calls more members into a running conference. */
    public boolean inviteToConference(String id, List<String> members) {
        Conference c = conference(id);
        if (c == null || c.ended || members.isEmpty()) {
            return false;
        }
        for (String m : members) {
            if (!m.trim().isEmpty() && !c.memberCalls.containsKey(m.trim())) {
                c.invite(m.trim());
            }
        }
        return true;
    }

    /** Drops members from a running conference. */
    public synchronized boolean kickFromConference(String id, List<String> members) {
        Conference c = conference(id);
        if (c == null || c.ended) {
            return false;
        }
        boolean any = false;
        for (String m : members) {
            PbxCall call = c.memberCalls.get(m.trim());
            if (call != null) {
                end(call, 200);
                any = true;
            }
        }
        return any;
    }

    /** Mutes (3) or unmutes (4) members of a running conference. */
    public boolean muteInConference(String id, List<String> members, boolean mute) {
        Conference c = conference(id);
        if (c == null || c.ended) {
            return false;
        }
        boolean any = false;
        for (String m : members) {
            if (c.memberCalls.containsKey(m.trim())) {
                c.status(m.trim(), mute ? 3 : 4);
                any = true;
            }
        }
        return any;
    }

    /** Ends a running conference: every call in it ends. */
    public synchronized boolean endConference(String id) {
        Conference c = conference(id);
        if (c == null || c.ended) {
            return false;
        }
        c.ended = true;
        for (PbxCall call : new ArrayList<>(c.memberCalls.values())) {
            end(call, 200);
        }
        if (c.adminCall != null) {
            end(c.adminCall, 200);
        }
        conferences.remove(id);
        return true;
    }

    // ------------------------------------------------------------------ call logs

    /** On a call's end, each extension in it gets its call log entry (an entry of the same linked id is updated). */
    private void writeCdr(PbxCall call) {
        writeCdrFor(call, call.callerNumber, true, call.answerMillis != 0);
        String callee = call.callee.number();
        if (!callee.equals(call.callerNumber)) {
            // A call that went to voicemail is a missed call for the box's owner.
            writeCdrFor(call, callee, false, call.answerMillis != 0 && !(call.callee instanceof VoicemailBox));
        }
    }

    private void writeCdrFor(PbxCall call, String owner, boolean outgoing, boolean answered) {
        if (extension(owner) == null) {
            return;
        }
        String status = outgoing ? "callout" : answered ? "answer" : "noanswer";
        JSONObject entry = null;
        for (JSONObject e : select("cdr", c -> owner.equals(c.getString("owner")) && call.linkedId.equals(c.getString("linkedid")))) {
            entry = e;
        }
        if (entry == null) {
            entry = new JSONObject(true);
            entry.put("id", nextId("cdr"));
            entry.put("owner", owner);
            entry.put("read", outgoing || answered ? "yes" : "no");
            add("cdr", entry);
        }
        entry.put("caller", call.callerNumber);
        entry.put("callee", outgoing ? call.calleeNumber : owner);
        entry.put("caller_name", call.callerName);
        entry.put("start_time", call.startMillis / 1000);
        entry.put("billsec", call.billSeconds());
        entry.put("status", status);
        entry.put("linkedid", call.linkedId);
        entry.put("user_field", call.userField);
        entry.put("fromqueue", call.fromQueue);
        fire("cdr", owner);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------ endpoints of the PBX itself

    /** An endpoint of the PBX itself that answers a call at once. */
    abstract class Answering extends Endpoint {
        Answering(String number) {
            super(number);
        }

        @Override
        public void offered(PbxCall call) {
            schedule(() -> answer(call, this), 0);
        }
    }

    /** A conference room: it answers at once and keeps whoever dialled in until they hang up. */
    private final class Room extends Answering {
        Room(String number) {
            super(number);
        }

        @Override
        public void changed(PbxCall call, int state, int code) {
            fire("conference", number());
        }
    }

    /** A voicemail box: it answers at once, and a call to it that was answered leaves a message. */
    private final class VoicemailBox extends Answering {
        VoicemailBox(String box) {
            super(box);
        }

        @Override
        public void changed(PbxCall call, int state, int code) {
            if (state == PbxCall.ENDED && call.answerMillis != 0) {
                String box = number();
                JSONObject vm = new JSONObject(true);
                vm.put("id", nextId("voicemails"));
                vm.put("box", box);
                vm.put("caller", call.callerNumber);
                vm.put("caller_name", call.callerName);
                vm.put("time", call.answerMillis / 1000);
                vm.put("duration", Math.max(1, call.billSeconds()));
                vm.put("read", "no");
                vm.put("file", "vm-" + box + "-" + call.linkedId + ".wav");
                vm.put("transcription", "");
                add("voicemails", vm);
                fire("voicemail", box);
            }
        }
    }
}
