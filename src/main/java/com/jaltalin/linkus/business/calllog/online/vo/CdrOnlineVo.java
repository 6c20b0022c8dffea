/*
 * Holds one call record from the online call log and turns it into display text. The status field
 * picks the label, and getFormatDuration splits talk_duration into hours, minutes and seconds;
 * getStatusDetailStr then joins the two. isQueue, isRingGroup and isBossSecretary compare the
 * route and reason strings case-insensitively, and canDelete builds on isQueue. compareTo sorts
 * records newest first by timestamp.
 */
package com.jaltalin.linkus.business.calllog.online.vo;

import android.content.Context;

import cloud.aioc.defaultdialer.R;

import app.manager.ErrorReporter;

import java.io.Serializable;
import java.util.Locale;

public class CdrOnlineVo implements Comparable<CdrOnlineVo>, Serializable {
    private int id;
    /**
     * Sort key for compareTo: a larger value puts the record earlier in a sorted list.
     */
    private long timestamp;
    private String number;
    private String number_type;
    private int status;//1.incoming; 3.outgoing; otherwise missed
    /**
     * Talk time in whole seconds, which getFormatDuration splits with % 60 and / 60. Zero means no
     * talk time and gets its own text.
     */
    private int talk_duration;
    private String call_type;
    private String uniqueid;
    private String caller_id;
    private String reason_partya;
    private String path_type;
    private String path_name;
    private String path_number;
    /**
     * Starts as an empty string, while the other string fields start null. getProcess_result
     * therefore returns non-null until a setter stores null.
     */
    private String process_result = "";
    private String process_ext;
    private String process_time;
    private String dod_number;
    private Object object;

    private int contact_id;
    private String contact_name;
    /**
     * Read only by canDelete, and only for queue records, where exactly 1 permits deletion.
     */
    private int can_del;

    /**
     * Returns the formatted talk duration
     */
    private String getFormatDuration(Context context){
        // Returned as is when formatting throws, so the result is never null.
        String durationStr = "";

        String public_secs = context.getResources().getString(R.string.public_secs);
        // A non-zero duration prints every unit from the largest non-zero one downward, keeping
        // zero lower units. For example, 3725 gives seconds 5 and minutes 62, then hours 1 and
        // minutes 2, printed as "1 <hours> 2 <mins> 5 <secs>". A value of 60 gives "1 <mins> 0
        // <secs>".
        if(talk_duration != 0){
            try{
                String public_hours = context.getResources().getString(R.string.public_hours);
                String public_mins = context.getResources().getString(R.string.public_mins);

                int seconds = talk_duration % 60;
                int minutes = talk_duration / 60;
                // Hours come from the total minutes before minutes is reduced modulo 60. Swapping
                // these two lines would always make hours 0.
                int hours = minutes / 60;
                minutes = minutes % 60;

                if (hours == 0){
                    if (minutes == 0){
                        if (seconds != 0){
                            durationStr = String.format(Locale.getDefault(),"%1$d %2$s",
                                    seconds,public_secs);
                        }
                    }else{
                        durationStr = String.format(Locale.getDefault(),"%1$d %2$s %3$d %4$s",
                                minutes,public_mins,seconds,public_secs);
                    }
                }else{
                    durationStr = String.format(Locale.getDefault(),"%1$d %2$s %3$d %4$s %5$d %6$s",
                            hours, public_hours,minutes,public_mins,seconds,public_secs);
                }
            }catch (NumberFormatException e){
                ErrorReporter.report(e, "getFormatDuration");
            }
        }else{
            // Zero talk time on an outgoing record (status 3) shows the no-answer text instead of
            // "0 <secs>". Every other status shows "0 <secs>".
            durationStr = (3 == status) ? context.getResources().getString(R.string.presence_no_answer) 
                    : "0 " + public_secs;
        }

        return durationStr;
    }

    /**
     * Returns the status detail
     */
    public String getStatusDetailStr(Context context) {
        String durationStr = getFormatDuration(context);
        String detailStatusStr;

        // Outgoing and incoming records give "<label> : <duration>". For example, 125 seconds
        // outgoing gives "<outgoing> : 2 <mins> 5 <secs>".
        if (status == 3) {
            detailStatusStr = context.getResources().getString(R.string.cdr_type_outgoing) + " : " + durationStr;
        } else if (status == 1) {
            detailStatusStr = context.getResources().getString(R.string.cdr_type_incoming) + " : " + durationStr;
        } else {
            // The missed-call branch returns its label alone, without the duration.
            detailStatusStr = context.getResources().getString(R.string.cdr_missed_call);
        }
        return detailStatusStr;
    }

    public boolean isBossSecretary() {
        // The constant-first equalsIgnoreCase means a null reason_partya yields false rather than
        // throwing.
        return "boss_extension".equalsIgnoreCase(reason_partya);
    }

    /**
     * Uses the same null-tolerant comparison, so a null path_type is neither a ring group nor a
     * queue.
     */
    public boolean isRingGroup() {
        return "RingGroup".equalsIgnoreCase(path_type);
    }

    public boolean isQueue() {
        return "Queue".equalsIgnoreCase(path_type);
    }

    /**
     * False only for a queue record whose can_del is not 1
     */
    public boolean canDelete(){
        return !isQueue() || can_del==1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber_type() {
        return number_type;
    }

    public void setNumber_type(String number_type) {
        this.number_type = number_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTalk_duration() {
        return talk_duration;
    }

    public void setTalk_duration(int talk_duration) {
        this.talk_duration = talk_duration;
    }

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public String getCaller_id() {
        return caller_id;
    }

    public void setCaller_id(String caller_id) {
        this.caller_id = caller_id;
    }

    public String getReason_partya() {
        return reason_partya;
    }

    public void setReason_partya(String reason_partya) {
        this.reason_partya = reason_partya;
    }

    public String getPath_type() {
        return path_type;
    }

    public void setPath_type(String path_type) {
        this.path_type = path_type;
    }

    public String getPath_name() {
        return path_name;
    }

    public void setPath_name(String path_name) {
        this.path_name = path_name;
    }

    public String getPath_number() {
        return path_number;
    }

    public void setPath_number(String path_number) {
        this.path_number = path_number;
    }

    public String getProcess_result() {
        return process_result;
    }

    public void setProcess_result(String process_result) {
        this.process_result = process_result;
    }

    public String getProcess_ext() {
        return process_ext;
    }

    public void setProcess_ext(String process_ext) {
        this.process_ext = process_ext;
    }

    public String getProcess_time() {
        return process_time;
    }

    public void setProcess_time(String process_time) {
        this.process_time = process_time;
    }

    public String getDod_number() {
        return dod_number;
    }

    public void setDod_number(String dod_number) {
        this.dod_number = dod_number;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public int getCan_del() {
        return can_del;
    }

    public void setCan_del(int can_del) {
        this.can_del = can_del;
    }

    @Override
    public int compareTo(CdrOnlineVo cdrOnlineVo) {
        // The arguments are reversed (other, this) so that a larger timestamp sorts first. With
        // this=200 and other=100, Long.compare(100, 200) returns -1, so this record comes first.
        // Long.compare also avoids the overflow that subtracting two longs and casting to int
        // could cause.
        return Long.compare(cdrOnlineVo.getTimestamp(), this.getTimestamp());
    }

    @Override
    public String toString() {
        // Lists every field. The object field is shown through its own toString, and a null field
        // prints as "null".
        return "CdrOnlineVo{" +
                "id=" + id +
                ", timestamp=" + timestamp +
                ", number='" + number + '\'' +
                ", number_type='" + number_type + '\'' +
                ", status=" + status +
                ", talk_duration=" + talk_duration +
                ", call_type='" + call_type + '\'' +
                ", uniqueid='" + uniqueid + '\'' +
                ", caller_id='" + caller_id + '\'' +
                ", reason_partya='" + reason_partya + '\'' +
                ", path_type='" + path_type + '\'' +
                ", path_name='" + path_name + '\'' +
                ", path_number='" + path_number + '\'' +
                ", process_result='" + process_result + '\'' +
                ", process_ext='" + process_ext + '\'' +
                ", process_time='" + process_time + '\'' +
                ", dod_number='" + dod_number + '\'' +
                ", object=" + object +
                ", contact_id=" + contact_id +
                ", contact_name='" + contact_name + '\'' +
                ", can_del=" + can_del +
                '}';
    }
}
