/*
 * Plain bean with one String per report key, so each value keeps the PBX's text as is, and a key
 * the report lacks stays null. The accessors keep the fields' underscores, so a mapper that names
 * properties from get/set, as fastjson does, sees setRx_avg_jitter as rx_avg_jitter; renaming an
 * accessor changes the key it matches.
 */
package com.jaltalin.linkus.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The call report stored with a call record (JSON text of the CDR): the network, codec and the
 * receive / transmit statistics shown by CallQualityPopupView. All values are kept as the text the
 * PBX sent.
 */
public class CallQualityVo implements Serializable {
    private String network_type;
    private String codec;
    private String duration;
    /**
     * rx and the three rx_ fields describe the received direction; tx and the tx_ fields below
     * mirror them, key for key, for the transmitted direction.
     */
    private String rx;
    /** Lost fraction of received packets, e.g. "0.012". */
    private String rx_lost;
    private String rx_avg_jitter;
    private String rx_max_jitter;
    private String tx;
    private String tx_lost;
    private String tx_avg_jitter;
    private String tx_max_jitter;

    public String getNetwork_type() {
        return network_type;
    }

    public String getCodec() {
        return codec;
    }

    public String getDuration() {
        return duration;
    }

    public String getRx() {
        return rx;
    }

    /**
     * Returns the text unparsed: "0.012" parses to 0.012, which is 1.2 % of the received packets.
     */
    public String getRx_lost() {
        return rx_lost;
    }

    public String getRx_avg_jitter() {
        return rx_avg_jitter;
    }

    public String getRx_max_jitter() {
        return rx_max_jitter;
    }

    public String getTx() {
        return tx;
    }

    public String getTx_lost() {
        return tx_lost;
    }

    public String getTx_avg_jitter() {
        return tx_avg_jitter;
    }

    public String getTx_max_jitter() {
        return tx_max_jitter;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public void setRx_lost(String rx_lost) {
        this.rx_lost = rx_lost;
    }

    public void setRx_avg_jitter(String rx_avg_jitter) {
        this.rx_avg_jitter = rx_avg_jitter;
    }

    public void setRx_max_jitter(String rx_max_jitter) {
        this.rx_max_jitter = rx_max_jitter;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public void setTx_lost(String tx_lost) {
        this.tx_lost = tx_lost;
    }

    public void setTx_avg_jitter(String tx_avg_jitter) {
        this.tx_avg_jitter = tx_avg_jitter;
    }

    public void setTx_max_jitter(String tx_max_jitter) {
        this.tx_max_jitter = tx_max_jitter;
    }

    @NonNull
    @Override
    public String toString() {
        // Quotes every value, so a missing key and a value that is the text "null" both print the
        // same way, e.g. codec='null'.
        return "CallQualityVo{" +
                "network_type='" + network_type + '\'' +
                ", codec='" + codec + '\'' +
                ", duration='" + duration + '\'' +
                ", rx='" + rx + '\'' +
                ", rx_lost='" + rx_lost + '\'' +
                ", rx_avg_jitter='" + rx_avg_jitter + '\'' +
                ", rx_max_jitter='" + rx_max_jitter + '\'' +
                ", tx='" + tx + '\'' +
                ", tx_lost='" + tx_lost + '\'' +
                ", tx_avg_jitter='" + tx_avg_jitter + '\'' +
                ", tx_max_jitter='" + tx_max_jitter + '\'' +
                '}';
    }
}
