package nfc;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What an NFC tag of a PBX holds: the device serial number, its basic info and its network info
 * (JSON objects with numeric string keys, see NFCConstants), and the network settings the user
 * has chosen to write back ({@link #getData()}, confirmed by the user before writing).
 */
public class NFCData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sn;
    private String basicInfo;
    private String networkInfo;
    private String data;
    private boolean confirmed;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(String basicInfo) {
        this.basicInfo = basicInfo;
    }

    public String getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /** A tag of a PBX: it names the device's serial number. */
    public boolean isValid() {
        return !TextUtils.isEmpty(sn);
    }

    /** The device has reported its network settings onto the tag (it has been set up). */
    public boolean isConfigured() {
        return isValid() && !TextUtils.isEmpty(networkInfo) && !"{}".equals(networkInfo.trim());
    }
}
