package com.jaltalin.linkus.libs.utils.remoteControlUtil;

import android.content.Context;
import android.media.AudioManager;

/**
 * The audio mode of a call that the SDK sets up itself (a conference it starts): the SDK hands
 * over the context, then switches the phone to call audio with {@link #setMode}.
 * {@link RemoteControlManager#unregister} puts it back to normal when the call ends.
 */
public final class RemoteControlUtil {

    /** Normal audio. */
    static final int MODE_NORMAL = 0;
    /** Call audio (voice over IP). */
    static final int MODE_IN_CALL = 1;

    private static final RemoteControlUtil INSTANCE = new RemoteControlUtil();

    private Context context;
    private volatile int mode = MODE_NORMAL;

    private RemoteControlUtil() {
    }

    public static RemoteControlUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The context whose audio service {@link #setMode} uses; its application context is kept.
     */
    public synchronized void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    /**
     * {@link #MODE_IN_CALL} switches the audio to communication mode, {@link #MODE_NORMAL} back.
     * Without a context only the mode is stored.
     */
    public synchronized void setMode(int mode) {
        this.mode = mode;
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(mode == MODE_IN_CALL ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        }
    }

    /**
     * The mode last set.
     */
    int getMode() {
        return mode;
    }
}
