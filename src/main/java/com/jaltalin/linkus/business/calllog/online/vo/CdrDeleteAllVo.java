package com.jaltalin.linkus.business.calllog.online.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Notice that all call records were deleted.
 */
public class CdrDeleteAllVo implements Serializable {
    /** "success" when all records were deleted. */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @NonNull
    @Override
    public String toString() {
        return "CdrDeleteAllVo{" +
                "result='" + result + '\'' +
                '}';
    }
}
