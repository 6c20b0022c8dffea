package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

/**
 * A device row of a presence's ring strategy: which device (its setting key, e.g.
 * "enb_ring1_mobile_client"), its name, whether it rings in this step, and whether it can be
 * chosen (a device rings in one step only).
 */
public class RingStrategyModel {

    /** Setting key: "enb_ring1_" or "enb_ring2_" followed by the device. */
    private final String rsType;
    /** Name of the device shown in the row. */
    private final String rsName;
    private boolean selectable;
    /** 1 when the device rings in this step. */
    private int enable;
    private boolean last;

    public RingStrategyModel(String rsType, String rsName, boolean selectable, int enable) {
        this.rsType = rsType;
        this.rsName = rsName;
        this.selectable = selectable;
        this.enable = enable;
    }

    public String getRsType() {
        return rsType;
    }

    /**
     * The text shown for the device.
     */
    public String getRsTypeResId() {
        return rsName;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * True when the other row is the same device in the other ring step (e.g.
     * "enb_ring1_endpoints" and "enb_ring2_endpoints").
     */
    public boolean isDifferentRingStep(RingStrategyModel other) {
        if (other == null || rsType == null || other.rsType == null) {
            return false;
        }
        String step = step(rsType);
        String otherStep = step(other.rsType);
        return step != null && otherStep != null && !step.equals(otherStep)
                && device(rsType).equals(device(other.rsType));
    }

    /** "ring1" or "ring2" of a key such as "enb_ring1_endpoints". */
    private static String step(String key) {
        if (key.startsWith("enb_ring1_")) return "ring1";
        if (key.startsWith("enb_ring2_")) return "ring2";
        return null;
    }

    private static String device(String key) {
        return key.substring("enb_ringN_".length());
    }

    @NonNull
    @Override
    public String toString() {
        return "RingStrategyModel{rsType='" + rsType + "', rsName='" + rsName + "', selectable=" + selectable
                + ", enable=" + enable + "}";
    }
}
