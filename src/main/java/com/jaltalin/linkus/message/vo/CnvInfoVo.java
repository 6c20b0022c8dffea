/*
 * Groups the channel details of one conversation: the user, the Facebook page name, the live chat
 * channel name, a website domain and the pre-chat form. Which of these are filled depends on the
 * conversation's channel, so any of them can be null. The class only stores the values and prints
 * them.
 */
package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Channel details of a conversation, from "chat/cnv_info".
 */
public class CnvInfoVo implements Serializable {
    /**
     * The user on the other side of the conversation; null until set.
     */
    private UserVo user_info;
    /** Facebook page. */
    private String page_name;
    /** Live chat channel. */
    private String channel_name;
    /**
     * Kept as plain text; no format is checked here.
     */
    private String website_domain;
    /**
     * The pre-chat form details; null until set.
     */
    private PreChatFormVo pre_chat_form;

    public UserVo getUser_info() {
        return user_info;
    }

    public String getPage_name() {
        return page_name;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getWebsite_domain() {
        return website_domain;
    }

    public PreChatFormVo getPre_chat_form() {
        return pre_chat_form;
    }

    public void setUser_info(UserVo user_info) {
        this.user_info = user_info;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setWebsite_domain(String website_domain) {
        this.website_domain = website_domain;
    }

    public void setPre_chat_form(PreChatFormVo pre_chat_form) {
        this.pre_chat_form = pre_chat_form;
    }

    @NonNull
    @Override
    public String toString() {
        // Nested user_info and pre_chat_form print through their own toString, and the string
        // fields print in quotes.
        return "CnvInfoVo{" +
                "user_info=" + user_info +
                ", page_name='" + page_name + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", website_domain='" + website_domain + '\'' +
                ", pre_chat_form=" + pre_chat_form +
                '}';
    }
}
