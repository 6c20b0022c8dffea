/*
 * Drives the video side of calls through native AppSdk3 calls from one shared instance: the local
 * camera preview, camera direction and mirroring, binding a remote video surface to a call,
 * fitting views to the remote aspect ratio, and a delayed automatic switch back. showVideo stores
 * a window id and aspect ratio on the InCallModel, and initScaleXY later reads that ratio.
 * openDoorPreview writes the preview status that getVideoUiType turns into a scene. The
 * camera-flip flag, the preview flag, one polling task and one timer with its task are shared
 * across calls, and stopPreview acts only after startVideoPreview.
 */
package app.call;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.InCallModel;

import app.call2.CallMode;
import app.call2.CallScene;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import events.ScaleChangedEvent;
import event.SwitchVideoEvent;

import app.manager.ErrorReporter;

import app.task.TaskPoolManager;

import log.Logger;

/**
 * 管理视频通话相关操作.
 */
public class VideoCallManager {

    /** 自动切回默认视频的延迟时间 */
    private final static long SWITCH_BACK_DELAY = 20 * 1000;

    private static volatile VideoCallManager instance;

    /** 后台轮询远端视频宽高比的任务 */
    private BackgroundTask<Void, Void, Float> previewTask;
    /**
     * 摄像头方向，默认false为默认方向, true与默认方向相反 */
    private boolean captureFlipped = false;
    /**
     * 视频通话中，20s后自动切回默认视频 */
    private Timer timer;
    private boolean timerActive = false;
    private TimerTask callTask;

    private boolean hideDialPad;

    /**
     * Set by startVideoPreview and cleared by stopPreview, so the native stop is sent once per
     * started preview and skipped when none was started.
     */
    private boolean previewing = false;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock keeps two racing threads from each creating
     * one.
     */
    public static VideoCallManager getInstance() {
        if (instance == null) {
            synchronized (VideoCallManager.class) {
                if (instance == null) {
                    instance = new VideoCallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads width and height from the remote window's JSON and returns width over height, so
     * 640x480 gives about 1.33. A missing key fails when unboxed, and the polling loop in
     * showVideo catches that.
     */
    private float getScaleXY(int winId) {
        String json = AppSdk3.getRemoteWindow(winId);
        JSONObject jsonObject = JSON.parseObject(json);
        int width = jsonObject.getInteger("width");
        int height = jsonObject.getInteger("height");
        Logger.debug("getScaleXY size=%dX%d", width, height);
        float scaleXY = CollectionUtils.divide(width, height, 2);
        Logger.debug("getScaleXY size=%dX%d, scaleXY=%f", width, height, scaleXY);
        return scaleXY;
    }

    private boolean isTransformed(TextureView textureView) {
        Matrix m = textureView.getTransform(null);
        return !m.isIdentity();
    }

    /**
     * setScale replaces the whole matrix with one that maps x to -x, which puts the image left of
     * the view. Translating by the view width moves it back, so x=0 lands on the right edge and
     * x=width on the left.
     */
    private void mirrorView(TextureView textureView) {
        Matrix m = textureView.getTransform(null);
        m.setScale(-1, 1);//镜像翻转
        m.postTranslate(textureView.getWidth(), 0);
        textureView.setTransform(m);

    }

    public void stopPreview() {
        if (previewing) {
            previewing = false;
            AppSdk3.stopVideoPreview();
            Logger.info("VideoCallManager stopVideoPreview");
        }
    }

    /**
     * 切换摄像头.*/
    public void toggleCaptureDevice() {
        captureFlipped = !captureFlipped;
        AppSdk3.setCaptureDevices(captureFlipped ? 1 : 0);
    }

    /**
     * Acts only on a call with this id and does nothing when none matches. Its preview status
     * "auto" makes getVideoUiType report DoorPreviewRing or DoorPreview instead of VideoRing or
     * Video.
     */
    public void openDoorPreview(int callId) {
        if (CallManager.getInstance().hasCalls()) {
            List<InCallModel> inCallModelList = CallManager.getInstance().getCalls();
            for (InCallModel inCallModel : inCallModelList) {
                if (inCallModel.getCallId() == callId) {
                    AppSdk3.doorPreview(callId);
                    synchronized (InCallModel.class) {
                        inCallModel.setPreviewStatus("auto");
                    }
                }
            }
        }
    }

    /**
     * Example: a VideoRing call with no preview status gives VideoRing, and with one gives
     * DoorPreviewRing. Any status other than Voice and VideoRing is handled like Video. Statuses
     * are compared by CallMode ordinal.
     */
    public CallScene getVideoUiType(InCallModel inCallModel) {
        CallScene sceneType = CallScene.Null;
        if (inCallModel != null) {
            if (inCallModel.getVideoStatus() == CallMode.Voice.ordinal()) {
                sceneType = CallScene.Voice;
            } else if (inCallModel.getVideoStatus() == CallMode.VideoRing.ordinal()) {
                if (TextUtils.isEmpty(inCallModel.getPreviewStatus())) {
                    sceneType = CallScene.VideoRing;//视频振铃
                } else {
                    sceneType = CallScene.DoorPreviewRing;//视频振铃-开门预览
                }
            } else {
                if (TextUtils.isEmpty(inCallModel.getPreviewStatus())) {
                    sceneType = CallScene.Video;
                } else {
                    sceneType = CallScene.DoorPreview;
                }
            }
        }
        Logger.info("getVideoUIType:" + sceneType.name());
        return sceneType;
    }

    public void initScaleXY(InCallModel inCallModel, TextureView textureView) {
        if (textureView.getVisibility() == View.GONE)
            return;
        float scaleXY = inCallModel.getScaleXY();
        Logger.info("initScaleXY ScaleXY=%f, %dX%d", scaleXY, textureView.getWidth(), textureView.getHeight());
        // Example: a 600x1200 view (0.5) showing a square stream (1.0) gets 0.5/1.0 = 0.5 on Y,
        // which leaves a 600x600 picture. If the stream ratio is not above the view's, the
        // quotient goes to scaleX instead.
        float vScaleXY = CollectionUtils.divide(textureView.getWidth(), textureView.getHeight(), 2);
        float scale = CollectionUtils.divide(vScaleXY, scaleXY, 2);
        if (scaleXY > vScaleXY) {
            textureView.setScaleY(scale);
        } else {
            textureView.setScaleX(scale);
        }
    }

    /**
     * 根据摄像头方向设置或取消画面的水平镜像.
     * */
    public void updateMirror(TextureView textureView, boolean isRearCamera) {
        boolean mirrored = isTransformed(textureView);
        // A flipped camera always leaves the view unmirrored, whatever isRearCamera says.
        if (captureFlipped) {
            if (mirrored) {
                textureView.setTransform(null);
            }
            return;
        }

        // Rear shows plain and front shows mirrored; when the view already matches, neither branch
        // runs.
        if (isRearCamera && mirrored) {
            textureView.setTransform(null);
        } else if (!isRearCamera && !mirrored) {
            mirrorView(textureView);
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isHideDialPad() {
        return hideDialPad;
    }

    public boolean isVideoCall() {
        // Looks only at the first call; any status above Voice's ordinal counts as video, so the
        // answer depends on CallMode's declaration order. With no calls it returns false.
        return CallManager.getInstance().hasCalls() ? CallManager.getInstance().getCalls().getFirst().getVideoStatus() > CallMode.Voice.ordinal() : false;
    }

    public boolean isTimerActive() {
        return timerActive;
    }

    public boolean hasFrame(SurfaceTexture surface) {
        if (surface == null) {
            return false;
        } else {
            return surface.getTimestamp() != 0;
        }
    }

    /***
     * 刷新摄像头设备，最多尝试3次.*/
    public void refreshCaptureDevices() {
        int count = 0;
        // Loops only while the SDK reports exactly 3 capture devices. Each pass refreshes, waits
        // 100 ms and checks again, for at most 3 passes, so the caller can block for about 300 ms.
        // An interrupt is printed and the loop goes on.
        while (count < 3 && AppSdk3.getCaptureDeviceCount() == 3) {
            AppSdk3.refreshCapture();
            count++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除的通话是视频通话且剩余的首个通话不是视频通话时，
     * 恢复默认摄像头方向并停止预览*/
    public void resetVideoCall(InCallModel removeModel, LinkedList<InCallModel> callMap) {
        Logger.info("resetVideoCall removeModel=" + removeModel);
        if (removeModel != null) {
            boolean removeVideoRing = removeModel.getVideoStatus() == CallMode.VideoRing.ordinal()
                    || removeModel.getVideoStatus() == CallMode.Video.ordinal();

            boolean mapKeyVideoRing = false;
            if (CollectionUtils.isNotEmpty(callMap)) {
                InCallModel firstCall = callMap.getFirst();
                mapKeyVideoRing = firstCall.getVideoStatus() == CallMode.VideoRing.ordinal()
                        || firstCall.getVideoStatus() == CallMode.Video.ordinal();
            }

            // Example: removing a Video call when the first remaining call is Voice, or when none
            // remain, resets the direction flag and stops the preview. If the first remaining call
            // is VideoRing or Video, both stay as they are.
            if (removeVideoRing && !mapKeyVideoRing) {
                captureFlipped = false;
                stopPreview();
            }
        }
    }

    public void setHideDialPad(boolean hideDialPad) {
        Logger.info("setHideDialPad====" + hideDialPad);
        this.hideDialPad = hideDialPad;
    }

    public void showWwanTip() {
        if (NetworkUtils2.isMobileNetwork(App.getInstance().getAppContext())) {
            ToastUtils.show(R.string.call_video_wwan_tip);
        }
    }

    public void showVideo(Surface surface, InCallModel inCallModel) {
        int winId = AppSdk3.showVideo(surface, inCallModel.getCallId());
        inCallModel.setWinId(winId);
        float scaleXY = getScaleXY(winId);
        inCallModel.setScaleXY(scaleXY);
        Logger.info("VideoCallManager showVideo scaleXY==" + scaleXY);
        // Only one poll runs at a time. A second showVideo during a poll still updates the model,
        // but the running poll keeps checking the window id it captured.
        if (previewTask == null || previewTask.isCancelled()) {
            previewTask = new BackgroundTask<Void, Void, Float>() {
                @Override
                protected Float doInBackground(Void... voids) {
                    // The baseline is the ratio just stored on the call. The loop returns the
                    // first different ratio, or the unchanged one after 99 tries of 100 ms, about
                    // 9.9 s. Any exception, including an interrupted sleep, is reported and ends
                    // the loop with the last ratio read, and finally counts the try either way.
                    float initialScale = inCallModel.getScaleXY();
                    float scale = inCallModel.getScaleXY();
                    int i = 0;
                    // 轮询直到远端视频宽高比发生变化，最多99次
                    while (i < 99 && initialScale == scale) {
                        try {
                            Thread.sleep(100);
                            scale = getScaleXY(winId);
                        } catch (Exception e) {
                            ErrorReporter.report(e, "showVideo getScaleXY");
                            break;
                        } finally {
                            i++;
                        }
                    }
                    return scale;
                }

                @Override
                protected void onPostExecute(Float scaleXY) {
                    super.onPostExecute(scaleXY);
                    if (CallManager.getInstance().hasCalls()) {
                        EventBus.getDefault().postSticky(new ScaleChangedEvent(scaleXY));
                        FloatWindowHelper.getInstance().scaleFloatWindow(scaleXY);
                        Logger.info("VideoCallManager showVideo finally scaleXY==" + scaleXY);
                    }
                    // Clearing the field here and in onCancelled lets the next showVideo start a
                    // new poll.
                    previewTask = null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    previewTask = null;
                }
            };
            previewTask.executeOnExecutor2(TaskPoolManager.getInstance().getConnectExecutor(), new Void[0]);
        }
    }

    /**
     * 20s后自动调用switchVideo切回默认视频，没有摄像头权限时发送切换事件.
     */
    public void scheduleSwitchBack(final int callId) {
        // A timer is created and timerActive set only when no timer exists, and a task is
        // scheduled only when none is pending. Repeated calls before it fires therefore keep the
        // first deadline and the first callId.
        if (timer == null) {
            timer = new Timer();
            timerActive = true;
        }
        if (callTask == null) {
            callTask = new TimerTask() {
                public void run() {
                    // Runs on the timer's own thread and clears the task and timer before acting,
                    // so a later scheduleSwitchBack builds a fresh timer, since a cancelled Timer
                    // accepts no new tasks.
                    callTask = null;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timerActive = false;
                    AppSdk3.switchVideo(callId, 0);
                    if (!VideoCallManager.getInstance().hasCameraPermission()) {
                        EventBus.getDefault().postSticky(new SwitchVideoEvent(callId, 0));
                    }
                }
            };
            timer.schedule(callTask, SWITCH_BACK_DELAY);
        }
    }

    public int startVideoPreview(SurfaceTexture surface) {
        // The flag is set before the native call, whatever that call returns, and the SDK's return
        // value is passed through unchanged.
        previewing = true;
        Logger.info("VideoCallManager startVideoPreview");
        return AppSdk3.startVideoPreview(new Surface(surface));
    }

    /**
     * Video went on or off on a call. Off drops a pending switch-back (scheduleSwitchBack): the call
     * is voice already, and while the timer stays active a later video change would be taken for a
     * switch in progress.
     */
    public void setVideoOn(boolean videoOn) {
        if (!videoOn) {
            cancelTimers();
        }
    }

    public void cancelTimers() {
        // Works with nothing scheduled, since both null checks skip. Nulling callTask matters
        // because scheduleSwitchBack schedules only when callTask is null.
        timerActive = false;
        if (callTask != null) {
            callTask.cancel();
            callTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
