/*
 * Immutable holder for a single avatar string, fixed at construction and read back by its getter;
 * toString prints it inside single quotes.
 */
package com.jaltalin.linkus.message.facebook;

import androidx.annotation.NonNull;

public class FacebookAvatarVo {
    private final String avatar;

    public FacebookAvatarVo(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    @NonNull
    @Override
    public String toString() {
        return "FaceBookAvatarVo{" +
                "avatar='" + avatar + '\'' +
                '}';
    }
}
