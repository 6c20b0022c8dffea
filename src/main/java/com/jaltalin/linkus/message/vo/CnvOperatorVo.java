package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * An operation done on a conversation (elsewhere), as passed on with ChatUnreadCountEvent.
 */
public class CnvOperatorVo implements Serializable {
    private final int cnvId;
    /** "read", "muted", "archived", "transfer", "pickup" or "delete". */
    private final String operat;
    private final int value;
    /** Extra text, e.g. who picked the conversation up. */
    private final String param;

    public CnvOperatorVo(int cnvId, String operat, int value, String param) {
        this.cnvId = cnvId;
        this.operat = operat;
        this.value = value;
        this.param = param;
    }

    public int getCnvId() {
        return cnvId;
    }

    public String getOperat() {
        return operat;
    }

    public String getParam() {
        return param;
    }

    @NonNull
    @Override
    public String toString() {
        return "CnvOperatorVo{" +
                "cnvId=" + cnvId +
                ", operat='" + operat + '\'' +
                ", value=" + value +
                ", param='" + param + '\'' +
                '}';
    }
}
