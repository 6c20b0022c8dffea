package stub.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.pbx.Pbx;

/**
 * The SDK stand-in's goApiJniOperateBlock(cmd, json): the PBX's web API commands that the app
 * sends, answered from the stand-in PBX. The result's object is the answer's JSON text with its
 * "errcode" (0 success); the result code is 0 when the PBX answered. An empty or malformed request
 * fails with errcode 40002; a command the PBX doesn't know fails with code -9001000 (as the SDK does
 * for what it doesn't support).
 */
final class GoApi {
    static final int UNSUPPORTED = -9001000;
    /** The phonebook licence is not granted: phonebook commands fail with this errcode. */
    static final int NO_PHONEBOOK_LICENCE = 70003;

    /** The client configuration an extension starts with (auto answer off). */
    static final String[][] CLIENT_CONF_DEFAULTS = {{"auto_answer", "0"}, {"auto_answer_tone", "1"},
            {"auto_answer_ring", "3"}, {"auto_answer_paging", "1"}, {"auto_answer_paging_tone", "1"}, {"paging_barge", "0"}};

    private GoApi() {
    }

    static ResultModel handle(SdkClient client, String cmd, String content) {
        if (cmd == null || cmd.trim().isEmpty()) {
            return new ResultModel(UNSUPPORTED, PbxData.error(UNSUPPORTED, "empty command").toJSONString());
        }
        String me = client.extNum();
        if (me == null) {
            return new ResultModel(-1, PbxData.error(-1, "not logged in").toJSONString());
        }
        JSONObject q;
        try {
            Object o = content == null || content.trim().isEmpty() ? new JSONObject() : JSON.parse(content);
            q = o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            q = null;
        }
        if (q == null) {
            return answer(PbxData.error(40002, "malformed request"));
        }
        Pbx pbx = client.pbx();
        String c = cmd.trim();
        if (c.startsWith("chat/")) {
            // The conversations are kept (ChatStore); the licence state the login reports stays
            // not granted, and the app's own check of it stays in force.
            JSONObject chat = ChatStore.handle(pbx, me, c, q);
            return chat != null ? answer(chat) : new ResultModel(UNSUPPORTED, PbxData.error(UNSUPPORTED, "unknown command").toJSONString());
        }
        switch (c) {
            case "linkus/permission":
                return answer(permissions(pbx, pbx.extension(me)));
            case "contacts/matchall":
                return answer(match(pbx, me, q.getString("number")));
            case "omnichannel/alloweddids":
                return answer(dids(pbx, me));
            case "cdr/getqueuecallloghidden":
                return answer(queueLogHidden(pbx, me));
            case "cdr/searchpersonal":
                return answer(searchCdr(client, pbx, me, q));
            case "cdr/deletepersonal":
                return answer(deleted(client, deleteCdr(pbx, me, ids(q.get("cdr_id"))), ids(q.get("cdr_id"))));
            case "cdr/batchdeletepersonal":
                return answer(deleted(client, deleteCdr(pbx, me, ids(q.get("cdr_id_list"))), ids(q.get("cdr_id_list"))));
            case "cdr/deleteallpersonal": {
                pbx.remove("cdr", r -> me.equals(r.getString("owner")));
                // The PBX tells the app that all its call logs are gone (event 20161).
                client.sendSdkEventCode(20161, 1, "{\"result\":\"success\"}");
                return answer(PbxData.ok());
            }
            case "cdr/markpersonalmisscallasread": {
                boolean queue = "queue".equals(q.getString("mark_type"));
                for (JSONObject r : pbx.select("cdr", r -> me.equals(r.getString("owner"))
                        && "noanswer".equals(r.getString("status")) && queue == !isEmpty(r.getString("fromqueue")))) {
                    r.put("read", "yes");
                }
                return answer(PbxData.ok());
            }
            case "cdr/processmisscall": {
                JSONObject row = pbx.find("cdr", "id", q.getString("cdr_id"));
                if (row == null || !me.equals(row.getString("owner"))) {
                    return answer(PbxData.error(40001, "no such call log"));
                }
                row.put("process_result", q.getString("process_result"));
                row.put("process_ext", me);
                row.put("process_time", String.valueOf(System.currentTimeMillis() / 1000));
                // The PBX tells the queue's agents that the missed call was processed (event 20155).
                JSONObject update = new JSONObject(true);
                update.put("cdr_id", row.getIntValue("id"));
                for (String k : new String[]{"process_result", "process_ext", "process_time"}) {
                    update.put(k, row.getString(k));
                }
                client.sendSdkEventCode(20155, 1, update.toJSONString());
                return answer(PbxData.ok());
            }
            case "queue/agentlogin":
                return answer(agent(pbx, me, a -> a.put("status", "logged_in")));
            case "queue/agentlogout":
                return answer(agent(pbx, me, a -> {
                    a.put("status", "logged_out");
                    a.put("paused", false);
                }));
            case "queue/agentpause": {
                String reason = q.getString("reason");
                return answer(agent(pbx, me, a -> {
                    a.put("paused", true);
                    a.put("pause_reason", reason == null ? "" : reason);
                    a.put("pause_time", System.currentTimeMillis() / 1000);
                }));
            }
            case "queue/agentunpause":
                return answer(agent(pbx, me, a -> {
                    a.put("paused", false);
                    a.put("pause_reason", "");
                }));
            case "queue/agentstatuslist":
                return answer(agentStatus(pbx, me));
            case "favorite/list":
                return answer(favorites(pbx, pbx.extension(me)));
            case "organization/list":
                return answer(organization(pbx));
            case "phonebook/list":
                // Phonebooks need the phonebook licence, which the stand-in never grants.
                return answer(PbxData.error(NO_PHONEBOOK_LICENCE, "phonebook licence not granted"));
            case "dod/global":
                return answer(globalDod(pbx, pbx.extension(me)));
            case "dod/setglobal":
                return answer(setGlobalDod(pbx, pbx.extension(me), q));
            case "dod/list":
                return answer(dodList(pbx, pbx.extension(me), q));
            case "linkus/clientconf":
                return answer(clientConf(pbx.extension(me)));
            case "linkus/emergency": {
                JSONObject json = PbxData.ok();
                JSONArray numbers = pbx.settings().getJSONArray("emergency_numbers");
                json.put("emergency_numbers", numbers == null ? new JSONArray() : numbers);
                return answer(json);
            }
            default:
                return new ResultModel(UNSUPPORTED, PbxData.error(UNSUPPORTED, "unknown command " + c).toJSONString());
        }
    }

    static ResultModel answer(JSONObject json) {
        return new ResultModel(0, json.toJSONString());
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** What the extension may see and do in the app; messages follow the (never granted) licence. */
    static JSONObject permissions(Pbx pbx, JSONObject ext) {
        JSONObject json = PbxData.ok();
        JSONObject own = ext == null ? null : ext.getJSONObject("permissions");
        JSONObject menu = new JSONObject(true);
        for (String k : new String[]{"call_logs", "voicemail", "recordings", "extensions", "contacts", "conference", "presence"}) {
            menu.put(k, own != null && own.containsKey(k) ? own.getIntValue(k) : 1);
        }
        menu.put("messages", 0);
        JSONObject operation = new JSONObject(true);
        for (String k : new String[]{"presence", "call_forwarding", "ring_strategy", "presence_options", "ring_timeout",
                "presence_auto_switch", "password"}) {
            operation.put(k, own != null && own.containsKey(k) ? own.getIntValue(k) : 1);
        }
        json.put("menu", menu);
        json.put("operation", operation);
        return json;
    }

    /** Who a number belongs to: an extension, a contact of the PBX, else errcode 40001. */
    static JSONObject match(Pbx pbx, String me, String number) {
        if (isEmpty(number)) {
            return PbxData.error(40002, "empty number");
        }
        JSONObject ext = pbx.extension(number.trim());
        String name = ext != null ? pbx.displayName(ext) : null;
        String company = "";
        if (name == null) {
            for (String key : new String[]{"company_contacts", "personal_contacts"}) {
                for (JSONObject c : pbx.select(key, c -> "company_contacts".equals(key) || me.equals(c.getString("owner")))) {
                    for (String f : Pbx.CONTACT_NUMBERS) {
                        if (number.trim().equals(c.getString(f)) && name == null) {
                            name = (PbxData.nz(c.getString("firstname")) + " " + PbxData.nz(c.getString("lastname"))).trim();
                            company = PbxData.nz(c.getString("company"));
                        }
                    }
                }
            }
        }
        if (name == null) {
            return PbxData.error(40001, "no match");
        }
        JSONObject json = PbxData.ok();
        json.put("name", name);
        json.put("company", company);
        json.put("type", ext != null ? "extension" : "contact");
        return json;
    }

    static JSONObject dids(Pbx pbx, String me) {
        JSONObject json = PbxData.ok();
        JSONArray array = new JSONArray();
        for (JSONObject d : pbx.select("dids", null)) {
            JSONObject j = new JSONObject(true);
            j.put("id", d.getIntValue("id"));
            j.put("did_number", d.getString("number"));
            j.put("omnichannel", d.getString("name"));
            j.put("omnichannel_type", d.getString("type") == null ? "sms" : d.getString("type"));
            array.add(j);
        }
        json.put("dids", array);
        JSONObject ext = pbx.extension(me);
        json.put("last_selected_did", ext == null ? 0 : ext.getIntValue("last_selected_did"));
        json.put("last_country_code", ext == null ? "" : PbxData.nz(ext.getString("last_country_code")));
        return json;
    }

    /** Queues whose call logs are hidden from the extension: {"data":[{"key":queue,"value":0|1|2}]}. */
    static JSONObject queueLogHidden(Pbx pbx, String me) {
        JSONObject json = PbxData.ok();
        JSONArray data = new JSONArray();
        for (JSONObject queue : pbx.select("queues", null)) {
            if (queue.containsKey("call_log_hidden")) {
                JSONObject j = new JSONObject(true);
                j.put("key", queue.getString("number"));
                j.put("value", queue.getIntValue("call_log_hidden"));
                data.add(j);
            }
        }
        json.put("data", data);
        return json;
    }

    /**
     * The PBX's call logs of the extension (online call logs): search_type personal/queue, status 0
     * all, 1 answered, 2 missed, optional number, 15 a page.
     */
    static JSONObject searchCdr(SdkClient client, Pbx pbx, String me, JSONObject q) {
        boolean queue = "queue".equals(q.getString("search_type"));
        int status = q.getIntValue("status");
        String number = q.getString("number");
        int pageSize = q.getIntValue("page_size") > 0 ? q.getIntValue("page_size") : 15;
        int page = Math.max(1, q.getIntValue("page"));
        List<JSONObject> rows = pbx.select("cdr", r -> me.equals(r.getString("owner"))
                && queue == !isEmpty(r.getString("fromqueue"))
                && (status == 0 || (status == 1 ? !"noanswer".equals(r.getString("status")) : "noanswer".equals(r.getString("status"))))
                && (isEmpty(number) || number.equals(r.getString("caller")) || number.equals(r.getString("callee"))));
        boolean asc = "asc".equals(q.getString("order_by"));
        rows.sort((a, b) -> asc ? Long.compare(a.getLongValue("start_time"), b.getLongValue("start_time"))
                : Long.compare(b.getLongValue("start_time"), a.getLongValue("start_time")));
        List<JSONObject> list = new ArrayList<>();
        int from = (page - 1) * pageSize;
        for (int i = from; i < Math.min(rows.size(), from + pageSize); i++) {
            list.add(onlineRow(pbx, me, rows.get(i)));
        }
        JSONObject json = PbxData.page(list, "personal_cdr_list");
        json.put("total_number", rows.size());
        return json;
    }

    /** A call log as CdrOnlineVo's JSON: status 1 incoming, 3 outgoing, else missed. */
    static JSONObject onlineRow(Pbx pbx, String me, JSONObject r) {
        JSONObject j = new JSONObject(true);
        boolean out = "callout".equals(r.getString("status"));
        String other = out ? r.getString("callee") : r.getString("caller");
        j.put("id", r.getIntValue("id"));
        j.put("timestamp", r.getLongValue("start_time"));
        j.put("number", other);
        j.put("number_type", pbx.extension(other) != null ? "extension" : "external");
        j.put("status", out ? 3 : "answer".equals(r.getString("status")) ? 1 : 2);
        j.put("talk_duration", r.getIntValue("billsec"));
        j.put("call_type", r.getString("user_field"));
        j.put("uniqueid", r.getString("linkedid"));
        j.put("caller_id", r.getString("caller"));
        j.put("reason_partya", PbxData.nz(r.getString("reason")));
        j.put("path_type", isEmpty(r.getString("fromqueue")) ? "" : "queue");
        JSONObject queue = isEmpty(r.getString("fromqueue")) ? null : pbx.find("queues", "number", r.getString("fromqueue"));
        j.put("path_name", queue == null ? PbxData.nz(r.getString("fromqueue")) : queue.getString("name"));
        j.put("path_number", PbxData.nz(r.getString("fromqueue")));
        // A queue's missed call waits as unprocessed until an agent processes it.
        boolean waiting = queue != null && "noanswer".equals(r.getString("status")) && isEmpty(r.getString("process_result"));
        j.put("process_result", waiting ? "unprocessed" : PbxData.nz(r.getString("process_result")));
        j.put("process_ext", PbxData.nz(r.getString("process_ext")));
        j.put("process_time", PbxData.nz(r.getString("process_time")));
        j.put("contact_name", pbx.nameOf(other));
        j.put("can_del", 1);
        return j;
    }

    static Set<String> ids(Object value) {
        Set<String> set = new HashSet<>();
        if (value instanceof JSONArray) {
            for (Object o : (JSONArray) value) {
                set.add(String.valueOf(o));
            }
        } else if (value != null) {
            for (String s : String.valueOf(value).split("[,\\s]+")) {
                if (!s.isEmpty()) {
                    set.add(s);
                }
            }
        }
        return set;
    }

    /** After a delete the PBX tells the app which call logs went (event 20050). */
    static JSONObject deleted(SdkClient client, JSONObject answer, Set<String> ids) {
        if (answer.getIntValue("errcode") == 0) {
            JSONArray list = new JSONArray();
            for (String id : ids) {
                if (id.matches("\\d+")) {
                    list.add(Integer.valueOf(id));
                }
            }
            JSONObject json = new JSONObject(true);
            json.put("cdr_id_list", list);
            client.sendSdkEventCode(20050, 1, json.toJSONString());
        }
        return answer;
    }

    static JSONObject deleteCdr(Pbx pbx, String me, Set<String> ids) {
        if (ids.isEmpty()) {
            return PbxData.error(40002, "no call log named");
        }
        int n = pbx.remove("cdr", r -> me.equals(r.getString("owner")) && ids.contains(r.getString("id")));
        return n > 0 ? PbxData.ok() : PbxData.error(40001, "no such call log");
    }

    interface AgentChange {
        void apply(JSONObject agent);
    }

    /** Changes the extension's agent entry in every queue it is a dynamic agent of. */
    static JSONObject agent(Pbx pbx, String me, AgentChange change) {
        int n = 0;
        for (JSONObject queue : pbx.select("queues", null)) {
            JSONArray agents = queue.getJSONArray("agents");
            if (agents == null) {
                continue;
            }
            for (Object o : agents) {
                JSONObject a = (JSONObject) o;
                if (me.equals(a.getString("ext_num")) && !"static".equals(a.getString("type"))) {
                    change.apply(a);
                    n++;
                }
            }
        }
        if (n == 0) {
            return PbxData.error(40001, "not a dynamic agent of any queue");
        }
        pbx.fire("queue", me);
        return PbxData.ok();
    }

    /** The extension's state in each queue it is an agent of: {"total_number":n,"status_list":[AgentVo]}. */
    static JSONObject agentStatus(Pbx pbx, String me) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject queue : pbx.select("queues", null)) {
            JSONArray agents = queue.getJSONArray("agents");
            if (agents == null) {
                continue;
            }
            for (Object o : agents) {
                JSONObject a = (JSONObject) o;
                if (me.equals(a.getString("ext_num"))) {
                    JSONObject j = new JSONObject(true);
                    j.put("queue_number", queue.getString("number"));
                    j.put("queue_name", queue.getString("name"));
                    j.put("queue_id", queue.getIntValue("id"));
                    j.put("agent_id", pbx.extension(me) == null ? 0 : pbx.extension(me).getIntValue("ext_id"));
                    j.put("agent_type", a.getString("type"));
                    j.put("is_login", "logged_in".equals(a.getString("status")) ? 1 : 0);
                    j.put("is_pause", a.getBooleanValue("paused") ? 1 : 0);
                    j.put("pause_reason_code", PbxData.nz(a.getString("pause_reason")));
                    j.put("pause_reason_name", PbxData.nz(a.getString("pause_reason")));
                    j.put("pause_reason_time", a.getLongValue("pause_time"));
                    j.put("queue_status", "logged_in".equals(a.getString("status"))
                            ? (a.getBooleanValue("paused") ? "paused" : "idle") : "logged_out");
                    list.add(j);
                }
            }
        }
        return PbxData.page(list, "status_list");
    }

    /** The user's favorite extensions: {"errcode":0,"ext_id_list":[..]} from the extension's "favorites" (numbers). */
    static JSONObject favorites(Pbx pbx, JSONObject ext) {
        JSONObject json = PbxData.ok();
        json.put("ext_id_list", PbxData.extIds(pbx, ext.getJSONArray("favorites")));
        return json;
    }

    /** The organization tree: {"errcode":0,"version":..,"enb_organization_root":1,"org_list":[{id,name,parent_id,ext_id_list}]}. */
    static JSONObject organization(Pbx pbx) {
        JSONObject json = PbxData.ok();
        json.put("version", pbx.intSetting("ext_sync_version", 1) + "-0-0-0-0");
        json.put("enb_organization_root", "yes".equals(pbx.setting("organization", "no")) ? 1 : 0);
        JSONArray list = new JSONArray();
        for (JSONObject org : pbx.select("organization", null)) {
            JSONObject j = new JSONObject(true);
            j.put("id", org.getIntValue("id"));
            j.put("name", org.getString("name"));
            j.put("parent_id", org.getIntValue("parent_id"));
            j.put("ext_id_list", PbxData.extIds(pbx, org.getJSONArray("members")));
            list.add(j);
        }
        json.put("org_list", list);
        return json;
    }

    /** The DIDs as the outbound caller numbers (DOD) an extension may use. */
    static List<JSONObject> dods(Pbx pbx) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : pbx.select("dids", null)) {
            JSONObject j = new JSONObject(true);
            j.put("dod_number", d.getString("number"));
            j.put("dod_name", d.getString("name"));
            j.put("label", d.getString("name"));
            j.put("trunk_id", d.getIntValue("trunk_id") > 0 ? d.getIntValue("trunk_id") : 1);
            j.put("trunk_inline_id", d.getIntValue("id"));
            list.add(j);
        }
        return list;
    }

    static JSONObject globalDod(Pbx pbx, JSONObject ext) {
        JSONObject json = PbxData.ok();
        JSONObject dod = ext.getJSONObject("dod");
        boolean set = dod != null && !isEmpty(dod.getString("dod_number"));
        // The extension may pick a DOD for all calls when the PBX has any; set or not.
        json.put("enb_set_dod", dods(pbx).isEmpty() ? 0 : 1);
        json.put("dod_number", set ? dod.getString("dod_number") : "");
        json.put("dod_name", set ? PbxData.nz(dod.getString("dod_name")) : "");
        json.put("trunk_id", set ? dod.getIntValue("trunk_id") : 0);
        json.put("trunk_inline_id", set ? dod.getIntValue("trunk_inline_id") : 0);
        return json;
    }

    /** Sets the extension's DOD for all calls (an empty number: follow the system); it must be one of the DIDs. */
    static JSONObject setGlobalDod(Pbx pbx, JSONObject ext, JSONObject q) {
        String number = q.getString("dod_number");
        if (isEmpty(number)) {
            ext.remove("dod");
            return PbxData.ok();
        }
        for (JSONObject d : dods(pbx)) {
            if (number.equals(d.getString("dod_number"))) {
                ext.put("dod", d);
                return PbxData.ok();
            }
        }
        return PbxData.error(40001, "no such DOD");
    }

    static JSONObject dodList(Pbx pbx, JSONObject ext, JSONObject q) {
        List<JSONObject> all = dods(pbx);
        int pageSize = q.getIntValue("page_size") > 0 ? q.getIntValue("page_size") : 20;
        int page = Math.max(1, q.getIntValue("page"));
        int from = (page - 1) * pageSize;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            list.add(all.get(i));
        }
        JSONObject json = PbxData.ok();
        json.put("dod_list", list);
        JSONObject recent = new JSONObject(true);
        JSONObject dod = ext.getJSONObject("dod");
        recent.put("dod_number", dod == null ? "" : PbxData.nz(dod.getString("dod_number")));
        json.put("recent_data", recent);
        json.put("offset", from + pageSize >= all.size() ? -1 : from + pageSize);
        return json;
    }

    /** The extension's client configuration: the defaults, its data's "client_conf", then what the app set (operation 24). */
    static JSONObject clientConf(JSONObject ext) {
        JSONObject json = PbxData.ok();
        JSONObject own = ext.getJSONObject("client_conf");
        JSONObject settings = CommonApi.settingsOf(ext);
        for (String[] kv : CLIENT_CONF_DEFAULTS) {
            Object value = settings.containsKey(kv[0]) ? settings.get(kv[0]) : own != null && own.containsKey(kv[0])
                    ? own.get(kv[0]) : Integer.valueOf(kv[1]);
            json.put(kv[0], value);
        }
        return json;
    }
}
