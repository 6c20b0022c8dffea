// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the push do-not-disturb setting.
package com.netease.nimlib.sdk.settings.model;

public class NoDisturbConfig {
    private final boolean open;
    private final String startTime;
    private final String stopTime;

    public NoDisturbConfig(boolean open, String startTime, String stopTime) {
        this.open = open;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public boolean isOpen() {
        return open;
    }

    /** "HH:mm". */
    public String getStartTime() {
        return startTime;
    }

    /** "HH:mm". */
    public String getStopTime() {
        return stopTime;
    }
}
