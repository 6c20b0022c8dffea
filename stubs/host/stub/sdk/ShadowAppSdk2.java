/*
 * Each Robolectric shadow method records settings in the shared SdkClient's settings map or
 * forwards conference requests to its Pbx, which sends the results back as JSON strings wrapped in
 * a ResultModel, or as integer codes. The reset method clears that shared client between tests.
 */
package stub.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.pbx.Pbx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the conference half of the native SDK (com.jaltalin.linkus.jni.AppSdk2's natives):
 * conferences run on the stand-in PBX. startConferenceBlock makes the PBX call the logged-in
 * extension in (AppSdk3.doCallInComingChanged with the conference id, "admin=..&confid=..&name=.."
 * and "number:name,..."), and once that call is answered it calls the members; each member's state
 * comes back as AppSdk2.doConferenceStatusChange(cb, confId, number, status: 0 ringing, 1 joined,
 * 2 left, 3 muted, 4 unmuted, 5 missed). Member lists are numbers separated by commas.
 */
@Implements(className = "com.jaltalin.linkus.jni.AppSdk2", isInAndroidSdk = false)
public class ShadowAppSdk2 {

    private static SdkClient client() {
        return SdkClient.get();
    }

    @Resetter
    public static void reset() {
        SdkClient.reset();
    }

    @Implementation
    protected static void setCodec(String codec) {
        if (codec != null) {
            client().settings.put("codec", codec);
        }
    }

    @Implementation
    protected static void setIceEnable(int flag) {
        client().settings.put("ice", flag);
    }

    @Implementation
    protected static void setSdkAndSipLog(String phoneModel, String content) {
        client().settings.put("log_phone_model", String.valueOf(phoneModel));
        client().settings.put("log_content", String.valueOf(content));
    }

    @Implementation
    protected static void setLogFloder(String folder) {
        if (folder != null) {
            client().settings.put("log_folder", folder);
        }
    }

    @Implementation
    protected static void startLocalRecord(int flag) {
        client().settings.put("local_record", flag);
    }

    private static List<String> numbers(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) {
            for (String n : csv.split("[,;\\s]+")) {
                if (!n.trim().isEmpty()) {
                    list.add(n.trim());
                }
            }
        }
        return list;
    }

    private static Pbx pbx() {
        return client().pbx();
    }

    /**
     * Starts a conference of the logged-in extension (room key: the room's name, or the id of a
     * running conference to rejoin) with the member numbers: {"errcode":0,"conf_id":..}.
     */
    @Implementation
    protected static ResultModel startConferenceBlock(String roomKey, String[] members) {
        String me = client().extNum();
        if (me == null) {
            return new ResultModel(-1, PbxData.error(-1, "not logged in").toJSONString());
        }
        if (members == null || members.length == 0) {
            return new ResultModel(40002, PbxData.error(40002, "a conference needs members").toJSONString());
        }
        Pbx.Conference c = pbx().startConference(me, roomKey, Arrays.asList(members));
        JSONObject json = PbxData.ok();
        json.put("conf_id", c.getId());
        json.put("name", c.getName());
        return new ResultModel(0, json.toJSONString());
    }

    /** Calls the admin back into its running conference; 0, 4 when it has ended, or -1. */
    @Implementation
    protected static int returnConferenceBlock(String confId, String partyId) {
        Pbx.Conference c = pbx().conference(confId);
        String me = client().extNum();
        if (c == null && me != null) {
            return 4;
        }
        if (c == null || me == null || !me.equals(c.getAdmin())) {
            return -1;
        }
        return pbx().callAdminIn(c) ? 0 : -1;
    }

    /** The running conferences of the logged-in extension: {"errcode":0,"conference_list":[{"conf_id",..}]}. */
    @Implementation
    protected static ResultModel getConferenceStatusBlock() {
        String me = client().extNum();
        if (me == null) {
            return new ResultModel(-1, PbxData.error(-1, "not logged in").toJSONString());
        }
        JSONObject json = PbxData.ok();
        JSONArray list = new JSONArray();
        for (Pbx.Conference c : pbx().conferences()) {
            if (me.equals(c.getAdmin()) || c.members().containsKey(me)) {
                JSONObject j = new JSONObject(true);
                j.put("conf_id", c.getId());
                j.put("name", c.getName());
                j.put("admin", c.getAdmin());
                j.put("member_count", c.members().size());
                list.add(j);
            }
        }
        json.put("conference_list", list);
        return new ResultModel(0, json.toJSONString());
    }

    /** One running conference with its members: {"conf_id","name","admin","members":[{"number","name","status"}]}. */
    @Implementation
    protected static ResultModel getConferenceInfoBlock(String confId, String uid) {
        Pbx.Conference c = pbx().conference(confId);
        if (c == null) {
            return new ResultModel(0, PbxData.error(40001, "no such conference").toJSONString());
        }
        JSONObject json = PbxData.ok();
        json.put("conf_id", c.getId());
        json.put("name", c.getName());
        json.put("admin", c.getAdmin());
        JSONArray members = new JSONArray();
        for (Map.Entry<String, Integer> e : c.members().entrySet()) {
            JSONObject m = new JSONObject(true);
            m.put("number", e.getKey());
            m.put("name", pbx().nameOf(e.getKey()));
            m.put("status", e.getValue());
            members.add(m);
        }
        json.put("members", members);
        return new ResultModel(0, json.toJSONString());
    }

    @Implementation
    protected static int inviteConferenceMemberBlock(String confId, String numbers) {
        return pbx().inviteToConference(confId, numbers(numbers)) ? 0 : -1;
    }

    @Implementation
    protected static int reinviteConferenceMemberBlock(String confId, String numbers) {
        return pbx().inviteToConference(confId, numbers(numbers)) ? 0 : -1;
    }

    @Implementation
    protected static int kickConferenceMemberBlock(String confId, String numbers) {
        return pbx().kickFromConference(confId, numbers(numbers)) ? 0 : -1;
    }

    @Implementation
    protected static int endConferenceBlock(String confId, String partyId) {
        return pbx().endConference(confId) ? 0 : -1;
    }

    @Implementation
    protected static int muteConferenceMemberBlock(String confId, String numbers, boolean mute) {
        return pbx().muteInConference(confId, numbers(numbers), mute) ? 0 : -1;
    }

    @Implementation
    protected static int muteAllConferenceMemberBlock(String confId, String numbers, boolean mute) {
        Pbx.Conference c = pbx().conference(confId);
        if (c == null) {
            return -1;
        }
        List<String> all = new ArrayList<>(c.members().keySet());
        all.removeAll(numbers(numbers));
        return pbx().muteInConference(confId, all, mute) ? 0 : -1;
    }
}
