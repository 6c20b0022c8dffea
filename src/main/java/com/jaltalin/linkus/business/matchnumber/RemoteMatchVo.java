package com.jaltalin.linkus.business.matchnumber;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.model.PhotoModel;

import app.manager.ErrorReporter;

import java.io.Serializable;

/**
 * A number matched to a contact by the PBX's contact search ("contacts/matchall") or by a call
 * record's contact name, when the contact is not among the local ones.
 */
public class RemoteMatchVo implements Serializable {
    private final String number;
    private final String name;
    private final String company;

    public RemoteMatchVo(String number, String name, String company) {
        this.number = number;
        this.name = name;
        this.company = company;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    /**
     * The avatar description (PhotoModel JSON): the default picture labelled with the name.
     */
    public String getPhotoUrl() {
        return JSON.toJSONString(buildPhoto());
    }

    /**
     * Like {@link #getPhotoUrl()}, blurred (for call screens).
     */
    public String getBlurUrl() {
        PhotoModel photo = buildPhoto();
        photo.setBlur(true);
        return JSON.toJSONString(photo);
    }

    private PhotoModel buildPhoto() {
        String label = TextUtils.isEmpty(name) ? number : name;
        return new PhotoModel(ErrorReporter.getFilePath("uploadphoto2.jpg"), "", false, label == null ? "" : label);
    }

    @NonNull
    @Override
    public String toString() {
        return "RemoteMatchVo{" +
                "number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", company='" + company + '\'' +
                '}';
    }
}
