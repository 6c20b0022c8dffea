package com.jaltalin.linkus.im.api;

import android.content.Context;
import android.text.TextUtils;

import com.jaltalin.linkus.im.NimPushContentProvider;
import com.jaltalin.linkus.im.NimSDKOptionConfig;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.model.Team;

import log.Logger;

/**
 * Entry of the IM UI kit: set up once by {@link #init}, it keeps the kit's options, its file
 * folders, the push content provider of sent messages and the lookup of teams.
 */
public final class NimUIKit {

    private static UIKitOptions options;
    private static NimPushContentProvider pushContentProvider;
    private static final TeamProvider teamProvider = new TeamProvider();

    private NimUIKit() {
    }

    /**
     * Sets the kit up: its options, its file folders (under options.appCacheDir) and the screen
     * metrics its views use.
     */
    public static void init(Context context, UIKitOptions options) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NimUIKit.options = options != null ? options : new UIKitOptions();
        if (TextUtils.isEmpty(NimUIKit.options.appCacheDir)) {
            NimUIKit.options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(appContext) + "/im";
        }
        StorageUtil.init(appContext, NimUIKit.options.appCacheDir);
        ScreenUtil.init(appContext);
        Logger.info("NimUIKit init appCacheDir=%s", NimUIKit.options.appCacheDir);
    }

    /** The provider of the push payload of messages the user sends. */
    public static void setCustomPushContentProvider(NimPushContentProvider provider) {
        pushContentProvider = provider;
    }

    public static NimPushContentProvider getCustomPushContentProvider() {
        return pushContentProvider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }

    /**
     * Opens the IM contact picker with these options; its result comes back to the activity under
     * requestCode (100 and 101 make a chat of the picked contacts, 102 returns their accounts).
     */
    public static void startContactSelector_(Context context, ImContactsActivity.Option option, int requestCode) {
        ImContactsActivity.startActivityForResult(context, option, requestCode);
    }

    /** Logs the IM account out of the IM SDK. */
    public static void logout() {
        Logger.info("NimUIKit logout");
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Looks teams up in the IM SDK.
     */
    public static final class TeamProvider {

        private TeamProvider() {
        }

        /** The team with this id, or null when there is none. */
        public Team getTeamById(String teamId) {
            if (TextUtils.isEmpty(teamId)) {
                return null;
            }
            return NIMSDK.getTeamService().queryTeamBlock(teamId);
        }
    }
}
