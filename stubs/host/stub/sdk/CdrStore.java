package stub.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import stub.pbx.Pbx;

/**
 * The SDK's call logs: a local copy of the logged-in extension's call logs on the stand-in PBX,
 * filled by a sync (syncCdrBlock / syncPSeriesCdrBlock) and changed by the app's inserts, updates and
 * deletes, which also go to the PBX. clearCdr empties only the local copy. Rows come out in the JSON
 * of CdrModel: {"data":[{"id":..,"caller":..,"callee":..,"callerName":..,"startTime":ms,
 * "billableseconds":"..","status":..,"linkedid":..,"userField":..,"fromqueue":..,"conference":..}]}.
 */
final class CdrStore {
    private final SdkClient client;
    private final List<JSONObject> local = new ArrayList<>();

    CdrStore(SdkClient client) {
        this.client = client;
    }

    private Pbx pbx() {
        return client.pbx();
    }

    private String owner() {
        return client.extNum();
    }

    /** Copies the PBX's call logs of the logged-in extension; 0, or -1 without a login. */
    synchronized int sync() {
        String owner = owner();
        if (owner == null) {
            return -1;
        }
        local.clear();
        for (JSONObject row : pbx().select("cdr", c -> owner.equals(c.getString("owner")))) {
            local.add(copy(row));
        }
        return 0;
    }

    synchronized void clear() {
        local.clear();
    }

    /**
     * Adds a call log, as the app's callers pass it: (linkedId, own extension, other number,
     * billable seconds, status, start time in seconds, origin "local"/"server", read "yes"/"no",
     * caller name). An entry of the same linked id is updated instead. Returns {"data":[row]}, or ""
     * when the request lacks the numbers or there's no login.
     */
    synchronized String insert(String linkedId, String ownNumber, String otherNumber, String billSeconds, String status,
                               String startTime, String origin, String read, String callerName) {
        String owner = owner();
        if (owner == null || isEmpty(ownNumber) || isEmpty(otherNumber) || isEmpty(status)) {
            return "";
        }
        boolean out = "callout".equals(status);
        JSONObject row = null;
        if (!isEmpty(linkedId)) {
            for (JSONObject c : pbx().select("cdr", c -> owner.equals(c.getString("owner")) && linkedId.equals(c.getString("linkedid")))) {
                row = c;
            }
        }
        if (row == null) {
            row = new JSONObject(true);
            row.put("id", pbx().nextId("cdr"));
            row.put("owner", owner);
            row.put("linkedid", isEmpty(linkedId) ? (System.currentTimeMillis() / 1000) + "." + row.getLongValue("id") : linkedId);
            pbx().add("cdr", row);
        }
        row.put("caller", out ? ownNumber : otherNumber);
        row.put("callee", out ? otherNumber : ownNumber);
        row.put("caller_name", callerName == null ? "" : callerName);
        row.put("start_time", toSeconds(startTime));
        row.put("billsec", toInt(billSeconds));
        row.put("status", status);
        row.put("read", "yes".equals(read) ? "yes" : "no");
        row.put("origin", origin == null ? "" : origin);
        if (!row.containsKey("user_field")) {
            row.put("user_field", pbx().extension(otherNumber) != null ? "Internal" : out ? "Outbound" : "Inbound");
        }
        putLocal(row);
        JSONArray data = new JSONArray();
        data.add(toModel(row));
        return wrap(data);
    }

    /** The newest call logs of the local copy, at most count (0 or less: all). */
    synchronized String query(int count) {
        List<JSONObject> rows = new ArrayList<>(local);
        rows.sort((a, b) -> Long.compare(b.getLongValue("start_time"), a.getLongValue("start_time")));
        JSONArray data = new JSONArray();
        for (JSONObject row : rows) {
            if (count > 0 && data.size() >= count) {
                break;
            }
            data.add(toModel(row));
        }
        return wrap(data);
    }

    /** Deletes call logs by their ids ("3" or "3,5,8"); 0 when any went, -1 otherwise. */
    synchronized int delete(String ids) {
        String owner = owner();
        if (owner == null || isEmpty(ids)) {
            return -1;
        }
        Set<String> set = new HashSet<>();
        for (String id : ids.split("[,;\\s]+")) {
            if (!id.trim().isEmpty()) {
                set.add(id.trim());
            }
        }
        int removed = pbx().remove("cdr", c -> owner.equals(c.getString("owner")) && set.contains(c.getString("id")));
        int removedLocal = 0;
        for (int i = local.size() - 1; i >= 0; i--) {
            if (set.contains(local.get(i).getString("id"))) {
                local.remove(i);
                removedLocal++;
            }
        }
        return removed + removedLocal > 0 ? 0 : -1;
    }

    synchronized int deleteAll() {
        String owner = owner();
        if (owner == null) {
            return -1;
        }
        pbx().remove("cdr", c -> owner.equals(c.getString("owner")));
        local.clear();
        return 0;
    }

    /**
     * Updates a call log: (id, read "yes"/"no", status (kept when empty), billable seconds, linked id);
     * 0, or -1 when there is no such entry.
     */
    synchronized int update(String id, String read, String status, String billSeconds, String linkedId) {
        JSONObject row = row(id);
        if (row == null) {
            return -1;
        }
        if (!isEmpty(read)) {
            row.put("read", read);
        }
        if (!isEmpty(status)) {
            row.put("status", status);
        }
        if (!isEmpty(billSeconds)) {
            row.put("billsec", toInt(billSeconds));
        }
        if (!isEmpty(linkedId)) {
            row.put("linkedid", linkedId);
        }
        putLocal(row);
        return 0;
    }

    /** Updates the entries of a linked id: (linkedId, status, read). */
    synchronized int updateByLinkedId(String linkedId, String status, String read) {
        String owner = owner();
        if (owner == null || isEmpty(linkedId)) {
            return -1;
        }
        int n = 0;
        for (JSONObject row : pbx().select("cdr", c -> owner.equals(c.getString("owner")) && linkedId.equals(c.getString("linkedid")))) {
            if (!isEmpty(status)) {
                row.put("status", status);
            }
            if (!isEmpty(read)) {
                row.put("read", read);
            }
            putLocal(row);
            n++;
        }
        return n > 0 ? 0 : -1;
    }

    synchronized int updateCallee(String id, String callee) {
        JSONObject row = row(id);
        if (row == null || isEmpty(callee)) {
            return -1;
        }
        row.put("callee", callee);
        putLocal(row);
        return 0;
    }

    /** Unread missed calls of the local copy, leaving out the queues listed ("q1,q2"). */
    synchronized int missedCount(String hiddenQueues) {
        Set<String> hidden = new HashSet<>();
        if (!isEmpty(hiddenQueues)) {
            hidden.addAll(Arrays.asList(hiddenQueues.split(",")));
        }
        int count = 0;
        for (JSONObject row : local) {
            if ("noanswer".equals(row.getString("status")) && !"yes".equals(row.getString("read"))
                    && !hidden.contains(row.getString("fromqueue"))) {
                count++;
            }
        }
        return count;
    }

    synchronized int readAll() {
        String owner = owner();
        if (owner == null) {
            return -1;
        }
        for (JSONObject row : pbx().select("cdr", c -> owner.equals(c.getString("owner")))) {
            row.put("read", "yes");
        }
        for (JSONObject row : local) {
            row.put("read", "yes");
        }
        return 0;
    }

    private JSONObject row(String id) {
        String owner = owner();
        if (owner == null || isEmpty(id)) {
            return null;
        }
        for (JSONObject c : pbx().select("cdr", c -> owner.equals(c.getString("owner")) && id.trim().equals(c.getString("id")))) {
            return c;
        }
        return null;
    }

    private void putLocal(JSONObject row) {
        for (int i = 0; i < local.size(); i++) {
            if (Objects.equals(local.get(i).getString("id"), row.getString("id"))) {
                local.set(i, copy(row));
                return;
            }
        }
        local.add(copy(row));
    }

    private static JSONObject copy(JSONObject row) {
        JSONObject c = new JSONObject(true);
        c.putAll(row);
        return c;
    }

    /** A PBX call log as the JSON of CdrModel. */
    static JSONObject toModel(JSONObject row) {
        JSONObject m = new JSONObject(true);
        m.put("id", row.getLongValue("id"));
        m.put("caller", row.getString("caller"));
        m.put("callee", row.getString("callee"));
        m.put("callerName", row.getString("caller_name"));
        m.put("startTime", row.getLongValue("start_time") * 1000L);
        m.put("billableseconds", String.valueOf(row.getIntValue("billsec")));
        m.put("status", row.getString("status"));
        m.put("linkedid", row.getString("linkedid"));
        m.put("reasonpartya", row.getString("reason") == null ? "" : row.getString("reason"));
        m.put("conference", row.getString("conference") == null ? "" : row.getString("conference"));
        m.put("fromqueue", row.getString("fromqueue") == null ? "" : row.getString("fromqueue"));
        m.put("userField", row.getString("user_field"));
        m.put("read", row.getString("read"));
        return m;
    }

    private static String wrap(JSONArray data) {
        JSONObject json = new JSONObject(true);
        json.put("data", data);
        return json.toJSONString();
    }

    static long toSeconds(String time) {
        long t = toLong(time);
        if (t <= 0) {
            return System.currentTimeMillis() / 1000;
        }
        return t > 100_000_000_000L ? t / 1000 : t;
    }

    static int toInt(String text) {
        return (int) toLong(text);
    }

    static long toLong(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
