package stub.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stub.pbx.Pbx;

/**
 * The SDK stand-in's commonJniOperateBlock(type, json): numbered operations the app sends, each
 * answered from the stand-in PBX as the app's caller parses it. Types: 1 delete a recording, 2 IM
 * token, 3 ICE support ("sip.ice": code 0 yes, 100 no), 7 voicemail transcription, 9 server type,
 * 10 the login's password, 15 extension sync, 16 extension status, 19 flip devices, 20 flip, 21 web
 * conference mute, 22 pause reasons, 23/24 the extension's general settings (get/set), 25 message
 * notification settings, 26 unread missed calls. Another type fails with code -9001000; an
 * empty or malformed request where a JSON body is needed fails with errcode 40002.
 */
final class CommonApi {
    static final int UNSUPPORTED = GoApi.UNSUPPORTED;

    private CommonApi() {
    }

    static ResultModel handle(SdkClient client, int type, String body) {
        String me = client.extNum();
        if (me == null) {
            return new ResultModel(-1, PbxData.error(-1, "not logged in").toJSONString());
        }
        Pbx pbx = client.pbx();
        JSONObject ext = pbx.extension(me);
        JSONObject q = ShadowAppSdk.parse(body);
        switch (type) {
            case 1:
                if (q == null) {
                    return malformed();
                }
                return code(pbx.remove("recordings", r -> me.equals(r.getString("owner"))
                        && (eq(q.getString("filepath"), r.getString("file")))) > 0 ? 0 : -1);
            case 2: {
                JSONObject im = client.imInfo(ext);
                if (GoApi.isEmpty(im.getString("imAppkey"))) {
                    return GoApi.answer(PbxData.error(40001, "IM is off on this PBX"));
                }
                JSONObject json = PbxData.ok();
                json.put("im_id", im.getString("imId"));
                json.put("im_token", im.getString("imToken"));
                return GoApi.answer(json);
            }
            case 3:
                if (!"sip.ice".equals(body)) {
                    return malformed();
                }
                return new ResultModel("yes".equals(pbx.setting("ice", "no")) ? 0 : 100, pbx.setting("ice", "no"));
            case 7: {
                if (q == null) {
                    return malformed();
                }
                JSONObject vm = pbx.find("voicemails", "id", q.getString("msg_id"));
                if (vm == null || !PbxData.inBox(pbx, vm, me)) {
                    return code(40001);
                }
                return code(GoApi.isEmpty(vm.getString("transcription")) ? 40004 : 0);
            }
            case 9:
                return new ResultModel(0, pbx.setting("server_type", "p_series"));
            case 10:
                return new ResultModel(0, client.savedPassword());
            case 15:
                return GoApi.answer(extensionSync(pbx, q));
            case 16:
                return GoApi.answer(extensionStatus(pbx, q));
            case 19: {
                JSONObject json = PbxData.ok();
                json.put("list", pbx.devicesOf(me));
                client.sentDevices = json.getJSONArray("list").toJSONString();
                return GoApi.answer(json);
            }
            case 20: {
                if (q == null || !me.equals(q.getString("ext_num")) || GoApi.isEmpty(q.getString("call_id"))) {
                    return malformed();
                }
                String type20 = q.getString("type");
                if ("cancel".equals(type20)) {
                    return GoApi.answer(pbx.cancelFlip(me, q.getString("call_id")) ? PbxData.ok()
                            : PbxData.error(40001, "no flip of this call rings"));
                }
                if (!"flip".equals(type20)) {
                    return malformed();
                }
                return GoApi.answer(pbx.flip(me, q.getString("call_id")) != null ? PbxData.ok()
                        : PbxData.error(40001, "no talking call, or no other device of the extension to flip it to"));
            }
            case 21:
                if (q == null) {
                    return malformed();
                }
                return GoApi.answer(PbxData.error(40001, "no such web conference"));
            case 22:
                return GoApi.answer(pauseReasons(pbx));
            case 23:
                return GoApi.answer(generalSettings(pbx, ext));
            case 24: {
                if (q == null || q.isEmpty()) {
                    return malformed();
                }
                JSONObject settings = settingsOf(ext);
                for (String k : q.keySet()) {
                    if (!"ext_num".equals(k) && !"id".equals(k)) {
                        settings.put(k, q.get(k));
                    }
                }
                return GoApi.answer(PbxData.ok());
            }
            case 25: {
                if (q == null || q.isEmpty()) {
                    return malformed();
                }
                settingsOf(ext).putAll(q);
                return GoApi.answer(PbxData.ok());
            }
            case 26: {
                JSONObject json = PbxData.ok();
                json.put("personal_unread_miss_call", pbx.select("cdr", r -> me.equals(r.getString("owner"))
                        && "noanswer".equals(r.getString("status")) && !"yes".equals(r.getString("read"))
                        && GoApi.isEmpty(r.getString("fromqueue"))).size());
                json.put("queue_unread_miss_call", pbx.select("cdr", r -> me.equals(r.getString("owner"))
                        && "noanswer".equals(r.getString("status")) && !"yes".equals(r.getString("read"))
                        && !GoApi.isEmpty(r.getString("fromqueue"))).size());
                boolean agent = !pbx.select("queues", qu -> qu.getJSONArray("agents") != null
                        && qu.getJSONArray("agents").toJSONString().contains("\"" + me + "\"")).isEmpty();
                json.put("has_queue_call_log", agent ? 1 : 0);
                json.put("queue_call_log_view_range", 3);
                return GoApi.answer(json);
            }
            default:
                return new ResultModel(UNSUPPORTED, PbxData.error(UNSUPPORTED, "unknown operation " + type).toJSONString());
        }
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static ResultModel malformed() {
        return new ResultModel(40002, PbxData.error(40002, "malformed request").toJSONString());
    }

    private static ResultModel code(int code) {
        return new ResultModel(code, (code == 0 ? PbxData.ok() : PbxData.error(code, "failed")).toJSONString());
    }

    /** The extension's own general settings, kept in its data. */
    static JSONObject settingsOf(JSONObject ext) {
        JSONObject s = ext.getJSONObject("settings");
        if (s == null) {
            s = new JSONObject(true);
            ext.put("settings", s);
        }
        return s;
    }

    /** The general settings of an extension: codec, ICE, the message licence (never granted), ... */
    static JSONObject generalSettings(Pbx pbx, JSONObject ext) {
        JSONObject s = settingsOf(ext);
        JSONObject json = PbxData.ok();
        json.put("linkus_mobile_codec", s.getString("linkus_mobile_codec") != null ? s.getString("linkus_mobile_codec")
                : pbx.setting("codec", "alaw"));
        json.put("enb_ice", s.getString("enb_ice") != null ? s.getString("enb_ice") : pbx.setting("ice", "no"));
        json.put("message_license_status", LoginCodes.MESSAGE_LICENSE_NOT_GRANTED);
        json.put("redundancy", s.getIntValue("redundancy"));
        json.put("oemid", pbx.intSetting("oemid", 0));
        json.put("contacts_favorite", 1);
        String me = ext.getString("ext_num");
        for (JSONObject queue : pbx.select("queues", null)) {
            JSONArray agents = queue.getJSONArray("agents");
            if (agents != null && agents.toJSONString().contains("\"" + me + "\"")) {
                json.put("show_queue_agent", "yes");
                break;
            }
        }
        return json;
    }

    /** The pause reasons of all queues: {"pause_reason_list":[{"code":..,"reason":..}]}. */
    static JSONObject pauseReasons(Pbx pbx) {
        Set<String> reasons = new LinkedHashSet<>();
        for (JSONObject queue : pbx.select("queues", null)) {
            JSONArray list = queue.getJSONArray("pause_reasons");
            if (list != null) {
                for (Object o : list) {
                    reasons.add(String.valueOf(o));
                }
            }
        }
        JSONObject json = PbxData.ok();
        json.put("disable_call_service", 0);
        JSONArray array = new JSONArray();
        for (String r : reasons) {
            JSONObject j = new JSONObject(true);
            j.put("code", r);
            j.put("reason", r);
            array.add(j);
        }
        json.put("pause_reason_list", array);
        return json;
    }

    /**
     * The extensions changed since the app's version (all of them for version 0):
     * {"total_number":n,"ext_contact_list":[...],"max_linkus_sync_version":v,"max_del_ext_version":d}.
     */
    static JSONObject extensionSync(Pbx pbx, JSONObject q) {
        int since = q == null ? 0 : q.getIntValue("max_linkus_sync_version");
        int version = pbx.intSetting("ext_sync_version", 1);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ext : pbx.extensions()) {
            int v = ext.containsKey("sync_version") ? ext.getIntValue("sync_version") : 1;
            if (since <= 0 || v > since) {
                list.add(PbxData.extContact(pbx, ext));
            }
        }
        JSONObject json = PbxData.page(list, "ext_contact_list");
        json.put("max_linkus_sync_version", version);
        json.put("max_del_ext_version", pbx.intSetting("ext_del_version", 0));
        JSONArray deleted = pbx.settings().getJSONArray("deleted_ext_ids");
        if (deleted != null && !deleted.isEmpty() && since > 0) {
            json.put("del_ext_ids", deleted);
        }
        return json;
    }

    /** The status of the extensions asked for ({"id_list":[ext ids]}; all when absent). */
    static JSONObject extensionStatus(Pbx pbx, JSONObject q) {
        JSONArray ids = q == null ? null : q.getJSONArray("id_list");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ext : pbx.extensions()) {
            if (ids == null || ids.isEmpty() || ids.contains(ext.getInteger("ext_id"))) {
                rows.add(PbxData.extStatusRow(pbx, ext));
            }
        }
        return PbxData.page(rows, "ext_status_list");
    }
}
