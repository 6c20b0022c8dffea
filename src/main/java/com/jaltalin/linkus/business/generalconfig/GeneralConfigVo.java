/*
 * Room maps this class to one table. Each private field goes to the column named in its
 * @ColumnInfo and is read or written through the matching getter and setter. The name attribute,
 * not the field name, fixes the column, so renaming a field keeps the schema while changing a name
 * changes it. A new instance holds null strings, zero numbers and false flags, except oemid, which
 * starts at -1.
 */
package com.jaltalin.linkus.business.generalconfig;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The single row (id 0) of the `general_config` table: settings of the logged-in extension that
 * the PBX hands out (codec, ICE, message licence, redundancy, OEM, queue call log) and some local
 * ones (call quality display, extension group, auto answer, favourites, queue agent display).
 */
@Entity(tableName = "general_config")
public class GeneralConfigVo implements Serializable {
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int id;
    /** Codec for calls from the mobile app, e.g. "g729". */
    @ColumnInfo(name = "linkus_mobile_codec")
    private String linkus_mobile_codec;
    /** "connected", "disconnect" or "unused". */
    @ColumnInfo(name = "message_license_status")
    private String message_license_status;
    @ColumnInfo(name = "redundancy")
    private int redundancy;
    /** "yes" or "no". */
    @ColumnInfo(name = "enb_ice")
    private String enb_ice;
    /** OEM id of the PBX; -1 until the PBX has told it. */
    @ColumnInfo(name = "oemid")
    private int oemid = -1;
    /**
     * The local settings keep camelCase column names and the PBX ones snake_case; in both cases
     * the column name is set apart from the field name.
     */
    @ColumnInfo(name = "qualityType")
    private int qualityType;
    @ColumnInfo(name = "extGroupSelect")
    private int extGroupSelect;
    /**
     * Room stores this boolean as an INTEGER column holding 0 or 1, and accepts the getter's
     * getAutoAnswer form for it.
     */
    @ColumnInfo(name = "autoAnswer")
    private boolean autoAnswer;
    /** 1 when contact favourites are on. */
    @ColumnInfo(name = "contacts_favorite")
    private int contacts_favorite;
    @ColumnInfo(name = "showQueueAgent")
    private boolean showQueueAgent;
    @ColumnInfo(name = "has_queue_call_log")
    private int has_queue_call_log;
    @ColumnInfo(name = "queue_call_log_view_range")
    private int queue_call_log_view_range;

    public int getId() {
        return id;
    }

    public String getLinkus_mobile_codec() {
        return linkus_mobile_codec;
    }

    public String getMessage_license_status() {
        return message_license_status;
    }

    public int getRedundancy() {
        return redundancy;
    }

    public String getEnb_ice() {
        return enb_ice;
    }

    /**
     * On a row read from the table, the stored value replaces the -1 default, because Room calls
     * setOemid after the no-arg constructor.
     */
    public int getOemid() {
        return oemid;
    }

    public int getQualityType() {
        return qualityType;
    }

    public int getExtGroupSelect() {
        return extGroupSelect;
    }

    public boolean getAutoAnswer() {
        return autoAnswer;
    }

    public int getContacts_favorite() {
        return contacts_favorite;
    }

    public boolean getShowQueueAgent() {
        return showQueueAgent;
    }

    public int getHas_queue_call_log() {
        return has_queue_call_log;
    }

    public int getQueue_call_log_view_range() {
        return queue_call_log_view_range;
    }

    /**
     * Any id other than 0 makes Room write a second row beside the single one the table is meant
     * to hold.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLinkus_mobile_codec(String linkus_mobile_codec) {
        this.linkus_mobile_codec = linkus_mobile_codec;
    }

    public void setMessage_license_status(String message_license_status) {
        this.message_license_status = message_license_status;
    }

    public void setRedundancy(int redundancy) {
        this.redundancy = redundancy;
    }

    /**
     * Takes the string as given; nothing here checks it against "yes" or "no".
     */
    public void setEnb_ice(String enb_ice) {
        this.enb_ice = enb_ice;
    }

    public void setOemid(int oemid) {
        this.oemid = oemid;
    }

    public void setQualityType(int qualityType) {
        this.qualityType = qualityType;
    }

    public void setExtGroupSelect(int extGroupSelect) {
        this.extGroupSelect = extGroupSelect;
    }

    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public void setContacts_favorite(int contacts_favorite) {
        this.contacts_favorite = contacts_favorite;
    }

    public void setShowQueueAgent(boolean showQueueAgent) {
        this.showQueueAgent = showQueueAgent;
    }

    public void setHas_queue_call_log(int has_queue_call_log) {
        this.has_queue_call_log = has_queue_call_log;
    }

    public void setQueue_call_log_view_range(int queue_call_log_view_range) {
        this.queue_call_log_view_range = queue_call_log_view_range;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every column in field order, for logs; a column added to the class shows up here
        // only when it is added by hand.
        return "GeneralConfigVo{" +
                "id=" + id +
                ", linkus_mobile_codec='" + linkus_mobile_codec + '\'' +
                ", message_license_status='" + message_license_status + '\'' +
                ", redundancy=" + redundancy +
                ", enb_ice='" + enb_ice + '\'' +
                ", oemid=" + oemid +
                ", qualityType=" + qualityType +
                ", extGroupSelect=" + extGroupSelect +
                ", autoAnswer=" + autoAnswer +
                ", contacts_favorite=" + contacts_favorite +
                ", showQueueAgent=" + showQueueAgent +
                ", has_queue_call_log=" + has_queue_call_log +
                ", queue_call_log_view_range=" + queue_call_log_view_range +
                '}';
    }
}
