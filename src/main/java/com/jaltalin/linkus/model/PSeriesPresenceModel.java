/*
 * Holds one presence's settings for a P-series extension as flat fields, and the getter names give
 * the keys the PBX uses. Callers set fields one at a time through the plain setters, or through
 * setEnb, setDest and setPrefix. Those three methods turn a kind index and an internal/external
 * choice into the matching pair of fields. getJsonChildMap makes a key-value map of the settings
 * through fastjson's getter-based conversion and leaves out the status. getItemType decides which
 * list row type the presence uses. The JSON keys come from the getters, not the fields, so
 * renaming a getter renames the key that is sent.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One presence of a P-series PBX extension with its call forwarding and ring settings. Field names
 * are the PBX's presence keys.
 */
public class PSeriesPresenceModel implements MultiItemEntity, Serializable {

    /** List row of a normal presence. */
    public static final int TYPE_PRESENCE_NORMAL = 0;
    /** List row of the temporary presence. */
    public static final int TYPE_PRESENCE_TEMPORARY = 1;

    /**
     * Index table shared by setEnb, setDest and setPrefix: index 0 is "always", 1 is "no_answer"
     * and 2 is "busy". An index outside 0 to 2 throws ArrayIndexOutOfBoundsException before any
     * field changes. Reordering these entries silently changes which field each index writes.
     */
    private static final String[] KINDS = {"always", "no_answer", "busy"};

    /** Presence: "available", "away", "do_not_disturb", "launch", "business_trip", "off_work", or "temporarily" for the temporary row. */
    private String status;
    /** Presence text the user wrote. */
    private String information;
    /** Seconds to ring before a no-answer forward. */
    private int ring_timeout;
    /** 1 to push calls to the mobile client. */
    private int client_push_notify;
    /** What the user's queue-agent state does in this presence. */
    private String dynamic_agent_action;
    /** Pause reason of the agent state. */
    private String pause_reason_code;
    /** Forward flags (1 on), per kind (always, no answer, busy) for internal (in) and external (ex) calls. */
    private int enb_in_always_forward;
    private int enb_in_no_answer_forward;
    private int enb_in_busy_forward;
    private int enb_ex_always_forward;
    private int enb_ex_no_answer_forward;
    private int enb_ex_busy_forward;
    /** Forward destinations: type of destination, number and prefix, per kind and category. */
    private String in_always_forward_dest;
    private String in_always_forward_num;
    /**
     * setDest writes only a kind's dest and num fields. The prefix fields change only through
     * setPrefix or their own setters, so a new destination keeps the old prefix.
     */
    private String in_always_forward_prefix;
    private String in_no_answer_forward_dest;
    private String in_no_answer_forward_num;
    private String in_no_answer_forward_prefix;
    private String in_busy_forward_dest;
    private String in_busy_forward_num;
    private String in_busy_forward_prefix;
    private String ex_always_forward_dest;
    private String ex_always_forward_num;
    private String ex_always_forward_prefix;
    private String ex_no_answer_forward_dest;
    private String ex_no_answer_forward_num;
    private String ex_no_answer_forward_prefix;
    private String ex_busy_forward_dest;
    private String ex_busy_forward_num;
    private String ex_busy_forward_prefix;
    /** Which devices ring first (ring1) and then (ring2): 1 rings. */
    private int enb_ring1_endpoints;
    /**
     * No method below touches the ring flags. They change only through their own setters and reach
     * getJsonChildMap exactly as last set.
     */
    private int enb_ring1_desktop_client;
    private int enb_ring1_mobile_client;
    private int enb_ring1_web_client;
    private int enb_ring2_endpoints;
    private int enb_ring2_desktop_client;
    private int enb_ring2_mobile_client;
    private int enb_ring2_web_client;
    /** 1 to also ring the mobile number. */
    private int enb_ring_mobile;

    /**
     * status is the one field getJsonChildMap drops, and it is what getItemType reads to choose
     * the row type.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    /**
     * fastjson names each key after its getter, with the first letter lowercased, so this getter
     * gives the key "ring_timeout". A field with no getter would not appear in the map at all.
     */
    public int getRing_timeout() {
        return ring_timeout;
    }

    public void setRing_timeout(int ring_timeout) {
        this.ring_timeout = ring_timeout;
    }

    public int getClient_push_notify() {
        return client_push_notify;
    }

    public void setClient_push_notify(int client_push_notify) {
        this.client_push_notify = client_push_notify;
    }

    public String getDynamic_agent_action() {
        return dynamic_agent_action;
    }

    public void setDynamic_agent_action(String dynamic_agent_action) {
        this.dynamic_agent_action = dynamic_agent_action;
    }

    public String getPause_reason_code() {
        return pause_reason_code;
    }

    public void setPause_reason_code(String pause_reason_code) {
        this.pause_reason_code = pause_reason_code;
    }

    /**
     * The flag fields are primitive ints, so a flag that was never set is 0, not missing. It is
     * still sent as 0 by getJsonChildMap.
     */
    public int getEnb_in_always_forward() {
        return enb_in_always_forward;
    }

    public void setEnb_in_always_forward(int enb_in_always_forward) {
        this.enb_in_always_forward = enb_in_always_forward;
    }

    public int getEnb_in_no_answer_forward() {
        return enb_in_no_answer_forward;
    }

    public void setEnb_in_no_answer_forward(int enb_in_no_answer_forward) {
        this.enb_in_no_answer_forward = enb_in_no_answer_forward;
    }

    public int getEnb_in_busy_forward() {
        return enb_in_busy_forward;
    }

    public void setEnb_in_busy_forward(int enb_in_busy_forward) {
        this.enb_in_busy_forward = enb_in_busy_forward;
    }

    public int getEnb_ex_always_forward() {
        return enb_ex_always_forward;
    }

    public void setEnb_ex_always_forward(int enb_ex_always_forward) {
        this.enb_ex_always_forward = enb_ex_always_forward;
    }

    public int getEnb_ex_no_answer_forward() {
        return enb_ex_no_answer_forward;
    }

    public void setEnb_ex_no_answer_forward(int enb_ex_no_answer_forward) {
        this.enb_ex_no_answer_forward = enb_ex_no_answer_forward;
    }

    public int getEnb_ex_busy_forward() {
        return enb_ex_busy_forward;
    }

    public void setEnb_ex_busy_forward(int enb_ex_busy_forward) {
        this.enb_ex_busy_forward = enb_ex_busy_forward;
    }

    public String getIn_always_forward_dest() {
        return in_always_forward_dest;
    }

    public void setIn_always_forward_dest(String in_always_forward_dest) {
        this.in_always_forward_dest = in_always_forward_dest;
    }

    public String getIn_always_forward_num() {
        return in_always_forward_num;
    }

    public void setIn_always_forward_num(String in_always_forward_num) {
        this.in_always_forward_num = in_always_forward_num;
    }

    public String getIn_always_forward_prefix() {
        return in_always_forward_prefix;
    }

    public void setIn_always_forward_prefix(String in_always_forward_prefix) {
        this.in_always_forward_prefix = in_always_forward_prefix;
    }

    public String getIn_no_answer_forward_dest() {
        return in_no_answer_forward_dest;
    }

    public void setIn_no_answer_forward_dest(String in_no_answer_forward_dest) {
        this.in_no_answer_forward_dest = in_no_answer_forward_dest;
    }

    public String getIn_no_answer_forward_num() {
        return in_no_answer_forward_num;
    }

    public void setIn_no_answer_forward_num(String in_no_answer_forward_num) {
        this.in_no_answer_forward_num = in_no_answer_forward_num;
    }

    public String getIn_no_answer_forward_prefix() {
        return in_no_answer_forward_prefix;
    }

    public void setIn_no_answer_forward_prefix(String in_no_answer_forward_prefix) {
        this.in_no_answer_forward_prefix = in_no_answer_forward_prefix;
    }

    public String getIn_busy_forward_dest() {
        return in_busy_forward_dest;
    }

    public void setIn_busy_forward_dest(String in_busy_forward_dest) {
        this.in_busy_forward_dest = in_busy_forward_dest;
    }

    public String getIn_busy_forward_num() {
        return in_busy_forward_num;
    }

    public void setIn_busy_forward_num(String in_busy_forward_num) {
        this.in_busy_forward_num = in_busy_forward_num;
    }

    public String getIn_busy_forward_prefix() {
        return in_busy_forward_prefix;
    }

    public void setIn_busy_forward_prefix(String in_busy_forward_prefix) {
        this.in_busy_forward_prefix = in_busy_forward_prefix;
    }

    public String getEx_always_forward_dest() {
        return ex_always_forward_dest;
    }

    public void setEx_always_forward_dest(String ex_always_forward_dest) {
        this.ex_always_forward_dest = ex_always_forward_dest;
    }

    public String getEx_always_forward_num() {
        return ex_always_forward_num;
    }

    public void setEx_always_forward_num(String ex_always_forward_num) {
        this.ex_always_forward_num = ex_always_forward_num;
    }

    public String getEx_always_forward_prefix() {
        return ex_always_forward_prefix;
    }

    public void setEx_always_forward_prefix(String ex_always_forward_prefix) {
        this.ex_always_forward_prefix = ex_always_forward_prefix;
    }

    public String getEx_no_answer_forward_dest() {
        return ex_no_answer_forward_dest;
    }

    public void setEx_no_answer_forward_dest(String ex_no_answer_forward_dest) {
        this.ex_no_answer_forward_dest = ex_no_answer_forward_dest;
    }

    public String getEx_no_answer_forward_num() {
        return ex_no_answer_forward_num;
    }

    public void setEx_no_answer_forward_num(String ex_no_answer_forward_num) {
        this.ex_no_answer_forward_num = ex_no_answer_forward_num;
    }

    public String getEx_no_answer_forward_prefix() {
        return ex_no_answer_forward_prefix;
    }

    public void setEx_no_answer_forward_prefix(String ex_no_answer_forward_prefix) {
        this.ex_no_answer_forward_prefix = ex_no_answer_forward_prefix;
    }

    public String getEx_busy_forward_dest() {
        return ex_busy_forward_dest;
    }

    public void setEx_busy_forward_dest(String ex_busy_forward_dest) {
        this.ex_busy_forward_dest = ex_busy_forward_dest;
    }

    public String getEx_busy_forward_num() {
        return ex_busy_forward_num;
    }

    public void setEx_busy_forward_num(String ex_busy_forward_num) {
        this.ex_busy_forward_num = ex_busy_forward_num;
    }

    public String getEx_busy_forward_prefix() {
        return ex_busy_forward_prefix;
    }

    public void setEx_busy_forward_prefix(String ex_busy_forward_prefix) {
        this.ex_busy_forward_prefix = ex_busy_forward_prefix;
    }

    /**
     * Both ring stages have their own flags for endpoints, desktop, mobile and web clients. The
     * class does not check that any device is set to ring.
     */
    public int getEnb_ring1_endpoints() {
        return enb_ring1_endpoints;
    }

    public void setEnb_ring1_endpoints(int enb_ring1_endpoints) {
        this.enb_ring1_endpoints = enb_ring1_endpoints;
    }

    public int getEnb_ring1_desktop_client() {
        return enb_ring1_desktop_client;
    }

    public void setEnb_ring1_desktop_client(int enb_ring1_desktop_client) {
        this.enb_ring1_desktop_client = enb_ring1_desktop_client;
    }

    public int getEnb_ring1_mobile_client() {
        return enb_ring1_mobile_client;
    }

    public void setEnb_ring1_mobile_client(int enb_ring1_mobile_client) {
        this.enb_ring1_mobile_client = enb_ring1_mobile_client;
    }

    public int getEnb_ring1_web_client() {
        return enb_ring1_web_client;
    }

    public void setEnb_ring1_web_client(int enb_ring1_web_client) {
        this.enb_ring1_web_client = enb_ring1_web_client;
    }

    public int getEnb_ring2_endpoints() {
        return enb_ring2_endpoints;
    }

    public void setEnb_ring2_endpoints(int enb_ring2_endpoints) {
        this.enb_ring2_endpoints = enb_ring2_endpoints;
    }

    public int getEnb_ring2_desktop_client() {
        return enb_ring2_desktop_client;
    }

    public void setEnb_ring2_desktop_client(int enb_ring2_desktop_client) {
        this.enb_ring2_desktop_client = enb_ring2_desktop_client;
    }

    public int getEnb_ring2_mobile_client() {
        return enb_ring2_mobile_client;
    }

    public void setEnb_ring2_mobile_client(int enb_ring2_mobile_client) {
        this.enb_ring2_mobile_client = enb_ring2_mobile_client;
    }

    public int getEnb_ring2_web_client() {
        return enb_ring2_web_client;
    }

    public void setEnb_ring2_web_client(int enb_ring2_web_client) {
        this.enb_ring2_web_client = enb_ring2_web_client;
    }

    public int getEnb_ring_mobile() {
        return enb_ring_mobile;
    }

    public void setEnb_ring_mobile(int enb_ring_mobile) {
        this.enb_ring_mobile = enb_ring_mobile;
    }

    /**
     * Turns a forward on or off.
     *
     * @param type     0 always, 1 no answer, 2 busy
     * @param internal true for internal calls, false for external ones
     */
    public void setEnb(int type, boolean internal, boolean enabled) {
        // The boolean becomes the PBX's flag value, 1 for on and 0 for off, stored in the matching
        // int field.
        int value = enabled ? 1 : 0;
        // Throws for a type other than 0, 1 or 2, so nothing changes in that case.
        String kind = KINDS[type];
        // internal chooses the enb_in_ fields; false chooses the enb_ex_ fields.
        if (internal) {
            // The last else covers "busy", since KINDS holds only three strings. For example,
            // setEnb(1, false, true) gives value 1 and kind "no_answer", and sets
            // enb_ex_no_answer_forward to 1.
            if ("always".equals(kind)) enb_in_always_forward = value;
            else if ("no_answer".equals(kind)) enb_in_no_answer_forward = value;
            else enb_in_busy_forward = value;
        } else {
            // Same choice as the internal branch, but it writes the external flags.
            if ("always".equals(kind)) enb_ex_always_forward = value;
            else if ("no_answer".equals(kind)) enb_ex_no_answer_forward = value;
            else enb_ex_busy_forward = value;
        }
    }

    /**
     * Sets where a forward goes.
     *
     * @param type     0 always, 1 no answer, 2 busy
     * @param internal true for internal calls, false for external ones
     * @param dest     kind of destination, e.g. "external_num" or "mobile_number"
     * @param number   the number forwarded to
     */
    public void setDest(int type, boolean internal, String dest, String number) {
        // Same index lookup as setEnb, so an out-of-range type throws before either field is
        // written.
        String kind = KINDS[type];
        if (internal) {
            // Destination and number are always written as a pair. For example, setDest(0, true,
            // "external_num", "100") sets in_always_forward_dest to "external_num" and
            // in_always_forward_num to "100" and leaves in_always_forward_prefix as it was.
            if ("always".equals(kind)) { in_always_forward_dest = dest; in_always_forward_num = number; }
            else if ("no_answer".equals(kind)) { in_no_answer_forward_dest = dest; in_no_answer_forward_num = number; }
            else { in_busy_forward_dest = dest; in_busy_forward_num = number; }
        } else {
            // The external branch writes the ex_ pair for the same kind in the same way.
            if ("always".equals(kind)) { ex_always_forward_dest = dest; ex_always_forward_num = number; }
            else if ("no_answer".equals(kind)) { ex_no_answer_forward_dest = dest; ex_no_answer_forward_num = number; }
            else { ex_busy_forward_dest = dest; ex_busy_forward_num = number; }
        }
    }

    /**
     * Sets the prefix dialled before a forward's number.
     *
     * @param type     0 always, 1 no answer, 2 busy
     * @param internal true for internal calls, false for external ones
     */
    public void setPrefix(int type, boolean internal, String prefix) {
        // Same index lookup, with the same exception for an out-of-range type.
        String kind = KINDS[type];
        if (internal) {
            // Only the prefix changes. For example, setPrefix(2, false, "9") skips this internal
            // branch and sets ex_busy_forward_prefix to "9".
            if ("always".equals(kind)) in_always_forward_prefix = prefix;
            else if ("no_answer".equals(kind)) in_no_answer_forward_prefix = prefix;
            else in_busy_forward_prefix = prefix;
        } else {
            if ("always".equals(kind)) ex_always_forward_prefix = prefix;
            else if ("no_answer".equals(kind)) ex_no_answer_forward_prefix = prefix;
            else ex_busy_forward_prefix = prefix;
        }
    }

    /**
     * The presence's settings as the PBX's keys and values, without its status (the caller adds
     * it), for a presence_list entry of a save request.
     */
    @JSONField(serialize = false)
    public HashMap<String, Object> getJsonChildMap() {
        // fastjson builds the JSONObject from every getter not marked serialize=false, and a bean
        // always converts to a JSONObject, so the cast holds. This getter carries that mark
        // because otherwise the conversion would call getJsonChildMap again from inside itself and
        // recurse without end.
        JSONObject json = (JSONObject) JSON.toJSON(this);
        // The JSONObject's entries are copied into a HashMap, so removing status below and changes
        // the caller makes act on that map.
        HashMap<String, Object> map = new HashMap<>(json);
        // The key is "status" because it comes from getStatus. The caller puts the status back in
        // the request itself.
        map.remove("status");
        return map;
    }

    /**
     * Without serialize=false, fastjson would treat getItemType as a property and add an
     * "itemType" key to the map sent to the PBX.
     */
    @JSONField(serialize = false)
    @Override
    public int getItemType() {
        // equals is called on the literal, so a null status gives TYPE_PRESENCE_NORMAL. Only the
        // exact string "temporarily" gives the temporary row.
        return "temporarily".equals(status) ? TYPE_PRESENCE_TEMPORARY : TYPE_PRESENCE_NORMAL;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only status, information and ring_timeout, so two presences with different
        // forwards or ring flags can print the same.
        return "PSeriesPresenceModel{status='" + status + "', information='" + information + "', ring_timeout="
                + ring_timeout + "}";
    }
}
