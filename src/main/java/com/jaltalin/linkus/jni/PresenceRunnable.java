package com.jaltalin.linkus.jni;

import java.util.concurrent.Callable;

/**
 * The queued part of SdkEventImpl.doPresenceChange: holds one presence change's fields and, when
 * the SDK pool runs it, saves them through SdkEventImpl.runPresenceChange.
 */
class PresenceRunnable implements Callable<Void> {
    private final String extId;
    private final String currentId;
    private final String presenceId;
    private final String stateInfo;
    private final String ALWAYSFORWARD;
    private final String atransferto;
    private final String atransfernum;
    private final String atransferext;
    private final String atransferprefix;
    private final String atransferqueue;
    private final String atransferringgroup;
    private final String atransferivr;
    private final String NOANSWERFORWARD;
    private final String ntransferto;
    private final String ntransfernum;
    private final String ntransferext;
    private final String ntransferprefix;
    private final String ntransferqueue;
    private final String ntransferringgroup;
    private final String ntransferivr;
    private final String BUSYFORWARD;
    private final String btransferto;
    private final String btransfernum;
    private final String btransferext;
    private final String btransferprefix;
    private final String btransferqueue;
    private final String btransferringgroup;
    private final String btransferivr;
    private final String dnd;
    private final String ringingpriority1;
    private final String ringingpriority2;
    private final String extension;

    PresenceRunnable(String extId, String currentId, String presenceId, String stateInfo,
            String ALWAYSFORWARD, String atransferto, String atransfernum, String atransferext,
            String atransferprefix, String atransferqueue, String atransferringgroup,
            String atransferivr, String NOANSWERFORWARD, String ntransferto, String ntransfernum,
            String ntransferext, String ntransferprefix, String ntransferqueue,
            String ntransferringgroup, String ntransferivr, String BUSYFORWARD, String btransferto,
            String btransfernum, String btransferext, String btransferprefix, String btransferqueue,
            String btransferringgroup, String btransferivr, String dnd, String ringingpriority1,
            String ringingpriority2, String extension) {
        this.extId = extId;
        this.currentId = currentId;
        this.presenceId = presenceId;
        this.stateInfo = stateInfo;
        this.ALWAYSFORWARD = ALWAYSFORWARD;
        this.atransferto = atransferto;
        this.atransfernum = atransfernum;
        this.atransferext = atransferext;
        this.atransferprefix = atransferprefix;
        this.atransferqueue = atransferqueue;
        this.atransferringgroup = atransferringgroup;
        this.atransferivr = atransferivr;
        this.NOANSWERFORWARD = NOANSWERFORWARD;
        this.ntransferto = ntransferto;
        this.ntransfernum = ntransfernum;
        this.ntransferext = ntransferext;
        this.ntransferprefix = ntransferprefix;
        this.ntransferqueue = ntransferqueue;
        this.ntransferringgroup = ntransferringgroup;
        this.ntransferivr = ntransferivr;
        this.BUSYFORWARD = BUSYFORWARD;
        this.btransferto = btransferto;
        this.btransfernum = btransfernum;
        this.btransferext = btransferext;
        this.btransferprefix = btransferprefix;
        this.btransferqueue = btransferqueue;
        this.btransferringgroup = btransferringgroup;
        this.btransferivr = btransferivr;
        this.dnd = dnd;
        this.ringingpriority1 = ringingpriority1;
        this.ringingpriority2 = ringingpriority2;
        this.extension = extension;
    }

    @Override
    public Void call() {
        return SdkEventImpl.runPresenceChange(extId, currentId, presenceId, stateInfo,
                ALWAYSFORWARD, atransferto, atransfernum, atransferext, atransferprefix,
                atransferqueue, atransferringgroup, atransferivr, NOANSWERFORWARD, ntransferto,
                ntransfernum, ntransferext, ntransferprefix, ntransferqueue, ntransferringgroup,
                ntransferivr, BUSYFORWARD, btransferto, btransfernum, btransferext, btransferprefix,
                btransferqueue, btransferringgroup, btransferivr, dnd, ringingpriority1,
                ringingpriority2, extension);
    }
}
