package com.jaltalin.linkus.libs.utils.remoteControlUtil;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus while a call rings or goes on, so that other apps pause their playback
 * and the headset button belongs to the call ({@link MediaButtonReceiver}); gives it back when
 * the call ends.
 */
public final class RemoteControlManager {

    /** Stream code of a ringing call. */
    private static final int STREAM_RING = 1;

    private static final RemoteControlManager INSTANCE = new RemoteControlManager();

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private volatile boolean registered;

    private final AudioManager.OnAudioFocusChangeListener defaultListener = focusChange -> {
        // While ringing the focus is only held; losing it changes nothing.
    };

    private RemoteControlManager() {
    }

    public static RemoteControlManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the audio focus for a ringing call (streamType 1: the ring stream, held while it
     * rings) or, for any other code, for the voice call stream.
     */
    @SuppressWarnings("deprecation")
    public synchronized void register(AudioManager audioManager, int streamType) {
        if (audioManager == null) {
            return;
        }
        int stream = streamType == STREAM_RING ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
        request(audioManager, defaultListener, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Takes the audio focus for a call on the voice call stream; the listener hears of focus
     * changes until {@link #unregister}.
     */
    public synchronized void register(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager == null) {
            return;
        }
        request(audioManager, listener != null ? listener : defaultListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Gives the audio focus back and returns the audio mode to normal.
     */
    @SuppressWarnings("deprecation")
    public synchronized void unregister(Context context) {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        audioManager = null;
        focusListener = null;
        registered = false;
        if (context != null) {
            RemoteControlUtil.getInstance().setContext(context);
        }
        if (RemoteControlUtil.getInstance().getMode() != RemoteControlUtil.MODE_NORMAL) {
            RemoteControlUtil.getInstance().setMode(RemoteControlUtil.MODE_NORMAL);
        }
    }

    /**
     * True between a register and the next unregister.
     */
    boolean isRegistered() {
        return registered;
    }

    @SuppressWarnings("deprecation")
    private void request(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, int stream, int gain) {
        // A focus held with another listener is given back first, so only one request is open.
        if (audioManager != null && focusListener != null && focusListener != listener) {
            audioManager.abandonAudioFocus(focusListener);
        }
        audioManager = manager;
        focusListener = listener;
        manager.requestAudioFocus(listener, stream, gain);
        registered = true;
    }
}
