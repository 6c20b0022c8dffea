package com.jaltalin.linkus.manager.callState.model;

import java.io.Serializable;

/**
 * Quality report of an ended call: what the SIP stack measured, completed with the device and
 * network and sent to the PBX as JSON (the same keys as a call log's quality report).
 */
public class CallReportModel implements Serializable {

    /** When the call ended, in ms (as text). */
    private String timestamp;
    /** The end time formatted. */
    private String date;
    /** Call log id of the call. */
    private String cdr_id;
    private String device_brand;
    private String device_model;
    /** "wifi" or "mobile". */
    private String network_type;
    private String codec;
    /** Talk time in seconds. */
    private String duration;
    /** Packets received. */
    private String rx;
    /** Lost fraction of received packets. */
    private String rx_lost;
    private String rx_avg_jitter;
    private String rx_max_jitter;
    /** Packets sent. */
    private String tx;
    private String tx_lost;
    private String tx_avg_jitter;
    private String tx_max_jitter;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCdr_id() {
        return cdr_id;
    }

    public void setCdr_id(String cdr_id) {
        this.cdr_id = cdr_id;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getRx_lost() {
        return rx_lost;
    }

    public void setRx_lost(String rx_lost) {
        this.rx_lost = rx_lost;
    }

    public String getRx_avg_jitter() {
        return rx_avg_jitter;
    }

    public void setRx_avg_jitter(String rx_avg_jitter) {
        this.rx_avg_jitter = rx_avg_jitter;
    }

    public String getRx_max_jitter() {
        return rx_max_jitter;
    }

    public void setRx_max_jitter(String rx_max_jitter) {
        this.rx_max_jitter = rx_max_jitter;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public String getTx_lost() {
        return tx_lost;
    }

    public void setTx_lost(String tx_lost) {
        this.tx_lost = tx_lost;
    }

    public String getTx_avg_jitter() {
        return tx_avg_jitter;
    }

    public void setTx_avg_jitter(String tx_avg_jitter) {
        this.tx_avg_jitter = tx_avg_jitter;
    }

    public String getTx_max_jitter() {
        return tx_max_jitter;
    }

    public void setTx_max_jitter(String tx_max_jitter) {
        this.tx_max_jitter = tx_max_jitter;
    }
}
