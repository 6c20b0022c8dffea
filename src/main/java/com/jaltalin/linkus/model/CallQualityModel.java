/*
 * Holds five call-quality metrics as text. They are set either all at once through the
 * five-argument constructor, or one by one through setters after the no-argument constructor. No
 * value is parsed or checked, so any text, null included, is kept exactly as given.
 */
package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Live quality of the current call as the SIP stack reports it ("--" when unknown).
 */
public class CallQualityModel implements Serializable {

    /** Round-trip time in ms. */
    private String rtt;
    /**
     * Loss rate of sent packets, kept as the reported text.
     */
    private String txLossRate;
    /**
     * Loss rate of received packets, kept as the reported text.
     */
    private String rxLossRate;
    /** Jitter in ms. */
    private String txJitter;
    /**
     * Jitter of received packets, kept as text like txJitter.
     */
    private String rxJitter;

    /** For JSON parsing. */
    public CallQualityModel() {
    }

    /**
     * Arguments are positional: rtt, tx loss, rx loss, tx jitter, rx jitter. Swapping two of them
     * still compiles but mislabels the values.
     */
    public CallQualityModel(String rtt, String txLossRate, String rxLossRate, String txJitter, String rxJitter) {
        this.rtt = rtt;
        this.txLossRate = txLossRate;
        this.rxLossRate = rxLossRate;
        this.txJitter = txJitter;
        this.rxJitter = rxJitter;
    }

    public String getRtt() {
        return rtt;
    }

    public void setRtt(String rtt) {
        this.rtt = rtt;
    }

    public String getTxLossRate() {
        return txLossRate;
    }

    public void setTxLossRate(String txLossRate) {
        this.txLossRate = txLossRate;
    }

    public String getRxLossRate() {
        return rxLossRate;
    }

    public void setRxLossRate(String rxLossRate) {
        this.rxLossRate = rxLossRate;
    }

    public String getTxJitter() {
        return txJitter;
    }

    public void setTxJitter(String txJitter) {
        this.txJitter = txJitter;
    }

    public String getRxJitter() {
        return rxJitter;
    }

    public void setRxJitter(String rxJitter) {
        this.rxJitter = rxJitter;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints every metric; a null value appears as "null".
        return "CallQualityModel{rtt=" + rtt + ", txLossRate=" + txLossRate + ", rxLossRate=" + rxLossRate + ", txJitter=" + txJitter + ", rxJitter=" + rxJitter + "}";
    }
}
