/*
 * Plain holder for a call record's processing update: cdr_id plus the process_ext, process_result
 * and process_time strings. There is one getter and setter per field and no validation, so any
 * field stays null or 0 until set.
 */
package com.jaltalin.linkus.business.calllog.online.process;

public class ProcessUpdateVO {
    private int cdr_id;
    private String process_ext;
    private String process_result;
    private String process_time;

    public int getCdr_id() {
        return cdr_id;
    }

    public String getProcess_ext() {
        return process_ext;
    }

    public String getProcess_result() {
        return process_result;
    }

    public String getProcess_time() {
        return process_time;
    }

    public void setCdr_id(int cdr_id) {
        this.cdr_id = cdr_id;
    }

    public void setProcess_ext(String process_ext) {
        this.process_ext = process_ext;
    }

    public void setProcess_result(String process_result) {
        this.process_result = process_result;
    }

    public void setProcess_time(String process_time) {
        this.process_time = process_time;
    }
}
