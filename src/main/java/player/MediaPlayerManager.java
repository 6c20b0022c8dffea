package player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import events.MediaPlayerEvent;
import log.Logger;

/**
 * The one player of the voicemail and recording lists. {@link #prepare(String)} loads a file;
 * when it is ready a sticky MediaPlayerEvent(1) is posted, when it has played to its end (or
 * cannot be played) a sticky MediaPlayerEvent(2). Positions and lengths are in milliseconds.
 */
public class MediaPlayerManager {
    private static volatile MediaPlayerManager instance;

    private MediaPlayer mediaPlayer;
    private boolean prepared;

    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        return instance;
    }

    private MediaPlayerManager() {
    }

    /**
     * Drops the file played so far and loads path (a local file or a URL) in the background.
     */
    public synchronized void prepare(String path) {
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(mp -> onPrepared(player));
        player.setOnCompletionListener(mp -> onCompletion(player));
        player.setOnErrorListener((mp, what, extra) -> onError(player, what, extra));
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Logger.error(e, "MediaPlayerManager prepare " + path);
            release();
            EventBus.getDefault().postSticky(new MediaPlayerEvent(2));
        }
    }

    private synchronized void onPrepared(MediaPlayer player) {
        if (player != mediaPlayer) {
            return;
        }
        prepared = true;
        Logger.info("MediaPlayerManager prepared duration=%d", player.getDuration());
        EventBus.getDefault().postSticky(new MediaPlayerEvent(1));
    }

    private synchronized void onCompletion(MediaPlayer player) {
        if (player != mediaPlayer) {
            return;
        }
        Logger.info("MediaPlayerManager completed");
        EventBus.getDefault().postSticky(new MediaPlayerEvent(2));
    }

    private synchronized boolean onError(MediaPlayer player, int what, int extra) {
        if (player != mediaPlayer) {
            return true;
        }
        Logger.error("MediaPlayerManager error what=%d extra=%d", what, extra);
        release();
        EventBus.getDefault().postSticky(new MediaPlayerEvent(2));
        return true;
    }

    /** The player of the current file, or null when none is loaded. */
    public synchronized MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** A file is loaded and ready to play. */
    public synchronized boolean isPrepared() {
        return mediaPlayer != null && prepared;
    }

    public synchronized boolean isPlaying() {
        try {
            return isPrepared() && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Length of the loaded file, 0 when none is ready. */
    public synchronized int getDuration() {
        return isPrepared() ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    /** Where the player is in the loaded file, 0 when none is ready. */
    public synchronized int getCurrentPosition() {
        return isPrepared() ? Math.max(0, mediaPlayer.getCurrentPosition()) : 0;
    }

    public synchronized void start() {
        if (isPrepared() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Moves to msec, kept within the file. */
    public synchronized void seekTo(int msec) {
        if (isPrepared()) {
            mediaPlayer.seekTo(Math.max(0, Math.min(msec, getDuration())));
        }
    }

    /** Stops playing and goes back to the start; the file stays loaded. */
    public synchronized void stop() {
        if (isPrepared()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        }
    }

    /** Unloads the file and frees the player. */
    public synchronized void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                Logger.warn(e, "MediaPlayerManager reset");
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
