package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A problem the user can tick in a bug report, with its issue code.
 */
public class ProblemOptionModel implements Serializable {

    /** String resource of the problem's text. */
    private int textResId;
    /** Code sent with the report, e.g. "I0101". */
    private String issueCode;
    private boolean checked;

    public ProblemOptionModel(int textResId, String issueCode, boolean checked) {
        this.textResId = textResId;
        this.issueCode = issueCode;
        this.checked = checked;
    }

    public int getTextResId() {
        return textResId;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProblemOptionModel{textResId=" + textResId + ", issueCode=" + issueCode + ", checked=" + checked + "}";
    }
}
