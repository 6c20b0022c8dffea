package com.jaltalin.linkus.message.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PhotoModel;

import app.extension.sync.ExtensionManager;
import app.manager.ErrorReporter;

import java.io.Serializable;

/**
 * A party of a conversation: the sender of a message, or the other side ("to_user") of a
 * conversation.
 * <p>
 * user_type: 1 an extension of the PBX, 4 a Facebook user, 5 a live chat visitor; other values are
 * outside numbers (SMS, WhatsApp).
 */
public class UserVo implements Serializable {
    private int user_id;
    private int user_type;
    /** Number of the party: extension number, phone number, PSID, visitor id. */
    private String user_no;
    private String username;
    private String name;
    private String ext_num;
    /** Avatar url (Facebook). */
    private String avatar;
    /** Id of the matched contact, "0" when none. */
    private String contact_id;
    /** "extension", "company" or "personal" for a matched contact. */
    private String contact_type;
    /** Where the party came from, "<did>.<channel>". */
    private String user_source;
    /** The last of our messages this party has read (live chat). */
    private int read_msg_id;

    public int getUser_type() {
        return user_type;
    }

    public String getUser_no() {
        return user_no;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getContact_type() {
        return contact_type;
    }

    public String getUser_source() {
        return user_source;
    }

    public int getRead_msg_id() {
        return read_msg_id;
    }

    /**
     * The avatar description (PhotoModel JSON) that AvatarImageView loads: an extension's own
     * photo when the party is a known extension with a photo, otherwise the default picture
     * labelled with the name, or with the last three characters of the number when there is no
     * name.
     */
    @JSONField(serialize = false)
    public String getPhotoPath() {
        if (user_type == 1 && !TextUtils.isEmpty(user_no)) {
            ExtensionModel extension = ExtensionManager.getInstance().getByUserNo(user_no);
            if (extension != null && !TextUtils.isEmpty(extension.getPhotoPath())) {
                return JSON.toJSONString(new PhotoModel(extension.getPhotoPath(), extension.getOssphotoaddr(), false, extension.getName()));
            }
        }
        String label = name;
        if (TextUtils.isEmpty(label)) {
            String number = user_no == null ? "" : user_no;
            int length = number.length();
            label = length > 3 ? number.substring(length - 3) : number;
        }
        return JSON.toJSONString(new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, label));
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExt_num(String ext_num) {
        this.ext_num = ext_num;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public void setUser_source(String user_source) {
        this.user_source = user_source;
    }

    public void setRead_msg_id(int read_msg_id) {
        this.read_msg_id = read_msg_id;
    }

    @NonNull
    @Override
    public String toString() {
        return "UserVo{" +
                "user_id=" + user_id +
                ", user_type=" + user_type +
                ", user_no='" + user_no + '\'' +
                ", username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", ext_num='" + ext_num + '\'' +
                ", avatar='" + avatar + '\'' +
                ", contact_id='" + contact_id + '\'' +
                ", contact_type='" + contact_type + '\'' +
                ", user_source='" + user_source + '\'' +
                ", read_msg_id=" + read_msg_id +
                '}';
    }
}
