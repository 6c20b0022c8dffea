package playback;

/**
 * The state of the one voicemail or recording being played: which row (by position and by tag),
 * how far it has played and been downloaded, and whether the download failed. Positions and
 * progress are in the seek bar's unit, seconds.
 */
public class PlayStateStore {
    private static volatile PlayStateStore instance;

    private int playingPosition = -1;
    private String playingTag;
    private int playProgress;
    /** Downloaded share of the file, 0 to 100. */
    private int cachePercent;
    /** Downloaded part of the file in seconds of play. */
    private int cacheProgress;
    private boolean caching;
    /** Playback waits until the download reaches the played (or dragged-to) position. */
    private boolean buffering;
    private boolean cacheFailed;
    /** Kind of the last download failure (see CacheErrorEvent), -1 for none. */
    private int cacheErrorType = -1;
    private boolean playing;
    private boolean paused;

    public static PlayStateStore getInstance() {
        if (instance == null) {
            synchronized (PlayStateStore.class) {
                if (instance == null) {
                    instance = new PlayStateStore();
                }
            }
        }
        return instance;
    }

    private PlayStateStore() {
    }

    /** Forgets everything: nothing is played, downloaded or failed. */
    public synchronized void clear() {
        playingPosition = -1;
        playingTag = null;
        playProgress = 0;
        cachePercent = 0;
        cacheProgress = 0;
        caching = false;
        buffering = false;
        cacheFailed = false;
        cacheErrorType = -1;
        playing = false;
        paused = false;
    }

    public synchronized int getPlayingPosition() {
        return playingPosition;
    }

    public synchronized void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public synchronized String getPlayingTag() {
        return playingTag;
    }

    public synchronized void setPlayingTag(String playingTag) {
        this.playingTag = playingTag;
    }

    public synchronized int getPlayProgress() {
        return playProgress;
    }

    public synchronized void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public synchronized int getCachePercent() {
        return cachePercent;
    }

    public synchronized void setCachePercent(int cachePercent) {
        this.cachePercent = cachePercent;
    }

    public synchronized int getCacheProgress() {
        return cacheProgress;
    }

    public synchronized void setCacheProgress(int cacheProgress) {
        this.cacheProgress = cacheProgress;
    }

    public synchronized void setCaching(boolean caching) {
        this.caching = caching;
    }

    public synchronized boolean isBuffering() {
        return buffering;
    }

    public synchronized void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public synchronized boolean isCacheFailed() {
        return cacheFailed;
    }

    public synchronized void setCacheFailed(boolean cacheFailed) {
        this.cacheFailed = cacheFailed;
    }

    public synchronized int getCacheErrorType() {
        return cacheErrorType;
    }

    public synchronized void setCacheErrorType(int cacheErrorType) {
        this.cacheErrorType = cacheErrorType;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }
}
