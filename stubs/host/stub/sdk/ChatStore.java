package stub.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stub.pbx.Pbx;

/**
 * Stands in for the PBX's messaging (the "chat/..." web API commands): the conversations with
 * outside contacts ("chat_conversations" of stubs/pbx/pbx.json, each held by its "member"
 * extension) and their messages ("chat_messages", each "from" the visitor or an extension number),
 * kept in memory. A stored message reaches its conversation's member as the SDK's new-message
 * event (20140) through the topic "chat" of {@link Pbx#fire}; an operation as event 20141.
 */
final class ChatStore {
    static final int CNV_INVALID = 80014;
    static final int NOT_EXIST = 80019;

    private ChatStore() {
    }

    static JSONObject handle(Pbx pbx, String me, String cmd, JSONObject q) {
        switch (cmd) {
            case "chat/cnvs":
                return cnvs(pbx, me, q);
            case "chat/unreads":
                return unreads(pbx, me);
            case "chat/transferoptions":
                return transferOptions(pbx, q);
            case "chat/query":
                return query(pbx, me, q);
            case "chat/send":
                return send(pbx, me, q);
            case "chat/setselected": {
                JSONObject ext = pbx.extension(me);
                ext.put("last_selected_did", q.getIntValue("selected_did"));
                ext.put("last_country_code", q.getString("country_code"));
                return PbxData.ok();
            }
            case "chat/resend": {
                JSONObject msg = pbx.find("chat_messages", "id", q.getIntValue("msg_id"));
                if (msg == null || cnv(pbx, me, msg.getIntValue("cnv_id")) == null) {
                    return PbxData.error(NOT_EXIST, "no such message");
                }
                pbx.fire("chat", msg.getString("id"));
                JSONObject json = PbxData.ok();
                json.put("msg_id", msg.getIntValue("id"));
                return json;
            }
            default:
                break;
        }
        JSONObject cnv = cnv(pbx, me, q.getIntValue("cnv_id"));
        if (cnv == null) {
            return PbxData.error(CNV_INVALID, "no such conversation");
        }
        switch (cmd) {
            case "chat/get": {
                JSONObject json = PbxData.ok();
                json.put("cnv", conversation(pbx, cnv));
                return json;
            }
            case "chat/history":
                return history(pbx, cnv, q);
            case "chat/mark":
                for (JSONObject m : messages(pbx, cnv)) {
                    m.put("read", "yes");
                }
                operate(pbx, cnv, "read", 0, "");
                return PbxData.ok();
            case "chat/muted":
            case "chat/archived":
            case "chat/dealtwith": {
                int value = q.getIntValue("value");
                String key = "is_" + cmd.substring(5);
                cnv.put(key, value);
                if (cmd.equals("chat/dealtwith") && value == 1) {
                    cnv.put("is_archived", 1);
                    notice(pbx, cnv, me, 2, new JSONObject());
                } else {
                    operate(pbx, cnv, cmd.substring(5), value, "");
                }
                return PbxData.ok();
            }
            case "chat/delete":
                pbx.remove("chat_conversations", c -> c == cnv);
                pbx.remove("chat_messages", m -> m.getIntValue("cnv_id") == cnv.getIntValue("id"));
                operate(pbx, cnv, "delete", 0, "");
                return PbxData.ok();
            case "chat/pickup":
                cnv.put("pickup_member_id", pbx.extension(me).getIntValue("ext_id"));
                return PbxData.ok();
            case "chat/cnv_info": {
                JSONObject info = new JSONObject(true);
                info.put("user_info", cnv.getJSONObject("to_user"));
                info.put("channel_name", did(pbx, cnv.getString("did_number")));
                JSONObject json = PbxData.ok();
                json.put("cnv_info", info);
                return json;
            }
            case "chat/transfer":
                return transfer(pbx, me, cnv, q);
            default:
                return null;
        }
    }

    /** The extension's conversation with this id, or null. */
    private static JSONObject cnv(Pbx pbx, String me, int id) {
        JSONObject cnv = pbx.find("chat_conversations", "id", id);
        return cnv != null && me.equals(cnv.getString("member")) ? cnv : null;
    }

    private static List<JSONObject> messages(Pbx pbx, JSONObject cnv) {
        int id = cnv.getIntValue("id");
        List<JSONObject> list = pbx.select("chat_messages", m -> m.getIntValue("cnv_id") == id);
        list.sort(Comparator.comparingInt(m -> m.getIntValue("id")));
        return list;
    }

    private static String did(Pbx pbx, String number) {
        JSONObject did = pbx.find("dids", "number", number);
        return did == null ? "" : did.getString("name");
    }

    /** A conversation as the PBX lists it: its own fields and its last message's. */
    static JSONObject conversation(Pbx pbx, JSONObject cnv) {
        JSONObject json = new JSONObject(true);
        for (String key : new String[]{"id", "type", "to_user", "did_number", "can_call", "is_dealtwith", "is_muted",
                "is_archived", "is_transfered", "queue_id", "pickup_member_id"}) {
            if (cnv.containsKey(key)) {
                json.put(key, cnv.get(key));
            }
        }
        JSONObject user = new JSONObject(true);
        user.putAll(cnv.getJSONObject("to_user"));
        user.put("user_source", cnv.getString("did_number") + "." + cnv.getString("type"));
        json.put("to_user", user);
        JSONObject source = new JSONObject();
        source.put("name", did(pbx, cnv.getString("did_number")));
        json.put("source", source);
        if ("facebook".equals(cnv.getString("type"))) {
            json.put("expire", expire(pbx, cnv));
        }
        List<JSONObject> msgs = messages(pbx, cnv);
        if (!msgs.isEmpty()) {
            JSONObject last = message(pbx, msgs.get(msgs.size() - 1));
            json.put("msg_body", last.getString("msg_body"));
            json.put("msg_type", last.getIntValue("msg_type"));
            json.put("files", last.getString("files"));
            json.put("last_msg_time", last.getLongValue("send_time"));
            json.put("last_msg_id", last.getIntValue("msg_id"));
            json.put("delivery_status", last.getIntValue("delivery_status"));
        }
        return json;
    }

    /** A stored message as the PBX sends it (files as the JSON text of their array). */
    static JSONObject message(Pbx pbx, JSONObject m) {
        JSONObject cnv = pbx.find("chat_conversations", "id", m.getIntValue("cnv_id"));
        JSONObject json = new JSONObject(true);
        json.put("msg_id", m.getIntValue("id"));
        json.put("cnv_id", m.getIntValue("cnv_id"));
        json.put("msg_type", m.getIntValue("msg_type"));
        json.put("msg_body", m.getString("msg_body"));
        Object files = m.get("files");
        if (files != null) {
            json.put("files", files instanceof String ? files : JSON.toJSONString(files));
        }
        json.put("send_time", m.getLongValue("send_time"));
        json.put("delivery_status", m.containsKey("delivery_status") ? m.getIntValue("delivery_status") : 1);
        String from = m.getString("from");
        JSONObject ext = pbx.extension(from);
        if (ext != null) {
            JSONObject sender = new JSONObject(true);
            sender.put("user_id", ext.getIntValue("ext_id"));
            sender.put("user_type", 1);
            sender.put("user_no", from);
            sender.put("username", pbx.displayName(ext));
            sender.put("name", pbx.displayName(ext));
            sender.put("ext_num", from);
            json.put("sender", sender);
        } else if (cnv != null) {
            json.put("sender", cnv.getJSONObject("to_user"));
        }
        for (String key : new String[]{"request_id", "param", "tag"}) {
            if (m.containsKey(key)) {
                json.put(key, m.get(key));
            }
        }
        if (cnv != null) {
            json.put("is_muted", cnv.getIntValue("is_muted"));
            if ("facebook".equals(cnv.getString("type"))) {
                json.put("expire", expire(pbx, cnv));
            }
        }
        return json;
    }

    /**
     * Facebook: the seconds left of the 24 hours after the contact's last message, in which a reply
     * needs no message tag (0: the window has closed).
     */
    private static int expire(Pbx pbx, JSONObject cnv) {
        long last = 0;
        for (JSONObject m : messages(pbx, cnv)) {
            if (pbx.extension(m.getString("from")) == null) {
                last = Math.max(last, m.getLongValue("send_time"));
            }
        }
        return (int) Math.max(0, last + 86400 - System.currentTimeMillis() / 1000);
    }

    private static JSONObject cnvs(Pbx pbx, String me, JSONObject q) {
        int archived = q.getIntValue("is_archived");
        int dealt = q.getIntValue("is_dealtwith");
        long first = q.getLongValue("first_msg_id");
        String search = q.getString("search_value");
        int size = q.getIntValue("page_size") > 0 ? q.getIntValue("page_size") : 20;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cnv : pbx.select("chat_conversations", c -> me.equals(c.getString("member")))) {
            JSONObject row = conversation(pbx, cnv);
            String name = cnv.getJSONObject("to_user").getString("name") + " " + cnv.getJSONObject("to_user").getString("user_no");
            if ((archived == 2 || row.getIntValue("is_archived") == archived)
                    && (dealt == 2 || row.getIntValue("is_dealtwith") == dealt)
                    && (first <= 0 || row.getLongValue("last_msg_id") < first)
                    && (search == null || search.isEmpty() || name.toLowerCase().contains(search.toLowerCase()))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("last_msg_id")).reversed());
        JSONObject json = PbxData.ok();
        json.put("cnvs", new JSONArray(new ArrayList<>(rows.subList(0, Math.min(size, rows.size())))));
        return json;
    }

    /** Messages before last_msg_id (the newest when 0), at most page_size, oldest first. */
    private static JSONObject history(Pbx pbx, JSONObject cnv, JSONObject q) {
        long before = q.getLongValue("last_msg_id");
        int size = q.getIntValue("page_size") > 0 ? q.getIntValue("page_size") : 20;
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject m : messages(pbx, cnv)) {
            if (before <= 0 || m.getIntValue("id") < before) {
                older.add(m);
            }
        }
        JSONArray msgs = new JSONArray();
        for (JSONObject m : older.subList(Math.max(0, older.size() - size), older.size())) {
            msgs.add(message(pbx, m));
        }
        JSONObject json = PbxData.ok();
        json.put("msgs", msgs);
        return json;
    }

    private static JSONObject unreads(Pbx pbx, String me) {
        JSONArray list = new JSONArray();
        for (JSONObject cnv : pbx.select("chat_conversations", c -> me.equals(c.getString("member")))) {
            int unread = 0;
            for (JSONObject m : messages(pbx, cnv)) {
                if (pbx.extension(m.getString("from")) == null && !"yes".equals(m.getString("read"))) {
                    unread++;
                }
            }
            if (unread > 0) {
                JSONObject u = new JSONObject(true);
                u.put("cnv_id", cnv.getIntValue("id"));
                u.put("unread_msgs", unread);
                u.put("is_muted", cnv.getIntValue("is_muted"));
                u.put("is_archived", cnv.getIntValue("is_archived"));
                list.add(u);
            }
        }
        JSONObject json = PbxData.ok();
        json.put("unread_cnvs", list);
        return json;
    }

    private static JSONObject transferOptions(Pbx pbx, JSONObject q) {
        JSONObject json = PbxData.ok();
        if ("queue".equals(q.getString("type"))) {
            JSONArray queues = new JSONArray();
            for (JSONObject queue : pbx.select("queues", null)) {
                JSONObject vo = new JSONObject();
                vo.put("name", queue.getString("name"));
                queues.add(vo);
            }
            json.put("queue_opts", queues);
        }
        return json;
    }

    private static JSONObject query(Pbx pbx, String me, JSONObject q) {
        String did = q.getString("did_number");
        String to = q.getString("to");
        if (PbxData.nz(did).isEmpty() || PbxData.nz(to).isEmpty()) {
            return PbxData.error(40002, "did_number and to are needed");
        }
        JSONObject json = PbxData.ok();
        for (JSONObject cnv : pbx.select("chat_conversations", c -> did.equals(c.getString("did_number"))
                && to.equals(c.getJSONObject("to_user").getString("user_no")))) {
            if (!me.equals(cnv.getString("member"))) {
                return PbxData.error(80011, "the conversation is another member's");
            }
            json.put("cnv", conversation(pbx, cnv));
        }
        return json;
    }

    private static JSONObject send(Pbx pbx, String me, JSONObject q) {
        JSONObject cnv;
        if (q.containsKey("cnv_id")) {
            cnv = cnv(pbx, me, q.getIntValue("cnv_id"));
            if (cnv == null) {
                return PbxData.error(CNV_INVALID, "no such conversation");
            }
        } else {
            String did = q.getString("did_number");
            String to = q.getString("to");
            if (pbx.find("dids", "number", did) == null) {
                return PbxData.error(80013, "no such DID");
            }
            if (PbxData.nz(to).isEmpty()) {
                return PbxData.error(40002, "no recipient");
            }
            JSONObject found = null;
            for (JSONObject c : pbx.select("chat_conversations", c -> did.equals(c.getString("did_number"))
                    && to.equals(c.getJSONObject("to_user").getString("user_no")))) {
                found = c;
            }
            if (found != null && !me.equals(found.getString("member"))) {
                return PbxData.error(80011, "the conversation is another member's");
            }
            if (found == null) {
                found = new JSONObject(true);
                found.put("id", (int) pbx.nextId("chat_conversations"));
                found.put("member", me);
                found.put("type", PbxData.nz(q.getString("channel")).isEmpty() ? "sms" : q.getString("channel"));
                found.put("did_number", did);
                JSONObject user = new JSONObject(true);
                user.put("user_type", 2);
                user.put("user_no", to);
                user.put("name", to);
                found.put("to_user", user);
                pbx.add("chat_conversations", found);
            }
            cnv = found;
        }
        Object files = q.get("files");
        if (PbxData.nz(q.getString("msg_body")).isEmpty() && (files == null || JSON.parseArray(JSON.toJSONString(files)).isEmpty())) {
            return PbxData.error(40002, "no message body or files");
        }
        JSONObject m = new JSONObject(true);
        m.put("id", (int) pbx.nextId("chat_messages"));
        m.put("cnv_id", cnv.getIntValue("id"));
        m.put("from", me);
        m.put("msg_type", 0);
        m.put("msg_body", q.getString("msg_body"));
        if (files != null) {
            m.put("files", JSON.toJSONString(files));
        }
        m.put("send_time", System.currentTimeMillis() / 1000);
        m.put("request_id", q.getString("request_id"));
        if (q.containsKey("tag")) {
            m.put("tag", q.getString("tag"));
        }
        pbx.add("chat_messages", m);
        pbx.fire("chat", m.getString("id"));
        JSONObject json = PbxData.ok();
        json.put("msg_id", m.getIntValue("id"));
        return json;
    }

    private static JSONObject transfer(Pbx pbx, String me, JSONObject cnv, JSONObject q) {
        JSONObject param = new JSONObject(true);
        param.put("from", pbx.displayName(pbx.extension(me)));
        if ("queue".equals(q.getString("destination_type"))) {
            JSONObject queue = pbx.find("queues", "name", q.getString("to_queue"));
            if (queue == null) {
                return PbxData.error(40002, "no such queue");
            }
            cnv.put("queue_id", queue.getIntValue("id"));
            cnv.put("pickup_member_id", 0);
            cnv.put("member", "");
            param.put("to", queue.getString("name"));
            notice(pbx, cnv, me, 6, param);
        } else {
            JSONObject ext = pbx.extensionById(q.getLongValue("to_ext_id"));
            if (ext == null) {
                return PbxData.error(40002, "no such extension");
            }
            cnv.put("member", ext.getString("ext_num"));
            cnv.put("is_transfered", 1);
            param.put("to", pbx.displayName(ext));
            notice(pbx, cnv, me, 1, param);
        }
        operate(pbx, cnv, "transfer", 0, param.getString("to"), me);
        return PbxData.ok();
    }

    /** Stores a notice of the conversation (msg_type 1 transferred, 2 dealt with, 6 to a queue). */
    private static void notice(Pbx pbx, JSONObject cnv, String by, int type, JSONObject param) {
        JSONObject m = new JSONObject(true);
        m.put("id", (int) pbx.nextId("chat_messages"));
        m.put("cnv_id", cnv.getIntValue("id"));
        m.put("from", by);
        m.put("msg_type", type);
        m.put("param", param.toJSONString());
        m.put("send_time", System.currentTimeMillis() / 1000);
        pbx.add("chat_messages", m);
        pbx.fire("chat", m.getString("id"));
    }

    private static void operate(Pbx pbx, JSONObject cnv, String operation, int value, String param) {
        operate(pbx, cnv, operation, value, param, cnv.getString("member"));
    }

    /** Tells the member (event 20141) what was done to the conversation. */
    private static void operate(Pbx pbx, JSONObject cnv, String operation, int value, String param, String member) {
        JSONObject op = new JSONObject(true);
        op.put("cnv_id", cnv.getIntValue("id"));
        op.put("operat", operation);
        op.put("value", value);
        op.put("param", param);
        op.put("member", member);
        pbx.fire("chat_operation", op.toJSONString());
    }
}
