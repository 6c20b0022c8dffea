package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply of "omnichannel/alloweddids": the numbers the user may send SMS from.
 */
public class DidsResponseVo extends ResponseVo {
    private List<DidVo> dids;
    /** Id of the DID chosen last time. */
    private int last_selected_did;
    /** Country chosen last time, as "code-country" (e.g. "86-CN"). */
    private String last_country_code;

    public List<DidVo> getDids() {
        return dids;
    }

    public int getLast_selected_did() {
        return last_selected_did;
    }

    public String getLast_country_code() {
        return last_country_code;
    }

    public void setDids(List<DidVo> dids) {
        this.dids = dids;
    }

    public void setLast_selected_did(int last_selected_did) {
        this.last_selected_did = last_selected_did;
    }

    public void setLast_country_code(String last_country_code) {
        this.last_country_code = last_country_code;
    }

    @NonNull
    @Override
    public String toString() {
        return "DidsResponseVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", dids=" + dids +
                ", last_selected_did=" + last_selected_did +
                ", last_country_code='" + last_country_code + '\'' +
                '}';
    }
}
