package com.jaltalin.linkus.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * What an avatar shows, passed to the avatar loader as JSON: the photo's address (a URL, a local
 * path or a default image), the OSS address of an extension photo, whether it is blurred, and the
 * name whose initial stands in when there is no photo.
 */
public class PhotoModel implements Serializable {

    private String photoAddr;
    private String ossPhotoAddr;
    private boolean blur;
    private String name;

    /** For JSON parsing. */
    public PhotoModel() {
    }

    public PhotoModel(String photoAddr, String name, boolean blur) {
        this(photoAddr, "", blur, name);
    }

    public PhotoModel(String photoAddr, String ossPhotoAddr, boolean blur, String name) {
        this.photoAddr = photoAddr;
        this.ossPhotoAddr = ossPhotoAddr;
        this.blur = blur;
        this.name = name;
    }

    public String getPhotoAddr() {
        return photoAddr;
    }

    public void setPhotoAddr(String photoAddr) {
        this.photoAddr = photoAddr;
    }

    public String getOssPhotoAddr() {
        return ossPhotoAddr;
    }

    public void setOssPhotoAddr(String ossPhotoAddr) {
        this.ossPhotoAddr = ossPhotoAddr;
    }

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return "PhotoModel{photoAddr='" + photoAddr + "', ossPhotoAddr='" + ossPhotoAddr + "', isBlur=" + blur
                + ", name='" + name + "'}";
    }
}
