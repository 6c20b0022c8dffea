package stub.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stub.pbx.Pbx;
import stub.pbx.PbxCall;

/**
 * The stand-in PBX's data as the SDK hands it to the app: the JSON objects of its answers.
 */
final class PbxData {
    /** Extension call status, as ExtensionModel/ExtensionStatusModel read it. */
    static final int STATUS_IDLE = 0;
    static final int STATUS_BUSY = 2;
    static final int STATUS_OFFLINE = 4;
    static final int STATUS_RINGING = 8;

    private PbxData() {
    }

    static JSONObject ok() {
        JSONObject json = new JSONObject(true);
        json.put("errcode", 0);
        json.put("errmsg", "SUCCESS");
        return json;
    }

    static JSONObject error(int errcode, String message) {
        JSONObject json = new JSONObject(true);
        json.put("errcode", errcode);
        json.put("errmsg", message);
        return json;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** The ids of the extensions of these numbers (the data's "members", "favorites"); unknown ones left out. */
    static JSONArray extIds(Pbx pbx, JSONArray numbers) {
        JSONArray ids = new JSONArray();
        if (numbers != null) {
            for (Object n : numbers) {
                JSONObject ext = pbx.extension(String.valueOf(n));
                if (ext != null) {
                    ids.add(ext.getIntValue("ext_id"));
                }
            }
        }
        return ids;
    }

    /** Call status of an extension: ringing, busy, offline (data "online": false) or idle. */
    static int extStatus(Pbx pbx, JSONObject ext) {
        String number = ext.getString("ext_num");
        int status = Boolean.FALSE.equals(ext.getBoolean("online")) && !pbx.isRegistered(number) ? STATUS_OFFLINE : STATUS_IDLE;
        for (PbxCall call : pbx.callsOf(number)) {
            if (call.getState() == PbxCall.TALKING) {
                return STATUS_BUSY;
            }
            if (call.getState() == PbxCall.RINGING) {
                status = number.equals(call.getCallee().number()) ? STATUS_RINGING : STATUS_BUSY;
            }
        }
        return status;
    }

    /** The extension's IM account: the data's im_id, else the one its login gets while IM is on. */
    static String imId(Pbx pbx, JSONObject ext) {
        String id = nz(ext.getString("im_id"));
        return id.isEmpty() && !pbx.setting("im_appkey", "").isEmpty() ? "im" + ext.getString("ext_num") : id;
    }

    /** An extension as the PBX's contact list gives it (ext_contact_list rows). */
    static JSONObject extContact(Pbx pbx, JSONObject ext) {
        JSONObject j = new JSONObject(true);
        j.put("ext_id", ext.getIntValue("ext_id"));
        j.put("ext_num", ext.getString("ext_num"));
        j.put("first_name", nz(ext.getString("first_name")));
        j.put("last_name", nz(ext.getString("last_name")));
        j.put("caller_id", nz(ext.getString("caller_id")));
        j.put("photo", nz(ext.getString("photo")));
        j.put("oss_photo", nz(ext.getString("oss_photo")));
        j.put("photo_sync_version", ext.getIntValue("photo_sync_version"));
        j.put("presence_status", nz(ext.getString("presence_status")));
        j.put("presence_information", nz(ext.getString("presence_information")));
        j.put("email_addr", nz(ext.getString("email_addr")));
        j.put("mobile_number", nz(ext.getString("mobile_number")));
        j.put("im_id", imId(pbx, ext));
        j.put("title", nz(ext.getString("title")));
        j.put("status", extStatus(pbx, ext));
        return j;
    }

    /** An extension as ExtensionModel's JSON. */
    static JSONObject extensionModel(Pbx pbx, JSONObject ext) {
        JSONObject j = new JSONObject(true);
        j.put("extension", ext.getString("ext_num"));
        j.put("extId", ext.getIntValue("ext_id"));
        j.put("name", pbx.displayName(ext));
        j.put("firstName", nz(ext.getString("first_name")));
        j.put("lastName", nz(ext.getString("last_name")));
        j.put("callerid", nz(ext.getString("caller_id")));
        j.put("photoUri", nz(ext.getString("photo")));
        j.put("ossphotoaddr", nz(ext.getString("oss_photo")));
        j.put("photoVersion", ext.getIntValue("photo_sync_version"));
        j.put("presenceInfo", nz(ext.getString("presence_information")));
        j.put("presenceId", nz(ext.getString("presence_status")));
        j.put("status", extStatus(pbx, ext));
        j.put("email", nz(ext.getString("email_addr")));
        j.put("mobile", nz(ext.getString("mobile_number")));
        j.put("imId", imId(pbx, ext));
        j.put("title", nz(ext.getString("title")));
        return j;
    }

    /** An extension's status row (ext_status_list). */
    static JSONObject extStatusRow(Pbx pbx, JSONObject ext) {
        JSONObject j = new JSONObject(true);
        j.put("ext_id", ext.getIntValue("ext_id"));
        j.put("ext_num", ext.getString("ext_num"));
        j.put("status", extStatus(pbx, ext));
        j.put("presence_status", nz(ext.getString("presence_status")));
        j.put("presence_information", nz(ext.getString("presence_information")));
        return j;
    }

    static int unreadVoicemails(Pbx pbx, String box) {
        return pbx.select("voicemails", v -> inBox(pbx, v, box) && !isRead(v, box)).size();
    }

    /** Whether the voicemail is in the extension's box: its own, or a group voicemail of a group it is in. */
    static boolean inBox(Pbx pbx, JSONObject vm, String me) {
        if (GoApi.isEmpty(vm.getString("group"))) {
            return me.equals(vm.getString("box"));
        }
        JSONObject group = pbx.find("groups", "name", vm.getString("group"));
        return group != null && group.getJSONArray("members") != null && group.getJSONArray("members").contains(me);
    }

    /** Whether the extension has listened to the voicemail (a group voicemail: it is in "read_by"). */
    static boolean isRead(JSONObject vm, String me) {
        if (GoApi.isEmpty(vm.getString("group"))) {
            return "yes".equals(vm.getString("read"));
        }
        return vm.getJSONArray("read_by") != null && vm.getJSONArray("read_by").contains(me);
    }

    static String dateTime(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return f.format(new Date(seconds * 1000L));
    }

    /** A voicemail as VoiceRecordModel's JSON. */
    static JSONObject voicemail(Pbx pbx, JSONObject vm, String me) {
        JSONObject j = new JSONObject(true);
        long time = vm.getLongValue("time");
        String caller = nz(vm.getString("caller"));
        j.put("msgId", vm.getString("id"));
        // In seconds, as the voicemail list reads it (a time span may still name dates).
        j.put("dateTime", String.valueOf(time));
        j.put("timestamp", time);
        j.put("src", caller);
        j.put("dst", nz(vm.getString("box")));
        j.put("callername", nz(vm.getString("caller_name")).isEmpty() ? pbx.nameOf(caller) : vm.getString("caller_name"));
        j.put("callernum", caller);
        j.put("contact_name", pbx.nameOf(caller));
        j.put("number_type", pbx.extension(caller) != null ? "extension" : "external");
        j.put("duration", String.valueOf(vm.getIntValue("duration")));
        j.put("filename", nz(vm.getString("file")));
        j.put("filemd5sum", MediaSite.md5(vm.getIntValue("duration")));
        j.put("fileSize", MediaSite.size(vm.getIntValue("duration")));
        j.put("isread", isRead(vm, me) ? "yes" : "no");
        JSONObject group = GoApi.isEmpty(vm.getString("group")) ? null : pbx.find("groups", "name", vm.getString("group"));
        if (group != null) {
            // A group voicemail names its group and who of the group has listened to it.
            j.put("gvName", group.getString("name"));
            JSONArray states = new JSONArray();
            for (Object m : group.getJSONArray("members")) {
                JSONObject state = new JSONObject(true);
                state.put("name", pbx.nameOf(String.valueOf(m)));
                state.put("number", String.valueOf(m));
                state.put("read", isRead(vm, String.valueOf(m)));
                states.add(state);
            }
            j.put("gvReadStatusModelList", states);
        }
        j.put("sttContent", nz(vm.getString("transcription")));
        return j;
    }

    /** A recording as a personal_recording_list row. */
    static JSONObject recording(Pbx pbx, JSONObject rec, String owner) {
        JSONObject j = new JSONObject(true);
        String other = owner.equals(rec.getString("caller")) ? nz(rec.getString("callee")) : nz(rec.getString("caller"));
        j.put("id", rec.getIntValue("id"));
        j.put("timestamp", rec.getLongValue("time"));
        j.put("time", dateTime(rec.getLongValue("time")));
        j.put("number", other);
        j.put("caller", nz(rec.getString("caller")));
        j.put("callee", nz(rec.getString("callee")));
        j.put("duration", rec.getIntValue("duration"));
        j.put("size", MediaSite.size(rec.getIntValue("duration")));
        j.put("record_file", nz(rec.getString("file")));
        j.put("number_type", pbx.extension(other) != null ? "extension" : "external");
        j.put("contact_name", pbx.nameOf(other));
        return j;
    }

    /** A contact of the data as ContactsModel's JSON. */
    static JSONObject contact(JSONObject c, int contactsType) {
        JSONObject j = new JSONObject(true);
        j.put("id", c.getIntValue("id"));
        j.put("contactsType", contactsType);
        for (String f : new String[]{"firstname", "lastname", "company", "email", "remark"}) {
            j.put(f, nz(c.getString(f)));
        }
        j.put("favorite", c.getIntValue("favorite"));
        for (String f : Pbx.CONTACT_NUMBERS) {
            j.put(f, nz(c.getString(f)));
        }
        return j;
    }

    static JSONObject page(List<JSONObject> rows, String key) {
        JSONObject json = ok();
        JSONArray array = new JSONArray();
        array.addAll(rows);
        json.put("total_number", rows.size());
        json.put(key, array);
        return json;
    }
}
