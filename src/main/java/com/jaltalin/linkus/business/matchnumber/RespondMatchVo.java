/*
 * Holds the name and company of a contact-match reply, next to the error code and message it
 * inherits from ResponseVo.
 */
package com.jaltalin.linkus.business.matchnumber;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.message.vo.ResponseVo;

/**
 * Reply of "contacts/matchall": the contact a number belongs to.
 */
public class RespondMatchVo extends ResponseVo {
    private String name;
    private String company;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @NonNull
    @Override
    public String toString() {
        // The inherited errcode and errmsg are included, so a logged reply also shows why a match
        // failed.
        return "RespondMatchVo{" +
                "errcode=" + getErrcode() +
                ", errmsg='" + getErrmsg() + '\'' +
                ", name='" + name + '\'' +
                ", company='" + company + '\'' +
                '}';
    }
}
