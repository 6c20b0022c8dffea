/*
 * Controls playback for a list of voicemails or call recordings, depending on the recording-mode
 * flag given to the constructor. A tap goes to togglePlay. That call either pauses or resumes the
 * current item, or starts a new play. A new play posts a local file path or downloads the file,
 * after a one-time offline-download confirmation dialog. The event methods (onProxyUrlEvent,
 * onMediaPlayerEvent, onCacheChanged, onCacheFailed) then prepare, start, seek or pause the shared
 * MediaPlayerManager and post codes to the host handler. Play state is kept in step between the
 * PlayStateStore singleton and each row's model flags. setAdapter and setLayoutManager must run
 * before any list method, since most of them dereference both.
 */
package com.jaltalin.linkus.business.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.GVReadStatusModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.call.VoiceRecordManager;
import app.call.SdkHolder;
import app.call.LoginManager;
import app.call.CallManager;

import app.brand.CallDialogs;
import app.brand.ProgressCalc;

import download.DownloadTask;

import app.extension.sync.ExtensionManager;

import app.manager.AppManager;

import java.io.File;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import events.ProxyUrlEvent;
import events.MediaPlayerEvent;
import events.CacheErrorEvent;
import events.CacheProgressEvent;

import player.DownloadManager;
import player.MediaPlayerManager;
import com.jaltalin.linkus.libs.base.BasePresenter;
import player.PlayListHost;

import playback.PlayingIndexFinder;
import playback.PlayStateStore;

import log.Logger;

/**
 * 语音消息和录音列表的通用播放控制器
 */
public class VoiceMailPlayer extends BasePresenter {

    /**
     * Source of the row models, set through setAdapter; nearly every method reads
     * adapter.getData(), so it must be set before use.
     */
    private BaseRecordAdapter adapter;
    /**
     * Used only by isPositionVisible; setLayoutManager casts to LinearLayoutManager, so any other
     * manager type throws ClassCastException there.
     */
    private LinearLayoutManager layoutManager;
    private boolean enabled = true;

    /**
     * When true, playback only starts once the cache percent reaches 100, in startPlayback,
     * onSeekFinished and togglePlay; the value is also passed into each DownloadTask.
     */
    private boolean resumeSupported;
    private String keyword;

    /**
     * Receives bare what codes 0, 1, 2 and 4, plus what 3 carrying the cache percent that
     * handleCacheProgress reads back.
     */
    private final Handler handler;
    private final PlayListHost playListHost;
    private final Activity activity;
    // true=录音列表 false=语音信箱列表
    private final boolean recordingMode;

    /**
     * Kept so that prepareDownload can tell whether a confirmation is already showing and skip
     * building a second one.
     */
    private AlertDialog downloadDialog;

    /**
     * Registers the host through the base class attach right after the fields are set.
     */
    VoiceMailPlayer(PlayListHost playListHost, Activity activity, Handler handler, boolean isRecordingMode) {
        this.playListHost = playListHost;
        this.activity = activity;
        this.handler = handler;
        this.recordingMode = isRecordingMode;

        attach(playListHost);
    }

    /**
     * Inclusive range check, so with rows 3..7 on screen, position 7 is visible and 8 is not;
     * callers use it to avoid writing into views of off-screen rows.
     */
    private boolean isPositionVisible(int pos) {
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        return pos >= start && pos <= end;
    }

    /**
     * Target of the runnable posted from onSeekFinished while the RecyclerView is computing
     * layout.
     */
    private void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Negative button of the download dialog; sends what 4, the same code onMediaPlayerEvent sends
     * on completion after a cache failure.
     */
    private void onDownloadCancelled(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(4);
    }

    /**
     * Positive button: marks an unread voicemail as read, then sets the app-wide force-offline
     * flag so later prepareDownload calls skip the dialog. The msgId argument carries the file
     * name that startNewPlay derived.
     */
    private void onDownloadConfirmed(VoiceRecordModel model, int itemPos, String msgId, DialogInterface dialog, int which) {
        if (!recordingMode && "no".equalsIgnoreCase(model.getIsread())) {
            toggleReadStatus(itemPos);
        }

        App.getInstance().setForceOffline(true);
        downloadRecord(model, msgId);
    }

    /**
     * 当下载工作结束 并且已经准备就绪
     */
    private void startPlayback() {
        // Runs when the player reports prepared (event type 1), and from handleCacheProgress and
        // togglePlay; it decides whether to start, seek, pause or finish.
        Logger.info("准备好了开始播放");

        // 后台时先暂停
        if (App.getInstance().isCrashGuardEnabled()) {
            // While this app flag is set, the item is paused instead of started, and nothing else
            // in the method runs.
            Logger.info("后台先暂停处理");
            pausePlayback();
            return;
        }

        // 当前播放的Item
        int playIndex = findPlayingPosition();
        // -1 means no row matches the stored playing tag, so there is nothing to start.
        if (playIndex == -1) return;

        final boolean progressTag = PlayStateStore.getInstance().isBuffering();
        int playProgress = PlayStateStore.getInstance().getPlayProgress();
        VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(playIndex);
        ProgressBar seekBar = model.getSeekBar();
        // A row with no bound seek bar gets no scaled progress, so playback is not started here.
        if (seekBar == null) return;

        // 计算出播放器的进度
        int realProgress = ProgressCalc.scale((double) playProgress * MediaPlayerManager.getInstance().getDuration(), seekBar.getMax());

        // 如果播放器的进度 = 总时长 并且 拖动复位了 直接设播放结束
        if (realProgress == MediaPlayerManager.getInstance().getDuration() && !progressTag) {
            // Reached when the scaled position equals the full duration and no seek is waiting for
            // cache; what 1 is the code also sent on normal completion.
            handler.sendEmptyMessage(1);
            return;
        }

        // model已经暂停则return
        if (model.isPause()) {
            // The user paused before preparation finished, so the prepared player is left idle
            // until togglePlay resumes it.
            Logger.info("准备好开始播放，当前item已暂停");
            return;
        }

        Logger.info("准备好了开始播放 播放进度：" + playProgress + ";progressTag:" + progressTag + ";播放器进度:" + realProgress);

        // In resume mode the player starts only when the whole file is cached and the row is still
        // flagged playing; the early return also skips keepScreenOn.
        if (resumeSupported) {
            int cachePercent = PlayStateStore.getInstance().getCachePercent();
            Logger.info("准备好了开始播放 cachePercent：" + cachePercent);

            if (cachePercent == 100 && model.isPlaying()) {
                MediaPlayerManager.getInstance().start();

                if (realProgress != 0) {
                    // playProgress is multiplied by 1000 for seekTo, so it is kept in seconds; for
                    // example, 12 becomes seekTo(12000). A zero value skips the seek.
                    MediaPlayerManager.getInstance().seekTo(playProgress * 1000);
                }
            }

            return;
        }

        // Non-resume path: start first, then pause right away if a seek is still waiting for
        // cache, so handleCacheProgress can resume once the data arrives.
        ScreenUtils.keepScreenOn(activity, true);
        MediaPlayerManager.getInstance().start();

        if (progressTag) {
            MediaPlayerManager.getInstance().pause();
        } else if (realProgress != 0) {
            MediaPlayerManager.getInstance().seekTo(playProgress * 1000);
        }
    }

    /**
     * 执行下载逻辑
     */
    private void downloadRecord(VoiceRecordModel model, String msgId) {
        // The remote identifier and type depend on mode and server: msgId with "p_recording",
        // filename with "monitor", or msgId with "voicemail". The second argument is the local
        // name, which gets ".wav" appended for voicemail.
        if (recordingMode) {
            DownloadTask request;

            if (LoginManager.getInstance().isSupportedServer()) {
                request = new DownloadTask(model.getMsgId(), "p_recording", msgId, model.getFilemd5sum(), model.getFileSize(), resumeSupported);
            } else {
                request = new DownloadTask(model.getFilename(), "monitor", msgId, model.getFilemd5sum(), model.getFileSize(), resumeSupported);
            }

            DownloadManager.getInstance().download(request, msgId);
        } else {
            DownloadTask request = new DownloadTask(model.getMsgId(), "voicemail", msgId + ".wav", model.getFilemd5sum(), model.getFileSize(), resumeSupported);
            DownloadManager.getInstance().download(request, msgId);
        }
    }

    /**
     * 开始一个新的播放任务
     *
     * @param position 播放的位置
     * @param model 播放的语音信息
     */
    private void startNewPlay(int position, VoiceRecordModel model) {
        // Position and tag are stored first, so that findPlayingPosition can locate this row when
        // the later download and player events arrive.
        Logger.info("startNewPlay position=%d,model=%s", position, model.toString());
        PlayStateStore.getInstance().setPlayingPosition(position);
        PlayStateStore.getInstance().setPlayingTag(model.getTag(!recordingMode));

        // 语音信箱使用msgId作为文件名
        String fileName;
        if (recordingMode) {
            // Keeps the last path segment before any "&" suffix and maps ".yswav" to ".wav"; for
            // example, "a/b/rec.yswav&x=1" gives "rec.wav".
            String[] split = model.getFilename().split("&")[0].split("/");
            fileName = split[split.length - 1];
            if (fileName.endsWith(".yswav")) fileName = fileName.replace(".yswav", ".wav");
        } else {
            // Voicemail caches are named by message id, the same key that deleteLocalFiles
            // searches for.
            fileName = model.getMsgId();
        }

        // 本地文件路径
        VoiceRecordManager.getInstance().loadDownloadFiles();
        // The download list is reloaded just before the lookup, so files finished since the last
        // scan are found; null means no cached file.
        String localFile = VoiceRecordManager.getInstance().findDownloadFile(fileName);
        Logger.info("临时文件路径：" + localFile + ";文件名：" + fileName);

        // 录音文件大小
        int totalSize = model.getFileSize();
        // A size of -1 is sent straight to onCacheFailed as type 3 through a sticky event, without
        // any download.
        if (totalSize == -1) {
            // 文件大小未知 直接通知文件不存在
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new CacheErrorEvent(3));
        } else if (localFile != null && new File(localFile).exists()) {
            File localFileObj = new File(localFile);
            long localSize = localFileObj.length();
            Logger.info("临时文件大小：" + localSize + ";总文件大小：" + totalSize);
            // A cache file counts as complete only when its length equals the model's size exactly
            // and it ends in ".wav"; a partial file is downloaded again through prepareDownload.
            if (totalSize == localSize && localFileObj.getAbsolutePath().endsWith(".wav")) {
                if (!recordingMode && "no".equalsIgnoreCase(model.getIsread())) {
                    toggleReadStatus(position);
                }
                Logger.info("本地有完整文件直接播放");
                // Buffering is cleared before posting, so startPlayback does not pause. The
                // ProxyUrlEvent prepares the player, and 100% lets resume mode start.
                PlayStateStore.getInstance().setBuffering(false);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ProxyUrlEvent(localFileObj.getAbsolutePath()));
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new CacheProgressEvent(100));
            } else {
                prepareDownload(model, fileName, position);
            }
        } else {
            prepareDownload(model, fileName, position);
        }
    }

    /**
     * Every matching read-status entry for this extension's number that is still unread is flipped
     * locally. The server "read" call is sent only when the model itself already reads "yes".
     * togglePlay calls this on every tap.
     */
    private void markReadStatus(VoiceRecordModel model) {
        List<GVReadStatusModel> readStatusBeanList = model.getGvReadStatusModelList();

        // 将本机号码的未读状态改为已读
        if (CollectionUtils.isNotEmpty(readStatusBeanList)) {
            for (GVReadStatusModel statusModel : readStatusBeanList) {
                if (Objects.equals(statusModel.getNumber(), ExtensionManager.getInstance().getExtensionNumber()) && !statusModel.isRead()) {
                    statusModel.setRead(true);

                    if ("yes".equalsIgnoreCase(model.getIsread())) {
                        new BackgroundTask<Void, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Void... voids) {
                                return AppSdk.operaVoiceMailBlock(model.getMsgId(), "read");
                            }
                        }.execute();
                    }
                }
            }
        }
    }

    /**
     * The msgId parameter receives the file name from startNewPlay and is passed on unchanged to
     * downloadRecord. With no network, the user gets a toast and nothing starts.
     */
    private void prepareDownload(VoiceRecordModel model, String msgId, int position) {
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            Logger.info("网络检查 提示无网络");
            ToastUtils.show(R.string.nonetworktip_error);
            return;
        }

        // 已确认过离线下载 不再弹窗
        if (App.getInstance().isForceOffline()) {
            // Once the user has confirmed offline download, later plays download straight away,
            // still marking unread voicemail as read first.
            if (!recordingMode && "no".equalsIgnoreCase(model.getIsread())) {
                toggleReadStatus(position);
            }
            downloadRecord(model, msgId);
            return;
        }

        // The dialog is not cancelable, so it closes only through one of its two buttons, which
        // both lead to a handler message or a download.
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            downloadDialog = new AlertDialog.Builder(activity)
                .setTitle(ColorTextUtils.getColoredText(activity, R.string.public_tip, R.color.text_title))
                .setCancelable(false)
                .setMessage(R.string.voicemail_tip_download)
                .setNegativeButton(R.string.call_cancel, (d, w) -> onDownloadCancelled(d, w))
                .setPositiveButton(R.string.voicemail_continue, (d, w) -> onDownloadConfirmed(model, position, msgId, d, w))
                .create();

            downloadDialog.show();
        }
    }

    /**
     * 从列表中移除数据
     */
    private synchronized void removeFromList(List<VoiceRecordModel> list, VoiceRecordModel removeItem) {
        // Returns early on an empty list or a null item. The iterator's remove drops every entry
        // with the same msgId, duplicates included, without a ConcurrentModificationException.
        if (!CollectionUtils.isNotEmpty(list)) return;
        if (removeItem == null) {
            Logger.info("删除项数据为空不执行后续操作");
            return;
        }

        ListIterator<VoiceRecordModel> iterator = list.listIterator();
        while (iterator.hasNext()) {
            VoiceRecordModel next = iterator.next();
            if (Objects.equals(next.getMsgId(), removeItem.getMsgId()))
                iterator.remove();
        }
    }

    /**
     * 删除缓存的本地文件
     */
    private void deleteLocalFiles(String msgId) {
        // Deletes every cached path containing the given key as a substring. The caller passes the
        // msgId or the filename, depending on the server type.
        VoiceRecordManager.getInstance().loadDownloadFiles();
        List<String> downLoadWavList = VoiceRecordManager.getInstance().getDownloadFiles();
        Logger.debug("deleteLocalWavWhenDeleteClick list:%s", downLoadWavList.toString());

        for (String wavPath : downLoadWavList) {
            // Empty entries are skipped so that contains is never checked on a blank path.
            if (TextUtils.isEmpty(wavPath)) continue;

            if (wavPath.contains(msgId)) {
                Logger.debug("deleteLocalWavWhenDeleteClick msgId:%s, path:%s", msgId, wavPath);
                FileUtils2.deleteFile(wavPath);
            }
        }
    }

    /**
     * 获取正在播放的Item位置
     */
    private int findPlayingPosition() {
        // Matches the stored playing tag against the current rows; callers treat -1 as no active
        // item.
        List<VoiceRecordModel> list = adapter.getData();
        String tag = PlayStateStore.getInstance().getPlayingTag();
        return PlayingIndexFinder.getInstance().findPlayingPosition(list, tag, !recordingMode);
    }

    void onMediaPlayerEvent(MediaPlayerEvent event) {
        Logger.info("处理MediaPlayerEvent事件" + event.getType() + "(1:准备完毕，2:播放完毕)");

        // Type 1 (prepared) goes to startPlayback. Every other type is treated as completion: what
        // 1 normally, or what 4 when the last cache attempt failed.
        if (event.getType() == 1) {
            startPlayback();
        } else {
            if (!PlayStateStore.getInstance().isCacheFailed()) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    void onProxyUrlEvent(ProxyUrlEvent event) {
        // What 0 is sent before prepare. Preparation finishes later as a type 1 MediaPlayerEvent.
        handler.sendEmptyMessage(0);

        Logger.info("处理代理url事件");
        String path = event.getUrl();
        MediaPlayerManager.getInstance().prepare(path);
    }

    void onSystemNotify(String typeErro) {
        Logger.info("收到了系统来电或计时器通知:" + typeErro);

        // Only these two exact strings act; any other value is logged and ignored.
        if ("系统来电".equals(typeErro)) {
            pausePlayback();
        } else if ("播放进度".equals(typeErro)) {
            handler.sendEmptyMessage(2);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    void pausePlayback() {
        Logger.info("切换后台或来电　暂停播放录音");

        // Only a row that is currently flagged playing is paused. The store and the row flags are
        // updated together, so togglePlay later sees the paused state.
        int position = findPlayingPosition();
        if (position == -1) return;

        VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(position);
        if (model == null) return;

        if (model.isPlaying()) {
            MediaPlayerManager.getInstance().pause();

            // 暂停播放
            PlayStateStore.getInstance().setPlaying(false);
            PlayStateStore.getInstance().setPaused(true);
            model.setPlaying(false);
            model.setPause(true);
            adapter.notifyItemChanged(position);
        }
    }

    void handleCacheProgress(int playIndex, String pos, Message msg) {
        // msg.obj must be the Integer that onCacheChanged put there; the caching flag stays true
        // until the percent reaches 100.
        int cachePercent = (Integer) msg.obj;
        PlayStateStore.getInstance().setCachePercent(cachePercent);
        PlayStateStore.getInstance().setCaching(cachePercent != 100);

        MediaPlayer mediaPlayer = MediaPlayerManager.getInstance().getMediaPlayer();
        boolean progressTag = PlayStateStore.getInstance().isBuffering();
        int playProgress = PlayStateStore.getInstance().getPlayProgress();

        if (playIndex != -1) {
            VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(playIndex);
            // The duration string is parsed as an int, so a non-numeric value throws
            // NumberFormatException here.
            int totalTime = Integer.parseInt(model.getDuration());
            boolean playing = model.isPlaying();

            // 缓存的进度 = 缓存的百分比 乘以 总的时长
            int cacheTimeProgress = cachePercent == 0 ? 0 : (int) ((cachePercent * totalTime) / 100);
            Logger.debug("progressTag=%b,cacheTimeProgress=%d,playProgress=%d,playProgress+(totalTime/100)=%d", progressTag, cacheTimeProgress, playProgress, playProgress + (totalTime / 100));
            // Holds whether the player is prepared, not whether it is playing.
            boolean playing1 = MediaPlayerManager.getInstance().isPrepared();

            // 如果缓存进度大于播放进度 允许播放
            boolean cacheReady = cacheTimeProgress >= playProgress;
            // For example, 40% of a 60-second item gives 24 by integer math. A play position of 20
            // is then covered, so the buffering flag is cleared.
            if (cacheReady) {
                PlayStateStore.getInstance().setBuffering(false);
            }

            // Only the last branch acts on the player: it resumes a seek made during playback once
            // the cache has caught up with the seek position.
            if (resumeSupported && cacheReady) {
                PlayStateStore.getInstance().setBuffering(false);
            } else if (model.isPause() && cacheReady) {
                PlayStateStore.getInstance().setBuffering(false);
            } else if (playing && playing1 && progressTag && cacheReady) {
                // 滚动条拉动过 且缓存的进度大于seekBar拖动的位置
                PlayStateStore.getInstance().setBuffering(false);
                ScreenUtils.keepScreenOn(activity, true);

                ProgressBar progressBar = model.getSeekBar();
                int progress = ProgressCalc.scale((double) playProgress * mediaPlayer.getDuration(), progressBar.getMax());

                Logger.info("缓存进度大于播放进度：" + playProgress + ";" + progress + ";" + mediaPlayer.getDuration());
                // A seek to the very end counts as completion, so what 1 is sent instead of
                // seeking and starting.
                if (progress == mediaPlayer.getDuration()) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                // 更新播放进度 开始播放
                MediaPlayerManager.getInstance().seekTo(playProgress * 1000);
                MediaPlayerManager.getInstance().start();
            }

            // In resume mode a full cache triggers startPlayback when the player is prepared; that
            // method still checks that the row is flagged playing.
            if (resumeSupported && cachePercent == 100) {
                // 缓存完成后开始播放
                if (playing1) {
                    startPlayback();
                }
            }

            // The global cache progress is always stored, because onSeekFinished compares against
            // it. The row is updated only when the event tag matches and the row is on screen.
            PlayStateStore.getInstance().setCacheProgress(cacheTimeProgress);
            if (Objects.equals(model.getTag(!recordingMode), pos)) {
                model.setCacheProgress(cacheTimeProgress);

                boolean show = isPositionVisible(playIndex);
                if (model.getSeekBar() != null && show) {
                    model.getSeekBar().setSecondaryProgress(cacheTimeProgress);
                }
            }
        }
    }

    /**
     * Stops the player and clears progress and flags on the store and on every row, then refreshes
     * the whole list.
     */
    void resetPlayState() {
        List<VoiceRecordModel> list = adapter.getData();
        PlayStateStore.getInstance().setPlayProgress(0);
        MediaPlayerManager.getInstance().stop();

        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            model.setPlaying(false);
            model.setPause(false);
            model.setCacheProgress(0);
            model.setPlayProgress(0);
        }

        PlayStateStore.getInstance().setPlaying(false);
        PlayStateStore.getInstance().setPaused(false);
        adapter.notifyDataSetChanged();
    }

    void pauseAll() {
        List<VoiceRecordModel> list = adapter.getData();
        // The player is paused unconditionally, but only rows flagged playing move to paused and
        // are redrawn.
        MediaPlayerManager.getInstance().pause();

        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            if (model.isPlaying()) {
                model.setPlaying(false);
                model.setPause(true);
                PlayStateStore.getInstance().setPlaying(false);
                PlayStateStore.getInstance().setPaused(true);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The progress comes from PlayingIndexFinder. A changed value means playback has moved on, so
     * buffering is cleared; while buffering stays set, the stored seek target wins.
     */
    void updatePlayProgress(int playingItem, String eventTag) {
        if (playingItem == -1) return;

        int lastProgress = PlayStateStore.getInstance().getPlayProgress();
        VoiceRecordModel item = (VoiceRecordModel) adapter.getData().get(playingItem);
        int progress = PlayingIndexFinder.getInstance().calculatePlayProgress(item);

        Logger.info("计算已播放时间 更新播放进度：上次进度=" + lastProgress + ";最新进度=" + progress);
        if (lastProgress != progress) {
            PlayStateStore.getInstance().setBuffering(false);
            if (item.getSeekBar() != null) {
                ResourcesCompat.getDrawable(activity.getResources(), R.drawable.shape_seekbar_paly, null);
            }
        }

        // 拉动滚动条的话 进度要被覆盖
        if (!PlayStateStore.getInstance().isBuffering()) {
            PlayStateStore.getInstance().setPlayProgress(progress);
        } else {
            // 拖动过进度条 使用用户设置的进度
            progress = PlayStateStore.getInstance().getPlayProgress();
        }

        Logger.info("播放进度更新：当前播放的文件名=" + item.getFilename() + ";tag=" + eventTag);
        // Views are touched only when the event tag belongs to this row and the row is visible, so
        // recycled views of other rows are not overwritten.
        if (Objects.equals(item.getTag(!recordingMode), eventTag)) {
            item.setPlayProgress(progress);

            String timeText = DateUtils.formatDuration(progress);
            boolean show = isPositionVisible(playingItem);
            if (item.getTvPlayTime() != null && show) {
                item.getTvPlayTime().setText(timeText);
            }

            if (item.getSeekBar() != null && show) {
                item.getSeekBar().setProgress(progress);
            }
        }
    }

    /**
     * The target row becomes playing unless the user has paused it. Every other row is fully
     * reset, for example playIndex 2 leaves rows 0, 1 and 3 idle with zero progress.
     */
    void setPlayingPosition(int playIndex) {
        List<VoiceRecordModel> list = adapter.getData();

        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            if (i == playIndex) {
                if (!model.isPause()) {
                    model.setPlaying(true);
                    model.setPause(false);
                    PlayStateStore.getInstance().setPlaying(true);
                    PlayStateStore.getInstance().setPaused(false);
                }
            } else {
                model.setPlaying(false);
                model.setPause(false);
                model.setPlayProgress(0);
                model.setCacheProgress(0);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setAdapter(BaseRecordAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // The cast fails at call time if a non-linear layout manager is passed.
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    void setResumeSupported(boolean resumeSupported) {
        // Stored for the next DownloadTask and for the cache-percent checks in the playback paths.
        Logger.info("设置是否支持断点续传:" + !resumeSupported);
        this.resumeSupported = resumeSupported;
    }

    /**
     * 标记最后一项
     */
    void markLastItem(List<VoiceRecordModel> list) {
        // Only the final element gets true; for a list of 3, index 2 is last and indexes 0 and 1
        // are cleared.
        if (CollectionUtils.isNotEmpty(list)) {
            int total = list.size();
            for (int i = 0; i < total; i++) {
                VoiceRecordModel item = list.get(i);
                item.setLast(i == total - 1);
            }
        }
    }

    void onSeekFinished(int itemPos, SeekBar seekBar, RecyclerView recyclerView) {
        Logger.info("拖动进度条结束啦");
        // The cache progress was set in handleCacheProgress in the same units as the seek bar's
        // secondary progress. A seek beyond it sets buffering, so playback waits for the cache.
        int cacheProgress = PlayStateStore.getInstance().getCacheProgress();
        int progress = seekBar.getProgress();
        boolean playing = MediaPlayerManager.getInstance().isPrepared();

        boolean pause = cacheProgress < progress;
        PlayStateStore.getInstance().setBuffering(pause);

        VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(itemPos);

        // Seeking on a paused row also resumes it; in resume mode the player restarts only once
        // fully cached.
        if (model.isPause()) {
            if (resumeSupported) {
                int cachePercent = PlayStateStore.getInstance().getCachePercent();
                if (cachePercent == 100 && playing) {
                    MediaPlayerManager.getInstance().start();
                }
            } else {
                if (playing) {
                    MediaPlayerManager.getInstance().start();
                }
            }

            PlayStateStore.getInstance().setPlaying(true);
            PlayStateStore.getInstance().setPaused(false);
            model.setPlaying(true);
            model.setPause(false);
        } else if (model.isPlaying() && playing && !PlayStateStore.getInstance().isBuffering()) {
            // A row already playing restarts only when the seek lands inside cached data.
            MediaPlayerManager.getInstance().start();
        }

        // The seek position is saved on the row and in the store before any player call, so
        // updatePlayProgress keeps it while buffering.
        model.setPlayProgress(progress);

        // 布局计算中不能直接刷新RecyclerView数据，所以使用post触发notifyItemChanged
        if (recyclerView.isComputingLayout()) {
            // Calling notifyItemChanged during a layout pass throws IllegalStateException in
            // RecyclerView, so the refresh is posted to run afterward.
            recyclerView.post(() -> refreshItem(itemPos));
        } else {
            adapter.notifyItemChanged(itemPos);
        }

        // 更新播放进度
        PlayStateStore.getInstance().setPlayProgress(progress);
        MediaPlayer mediaPlayer = MediaPlayerManager.getInstance().getMediaPlayer();
        Logger.info("拖动进度条结束：缓存进度=" + cacheProgress + ";拖动进度=" + progress);

        // Only a running player is paused or repositioned; an idle player picks up the stored
        // progress when startPlayback next runs.
        if (MediaPlayerManager.getInstance().isPlaying()) {
            boolean b = cacheProgress < progress;

            if (b) {
                // 拖动进度大于缓存进度
                Logger.info("拖动进度条结束: 暂停播放");
                MediaPlayerManager.getInstance().pause();
            } else {
                // 缓存进度不小于拖动进度
                int runTime = ProgressCalc.scale((double) progress * mediaPlayer.getDuration(), seekBar.getMax());
                Logger.info("拖动进度条结束: 播放器seekTo位置=" + runTime + ";总播放时长=" + mediaPlayer.getDuration());
                MediaPlayerManager.getInstance().seekTo(progress * 1000);
            }
        }

        // 下载中断时重新开始下载播放
        if (PlayStateStore.getInstance().isCacheFailed()) {
            // After a failed download, the seek restarts the whole fetch for this row through
            // startNewPlay.
            startNewPlay(itemPos, model);
            return;
        }
    }

    void togglePlay(int position) {
        // Read status is synced first on every tap. Then the row's state decides the path: playing
        // pauses, paused resumes, and idle cancels any current download, sends what 1 and starts a
        // new play.
        VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(position);
        markReadStatus(model);

        if (model.isPlaying()) {
            // 暂停播放
            Logger.info("暂停播放");
            MediaPlayerManager.getInstance().pause();
            PlayStateStore.getInstance().setPlaying(false);
            PlayStateStore.getInstance().setPaused(true);
            model.setPlaying(false);
            model.setPause(true);
            adapter.notifyItemChanged(position);
        } else if (model.isPause()) {
            // 重新播放
            PlayStateStore.getInstance().setPlaying(true);
            PlayStateStore.getInstance().setPaused(false);
            Logger.info("重新播放：" + PlayStateStore.getInstance().isCacheFailed() + ";" + PlayStateStore.getInstance().getCacheErrorType());
            model.setPlaying(true);
            model.setPause(false);
            adapter.notifyItemChanged(position);

            // 未读的语音信箱标记为已读
            if (!recordingMode && "no".equalsIgnoreCase(model.getIsread())) {
                toggleReadStatus(position);
            }

            ScreenUtils.keepScreenOn(activity, true);
            boolean progressTag = PlayStateStore.getInstance().isBuffering();
            MediaPlayerManager.getInstance().isPrepared();
            boolean playing = MediaPlayerManager.getInstance().isPrepared();

            // Resuming starts the prepared player only when no seek is waiting for cache, and in
            // resume mode only once the cache is at 100%.
            if (resumeSupported) {
                int cachePercent = PlayStateStore.getInstance().getCachePercent();
                if (cachePercent == 100 && !progressTag) {
                    if (playing) {
                        startPlayback();
                    }
                }
            } else {
                if (!progressTag && playing) {
                    startPlayback();
                }
            }

            // 下载中断时重新开始下载播放
            if (PlayStateStore.getInstance().isCacheFailed()) {
                // If the previous download failed, resuming starts the fetch again instead of
                // relying on the player.
                startNewPlay(position, model);
                return;
            }
        } else {
            // 取消当前下载并重置播放 再开始对应item
            DownloadManager.getInstance().cancel();
            // What 1 is sent before the new play begins, so the previous item's state is reset
            // first.
            handler.sendEmptyMessage(1);
            startNewPlay(position, model);
        }
    }

    /**
     * 删除语音
     */
    void deleteRecord(int position, boolean server) {
        // The server flag picks the API. A supported server deletes by numeric msgId, and an empty
        // id returns -1. Multi-call above 6 sends a JSON of datetime, src, dst and filepath as
        // operation 1. Otherwise ret stays -1; server false deletes the voicemail.
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.nonetworktip_error);
            return;
        }

        final VoiceRecordModel record = adapter.getItem(position);
        if (record == null) return;

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int ret = -1;
                if (server) {
                    if (LoginManager.getInstance().isSupportedServer()) {
                        if (TextUtils.isEmpty(record.getMsgId())) {
                            return -1;
                        }
                        ret = AppSdk.pSeriesRecordingDelete(Integer.parseInt(record.getMsgId()));
                    } else if (LoginManager.getInstance().isMultiCallAbove6()) {
                        JSONObject param = new JSONObject();
                        param.put("datetime", record.getDateTime());
                        param.put("src", record.getSrc());
                        param.put("dst", record.getDst());
                        param.put("filepath", record.getFilename());

                        ret = SdkHolder.getInstance().getApi().commonJniOperateBlock(1, JSON.toJSONString(param)).getCode();
                    }
                } else {
                    ret = AppSdk.operaVoiceMailBlock(record.getMsgId(), "del");
                }

                return ret;
            }

            @Override
            protected void onPostExecute(Integer ret) {
                super.onPostExecute(ret);

                // All list and file changes happen only on result 0. The playing row is stopped
                // first; then its cache is deleted, it is removed from the adapter and the host
                // list, and the host refreshes when the list is empty.
                if (ret == 0) {
                    if (PlayStateStore.getInstance().getPlayingPosition() == position) { //如果是正在播放的item，停止掉释放
                        handler.sendEmptyMessage(1);
                    }

                    if (LoginManager.getInstance().isSupportedServer()) {
                        deleteLocalFiles(record.getMsgId());
                    } else {
                        deleteLocalFiles(record.getFilename());
                    }

                    adapter.getData().remove(position);
                    adapter.notifyDataSetChanged();
                    removeFromList(playListHost.getRecordList(), record);

                    //如果没数据了 通知宿主
                    if (adapter.getData().size() == 0) {
                        playListHost.refresh();
                    }
                }
            }
        }.execute();
    }

    /**
     * 回拨录音编号
     */
    void callRecordCaller(int position) {
        // Calls back only when a number exists, using the caller name for display, or the number
        // itself when the name is empty.
        VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(position);
        String callbackNumber = model.getCallbackNumber();
        String callername = model.getCallername();

        if (!TextUtils.isEmpty(callbackNumber)) {
            if (!TextUtils.isEmpty(callername)) {
                CallManager.getInstance().callNumber(activity, callbackNumber, callername);
            } else {
                CallManager.getInstance().callNumber(activity, callbackNumber, callbackNumber);
            }
        }
    }

    /**
     * 拨打录音编号
     */
    void dialRecordCaller(int position) {
        // A number that belongs to a known extension is called directly; any other number opens
        // the dial options dialog.
        VoiceRecordModel model = (VoiceRecordModel) adapter.getData().get(position);
        String callbackNumber = model.getCallbackNumber();
        String callername = model.getCallername();

        if (!TextUtils.isEmpty(callbackNumber)) {
            if (TextUtils.isEmpty(callername)) callername = callbackNumber;

            if (AppManager.findExtensionByNumber(callbackNumber) != null) {
                CallManager.getInstance().callNumber(activity, callbackNumber, callername);
            } else {
                CallDialogs.showDialOptions(activity, callbackNumber, callername);
            }
        }
    }

    /**
     * 标记已读未读
     */
    void toggleReadStatus(int position) {
        // The operation is "unread" only when isread equals "yes" exactly; any other value sends
        // "read". The local flag flips and the row redraws only on result 0.
        if (!NetworkUtils2.isNetworkAvailable(activity)) {
            ToastUtils.show(R.string.nonetworktip_error);
            Logger.info("网络不可用导致　标记已读未读操作失败");
            return;
        }

        final VoiceRecordModel model = adapter.getItem(position);
        if (model == null) return;

        boolean isRead = "yes".equals(model.getIsread());
        final String operate = isRead ? "unread" : "read";
        final String msgId = model.getMsgId();

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return AppSdk.operaVoiceMailBlock(msgId, operate);
            }

            @Override
            protected void onPostExecute(Integer ret) {
                super.onPostExecute(ret);
                if (ret == 0) {
                    if (isRead) {
                        model.setIsread("no");
                    } else {
                        model.setIsread("yes");
                    }

                    adapter.notifyItemChanged(position);
                }
            }
        }.execute();
    }

    /**
     * Appends the group name in parentheses, for example caller "Front Desk" with group "Sales"
     * gives "Front Desk(Sales)".
     */
    String getDisplayName(VoiceRecordModel model) {
        String callername = model.getCallername();
        if (!TextUtils.isEmpty(model.getGvName())) {
            callername = callername + "(" + model.getGvName() + ")";
        }
        return callername;
    }

    public String getKeyword() {
        return keyword;
    }

    void onCacheFailed(CacheErrorEvent event) {
        Logger.info("缓存失败事件：类型=" + event.getType() + "(0:md5错误,1:http错误,2:SOCKET错误,3:文件不存在)");
        int type = event.getType();
        // The failure flag and type are stored first, because togglePlay, onSeekFinished and
        // onMediaPlayerEvent read them to restart a download or choose what 4.
        PlayStateStore.getInstance().setCacheFailed(true);
        PlayStateStore.getInstance().setCacheErrorType(type);

        if (type == 0) { //md5错误
            ToastUtils.show(R.string.public_md5_error);
            handler.sendEmptyMessage(1);
            return;
        }

        // An HTTP failure with no network, or with a network change, only shows a toast. With an
        // unchanged network the current row is downloaded again through startNewPlay.
        if (type == 1) {
            if (!NetworkUtils2.isNetworkAvailable(activity)) {
                Logger.info("重试下载操作　提示无网络");
                ToastUtils.show(R.string.nonetworktip_error);
            } else if (NetworkUtils2.isNetworkConnected(activity) && !NetworkUtils.isNetworkUnchanged()) {
                Logger.info("重试下载操作　提示网络变更");
                ToastUtils.show(R.string.public_network_change);
            } else if (NetworkUtils.isNetworkUnchanged()) {
                List<VoiceRecordModel> list = adapter.getData();
                int currentIndex = findPlayingPosition();

                if (currentIndex != -1) {
                    startNewPlay(currentIndex, list.get(currentIndex));
                }
            }
        } else if (type == 3) {
            //提示找不到文件
            ToastUtils.show(R.string.public_urlnotfound_tip);
            handler.sendEmptyMessage(1);
        } else { //其他类型都是下载失败
            ToastUtils.show(R.string.voicemail_tip_download_failed);
            handler.sendEmptyMessage(1);
        }
    }

    void onCacheChanged(CacheProgressEvent event) {
        Logger.info("处理缓存变更事件");
        // Progress means the cache is working again, so the failure state is cleared before the
        // percent is forwarded as what 3 to the handler.
        PlayStateStore.getInstance().setCacheFailed(false);
        PlayStateStore.getInstance().setCacheErrorType(-1);

        int cachePercent = event.getPercent();
        Message msg = new Message();
        msg.what = 3;
        msg.obj = cachePercent;
        handler.sendMessage(msg);
    }
}
