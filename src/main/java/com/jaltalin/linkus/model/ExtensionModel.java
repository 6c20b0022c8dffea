package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.annotation.JSONField;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;

import java.io.Serializable;
import java.util.Objects;

import app.manager.ErrorReporter;

/**
 * An extension of the PBX: one row of the "extension" table, keyed by its number. Its details come
 * from the PBX's extension list (JSON keys such as ext_num, first_name, presence_information),
 * its call status and presence from status updates.
 */
@Entity(tableName = "extension")
public class ExtensionModel implements Serializable {

    /** Extension number. */
    @PrimaryKey
    @NonNull
    @JSONField(alternateNames = {"ext_num"})
    private String extension = "";
    /** Id of the extension on the PBX. */
    @JSONField(alternateNames = {"ext_id", "id"})
    private int extId;
    /** Display name, built from first and last name in the PBX's name format. */
    private String name;
    @JSONField(alternateNames = {"first_name"})
    private String firstName;
    @JSONField(alternateNames = {"last_name"})
    private String lastName;
    /** Outbound caller ID of the extension. */
    @JSONField(alternateNames = {"caller_id"})
    private String callerid;
    /** Photo file name on the PBX. */
    @JSONField(alternateNames = {"photo"})
    private String photoUri;
    @JSONField(alternateNames = {"oss_photo"})
    private String ossphotoaddr;
    @JSONField(alternateNames = {"photo_sync_version"})
    private int photoVersion;
    /** Presence text the user wrote. */
    @JSONField(alternateNames = {"presence_information"})
    private String presenceInfo;
    /** Presence: a number or a name such as "available", "away", "do_not_disturb". */
    @JSONField(alternateNames = {"presence_status"})
    private String presenceId;
    /** Call status: 2 busy, 4 offline, 8 ringing, 100 deleted, else idle. */
    private int status;
    @JSONField(alternateNames = {"email_addr"})
    private String email;
    @JSONField(alternateNames = {"mobile_number"})
    private String mobile;
    @JSONField(alternateNames = {"im_id"})
    private String imId;
    private String title;

    /** Set when the extension was found by its caller ID rather than its own numbers. */
    @Ignore
    private transient boolean callerIdMatch;
    @Ignore
    private transient AlphaIndex pinyinModel;

    public ExtensionModel() {
    }

    @NonNull
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension == null ? "" : extension;
    }

    public int getExtId() {
        return extId;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.pinyinModel = null;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCallerid() {
        return callerid;
    }

    public void setCallerid(String callerid) {
        this.callerid = callerid;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getOssphotoaddr() {
        return ossphotoaddr;
    }

    public void setOssphotoaddr(String ossphotoaddr) {
        this.ossphotoaddr = ossphotoaddr;
    }

    public int getPhotoVersion() {
        return photoVersion;
    }

    public void setPhotoVersion(int photoVersion) {
        this.photoVersion = photoVersion;
    }

    public String getPresenceInfo() {
        return presenceInfo;
    }

    public void setPresenceInfo(String presenceInfo) {
        this.presenceInfo = presenceInfo;
    }

    public String getPresenceId() {
        return presenceId;
    }

    public void setPresenceId(String presenceId) {
        this.presenceId = presenceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isCallerIdMatch() {
        return callerIdMatch;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setCallerIdMatch(boolean callerIdMatch) {
        this.callerIdMatch = callerIdMatch;
    }

    /**
     * Where the photo is loaded from, or null when the extension has none.
     */
    @JSONField(serialize = false)
    public String getPhotoPath() {
        if (TextUtils.isEmpty(photoUri)) {
            return null;
        }
        return ErrorReporter.getPhotoBaseUrl() + photoUri;
    }

    /**
     * The spelling of the name used by searches.
     */
    @JSONField(serialize = false)
    public AlphaIndex getPinyinModel() {
        if (pinyinModel == null) {
            pinyinModel = AlphaHelper.getInstance().parse(name);
        }
        return pinyinModel;
    }

    /**
     * Index letter of the name in the alphabetic list: "A" to "Z" or "#".
     */
    @JSONField(serialize = false)
    public String getSortLetters() {
        return getPinyinModel().getSortLetter();
    }

    /**
     * True when the number is one of the extension's own: its extension or mobile number.
     */
    public boolean containsNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return number.equals(extension) || number.equals(mobile);
    }

    /**
     * True when the extension calls out with a caller ID other than its extension number.
     */
    public boolean callerIdChange() {
        return !TextUtils.isEmpty(callerid) && !callerid.equals(extension);
    }

    /**
     * True when the number is the extension's caller ID.
     */
    public boolean isCallerId(String number) {
        return !TextUtils.isEmpty(callerid) && Objects.equals(callerid, number);
    }

    @NonNull
    @Override
    public String toString() {
        return "ExtensionModel{extension='" + extension + "', extId=" + extId + ", name='" + name
                + "', status=" + status + ", presenceId='" + presenceId + "', mobile='" + mobile
                + "', callerid='" + callerid + "', imId='" + imId + "'}";
    }
}
