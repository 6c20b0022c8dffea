package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * The logged-in user's settings on a P-series PBX (the "extension" part of its presence info):
 * recording rights, clients, automatic presence switches and the temporary presence.
 */
public class PSeriesUserInfo implements Serializable {

    /** 1 when the user may view recordings. */
    private int enb_view_record;
    /** Recording control: 1 allowed, 2 allowed and started, else not. */
    private int enb_ctl_record;
    private int enb_desktop_client;
    private int enb_web_client;
    /** 1 when the extension counts busy while any of its devices is in a call. */
    private int enb_all_busy_mode;
    /** Presence set automatically in office hours. */
    private String presence_office_time_switch;
    /** Presence set automatically outside office hours. */
    private String presence_other_time_switch;
    /** Presence set automatically at break time. */
    private String presence_break_time_switch;
    /** Presence set automatically on holidays. */
    private String presence_holiday_switch;
    /** When the temporary presence ends, in seconds since the epoch; 0 for none. */
    private int temporary_presence_expire_time;

    public int getEnb_view_record() {
        return enb_view_record;
    }

    public void setEnb_view_record(int enb_view_record) {
        this.enb_view_record = enb_view_record;
    }

    public int getEnb_ctl_record() {
        return enb_ctl_record;
    }

    public void setEnb_ctl_record(int enb_ctl_record) {
        this.enb_ctl_record = enb_ctl_record;
    }

    public int getEnb_desktop_client() {
        return enb_desktop_client;
    }

    public void setEnb_desktop_client(int enb_desktop_client) {
        this.enb_desktop_client = enb_desktop_client;
    }

    public int getEnb_web_client() {
        return enb_web_client;
    }

    public void setEnb_web_client(int enb_web_client) {
        this.enb_web_client = enb_web_client;
    }

    public int getEnb_all_busy_mode() {
        return enb_all_busy_mode;
    }

    public void setEnb_all_busy_mode(int enb_all_busy_mode) {
        this.enb_all_busy_mode = enb_all_busy_mode;
    }

    public String getPresence_office_time_switch() {
        return presence_office_time_switch;
    }

    public void setPresence_office_time_switch(String presence_office_time_switch) {
        this.presence_office_time_switch = presence_office_time_switch;
    }

    public String getPresence_other_time_switch() {
        return presence_other_time_switch;
    }

    public void setPresence_other_time_switch(String presence_other_time_switch) {
        this.presence_other_time_switch = presence_other_time_switch;
    }

    public String getPresence_break_time_switch() {
        return presence_break_time_switch;
    }

    public void setPresence_break_time_switch(String presence_break_time_switch) {
        this.presence_break_time_switch = presence_break_time_switch;
    }

    public String getPresence_holiday_switch() {
        return presence_holiday_switch;
    }

    public void setPresence_holiday_switch(String presence_holiday_switch) {
        this.presence_holiday_switch = presence_holiday_switch;
    }

    public int getTemporary_presence_expire_time() {
        return temporary_presence_expire_time;
    }

    public void setTemporary_presence_expire_time(int temporary_presence_expire_time) {
        this.temporary_presence_expire_time = temporary_presence_expire_time;
    }
}
