// Stand-in for HMS Core's ActivityMgr (com.huawei.hms.support.common), which no registry here serves:
// holds the application that HMS calls would use.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application application) {
        this.application = application;
    }
}
