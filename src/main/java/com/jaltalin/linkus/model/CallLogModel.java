/*
 * A mutable call-log entry that a caller fills through setters and list code then reads.
 * getStatusDetailStr builds a localized label from statusStr, the callOut flag and the talk-time
 * text, which it parses again on each call. compareTo orders entries newest first and uses the
 * record id to break ties, so sorting depends only on startTime and id.
 */
package com.jaltalin.linkus.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.vo.CallQualityVo;

import java.util.Locale;

import cloud.aioc.defaultdialer.R;

/**
 * One entry of the call log, built from a call record and the contact its number matched. Entries
 * sort newest first.
 */
public class CallLogModel implements Comparable<CallLogModel> {

    /**
     * Record id; compareTo uses it to order entries that share a start time.
     */
    private long id;
    /** When the call started, in ms. */
    private long startTime;
    /** Start time as "yyyy-MM-dd HH:mm:ss". */
    private String datetimeStr;
    /** Talk time in seconds. */
    private String durationStr;
    /** "callout", "answer", "noanswer" or another result. */
    private String statusStr;
    private String linkedid;
    /** The call came through a boss-secretary forward. */
    private boolean boss;
    private CallQualityVo callQualityVo;
    /** "conference" or "p2p". */
    private String cdrType;
    /** The matched contact as a list item. */
    private AlphaListItem sortModel;
    private ExtensionStatusModel extStatus;
    private String number;
    private String name;
    /**
     * Marks an outgoing call even when statusStr is not "callout"; getStatusDetailStr treats
     * either one as outgoing.
     */
    private boolean callOut;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDatetimeStr() {
        return datetimeStr;
    }

    public void setDatetimeStr(String datetimeStr) {
        this.datetimeStr = datetimeStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getLinkedid() {
        return linkedid;
    }

    public void setLinkedid(String linkedid) {
        this.linkedid = linkedid;
    }

    public boolean isBoss() {
        return boss;
    }

    public void setBoss(boolean boss) {
        this.boss = boss;
    }

    public CallQualityVo getCallQualityVo() {
        return callQualityVo;
    }

    public void setCallQualityVo(CallQualityVo callQualityVo) {
        this.callQualityVo = callQualityVo;
    }

    public String getCdrType() {
        return cdrType;
    }

    public void setCdrType(String cdrType) {
        this.cdrType = cdrType;
    }

    public AlphaListItem getSortModel() {
        return sortModel;
    }

    public void setSortModel(AlphaListItem sortModel) {
        this.sortModel = sortModel;
    }

    public void setExtStatus(ExtensionStatusModel extStatus) {
        this.extStatus = extStatus;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCallOut() {
        return callOut;
    }

    public void setCallOut(boolean callOut) {
        this.callOut = callOut;
    }

    /**
     * Only the exact, case-sensitive "noanswer" counts as missed; a null or other status does not.
     */
    public boolean isMissed() {
        return "noanswer".equals(statusStr);
    }

    /**
     * The call's direction or result with its talk time, e.g. "Outgoing call 01:05".
     */
    public String getStatusDetailStr(Context context) {
        // A missed call gets the missed label alone, with no direction and no talk time.
        if (isMissed()) {
            return context.getString(R.string.models_calllog_missed);
        }
        // Outgoing when the flag is set or the status is "callout"; every other status, null
        // included, is labelled incoming.
        String type = callOut || "callout".equals(statusStr)
                ? context.getString(R.string.models_calllog_outgoing)
                : context.getString(R.string.models_calllog_incoming);
        // Talk time is parsed from its text on each call; empty or unparsable text counts as 0.
        long seconds = parseSeconds(durationStr);
        // A talk time of zero or below, e.g. "0" or "-3", shows the direction alone with no time
        // after it.
        if (seconds <= 0) {
            return type;
        }
        return type + " " + formatDuration(seconds);
    }

    private static long parseSeconds(String text) {
        // Null or empty text gives 0 instead of an exception.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Surrounding whitespace is trimmed, so " 65 " parses as 65; text such as "65.5"
            // throws and falls to the catch.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String formatDuration(long seconds) {
        // Splits the seconds into hours, minutes and seconds: 3725 gives 1, 2, 5 and is formatted
        // "1:02:05", while 65 gives 0, 1, 5 and becomes "01:05" because hours are shown only when
        // nonzero.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
    }

    /**
     * Newest first; entries that started together keep the newer record first.
     */
    @Override
    public int compareTo(CallLogModel other) {
        // other and this are swapped so that a later start sorts first; Long.compare avoids the
        // overflow that subtracting two longs can hit.
        int byTime = Long.compare(other.startTime, startTime);
        // Equal start times fall back to the id with the larger first, so compareTo returns 0 only
        // when both start time and id match.
        return byTime != 0 ? byTime : Long.compare(other.id, id);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the identifying fields; duration, quality, contact and extension status are
        // left out.
        return "CallLogModel{id=" + id + ", number='" + number + "', name='" + name + "', statusStr='" + statusStr
                + "', startTime=" + startTime + ", callOut=" + callOut + ", cdrType='" + cdrType + "'}";
    }
}
