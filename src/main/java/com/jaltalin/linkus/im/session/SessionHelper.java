package com.jaltalin.linkus.im.session;

import android.content.Context;
import android.text.TextUtils;

import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.session.action.FileAction;

import log.Logger;

/**
 * Opens IM chat sessions.
 */
public final class SessionHelper {

    private static boolean initialized;

    private SessionHelper() {
    }

    /**
     * Called once IM is set up (App.initIm). The in-memory IM SDK needs no message types, view
     * holders or filters registered for sessions, so this only marks the sessions ready.
     */
    public static void init() {
        initialized = true;
        Logger.info("SessionHelper init");
    }

    /** What a one-to-one chat offers besides text: sending a file. */
    public static SessionCustomization getMyP2pCustomization() {
        return newCustomization();
    }

    /** What a team chat offers besides text: sending a file. */
    public static SessionCustomization getTeamCustomization() {
        return newCustomization();
    }

    /** A fresh customization each time: its actions get tied to the chat that shows them. */
    private static SessionCustomization newCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions.add(new FileAction());
        return customization;
    }

    /** Opens the one-to-one chat with the IM account. */
    public static void startP2PSession(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        Logger.info("SessionHelper startP2PSession account=%s initialized=%b", account, initialized);
        P2PImActivity.start(context, account);
    }
}
