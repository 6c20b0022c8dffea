package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Result of an SDK or server operation: a code (0 is success) and an object, which holds the
 * reply (usually its JSON text, or what a caller parsed from it) or, on failure, an error message.
 */
public class ResultModel implements Serializable {

    private int code;
    private Object object;

    public ResultModel() {
    }

    public ResultModel(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * The error text of a failed result: its object when that is a message string, else null.
     */
    public String getErrorMsg() {
        return !isSuccess() && object instanceof String ? (String) object : null;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResultModel{code=" + code + ", object=" + object + "}";
    }
}
