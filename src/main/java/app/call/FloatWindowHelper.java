/*
 * Keeps the floating call window in step with the current call. requestFloatPermission sets the
 * showing flag and closes the call activity once overlay permission is held. createFloatWindow
 * builds the single window tagged "FLOAT_WINDOW", and its show and hide callbacks force the window
 * to match that flag. refreshFloatWindow and scaleFloatWindow then draw the first call from
 * CallManager into it: video or avatar, plus a Chronometer line for state or duration. Clicking
 * the window clears the flag and returns to the call activity, and clearing the flag also resets
 * the first call's showRemoteSmall setting.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.widget.VideoView;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call2.CallMode;
import app.callnumber.CallNumberHelper;
import app.floatwindow.FloatConfig;
import app.floatcore.FloatWindow;
import app.floatenum.FloatShowPolicy;
import app.floatenum.FloatSide;
import app.floatlistener.FloatListener;
import app.floatpermission.OverlayPermissionHelper;
import log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 浮动窗口管理类
 * Manager for the call floating window
 */
public class FloatWindowHelper {
    /**
     * This flag decides visibility. The onShow and onHide callbacks in createFloatWindow re-show
     * or re-hide the window to match it, and refreshFloatWindow and scaleFloatWindow do nothing
     * while it is false.
     */
    private boolean floatWindowShowing; // 浮动窗口是否正在显示 / Whether floating window is currently showing
    private boolean floatAllowed;       // 是否允许显示浮动窗口 / Whether floating window is allowed

    /**
     * Volatile, so the double-checked lazy creation in getInstance publishes a fully built helper
     * to other threads.
     */
    private static volatile FloatWindowHelper instance;

    public FloatWindowHelper() { }

    /**
     * 更新通话计时器颜色
     * 根据通话状态（保持）设置不同的颜色
     * Update call timer text color based on hold state
     */
    private static void updateCallTimerColor(Chronometer tvCallTime, InCallModel inCallModel) {
        // A hold on this call or on the whole conference turns the timer red and puts the hold
        // label before the time. Chronometer replaces %s with the elapsed time, so the line reads
        // as the label followed by, e.g., 01:30.
        if (inCallModel.isHold() || CallManager.getInstance().isConferenceHold()) {
            // 激活保持，设置红色
            tvCallTime.setTextColor(tvCallTime.getResources().getColor(R.color.red_5));
            String holdString = tvCallTime.getResources().getString(R.string.call_hold);
            tvCallTime.setFormat(holdString + " %s");
        } else {
            // 未激活保持，设置正常颜色
            tvCallTime.setTextColor(tvCallTime.getResources().getColor(R.color.color_text_normal));
            tvCallTime.setFormat("%s");
        }
    }

    /**
     * 单例模式获取实例
     * Singleton pattern to get instance
     */
    public static FloatWindowHelper getInstance() {
        // The outer check skips the lock once the helper exists; the inner check stops two racing
        // threads from each creating one.
        if (instance == null) {
            synchronized (FloatWindowHelper.class) {
                if (instance == null) {
                    instance = new FloatWindowHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 更新通话状态文本
     * 根据网络连接状态和通话状态显示不同的提示信息
     * Update call status text based on network connection and call state
     */
    private void updateCallStatusText(Chronometer tvCallTime, InCallModel inCallModel) {
        int callState = inCallModel.getCallState();
        boolean connected = NetworkUtils2.isNetworkConnected(App.getInstance().getAppContext());
        // The Chronometer is stopped and reset to the normal color first, so a timer from an
        // earlier connected state does not keep ticking over the status text; only state 5 starts
        // it again.
        tvCallTime.stop();
        tvCallTime.setTextColor(tvCallTime.getResources().getColor(R.color.color_text_normal));
        // No network takes priority over every call state.
        if (!connected) {
            // 网络未连接
            tvCallTime.setText(R.string.sip_nonetwork);
        } else {
            // Call states other than 0, 1, 3 and 5 leave the previous text in place, with the
            // timer stopped.
            if (callState == 0) {
                // 初始化状态：正在连接服务器
                tvCallTime.setText(R.string.call_connect_server);
            } else if (callState == 1) {
                // An outgoing call made while SIP is not yet registered shows the registering text
                // instead of calling.
                if (inCallModel.isCallOut() && !NetworkUtils.isRegistered()) {
                    // SIP注册中
                    tvCallTime.setText(R.string.call_registering);
                } else {
                    // 正在呼叫
                    tvCallTime.setText(R.string.call_calling);
                }

            } else if (callState == 3) {
                if (inCallModel.isCallOut()) {
                    // 呼出振铃中
                    tvCallTime.setText(R.string.call_ringing);
                } else {
                    // 来电状态
                    tvCallTime.setText(R.string.call_incoming);
                }

            } else if (callState == 5) {
                // 通话中，显示计时器
                startCallTimer(tvCallTime, inCallModel);
            }
        }
    }

    /**
     * 显示视频画面
     * 视频呼叫模式下显示视频表面
     * Show video surface for video call mode
     */
    private void showVideoSurface(VideoView videoView, AvatarImageView civIncallAvatar, InCallModel inCallModel) {
        // Hides the avatar and shows the VideoView, then wires its TextureView so that the call's
        // video or the local camera preview is drawn once a surface exists.
        civIncallAvatar.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        TextureView textureView = videoView.getTextureView();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // Statuses whose CallMode ordinal comes after VideoRing hand a Surface on this
                // texture to showVideo, apply the call's scale and mirroring, and stop the local
                // preview. VideoRing and earlier statuses draw only the camera preview,
                // unmirrored.
                if (inCallModel.getVideoStatus() > CallMode.VideoRing.ordinal()) {
                    // 视频模式下显示视频
                    VideoCallManager.getInstance().showVideo(new Surface(surface), inCallModel);
                    VideoCallManager.getInstance().initScaleXY(inCallModel, textureView);
                    VideoCallManager.getInstance().updateMirror(textureView, true);
                    VideoCallManager.getInstance().stopPreview();
                } else {
                    // 视频振铃或视频预览模式，显示预览画面
                    VideoCallManager.getInstance().startVideoPreview(surface);
                    VideoCallManager.getInstance().updateMirror(textureView, false);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

            }

            // Returning false tells TextureView not to release the SurfaceTexture itself when it
            // is destroyed.
            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

            }
        });
        // The listener fires only when a texture becomes available. If the TextureView already has
        // one, for example when the same window view is refreshed again, the callback is run by
        // hand so video is attached at once.
        if (textureView.isAvailable()) {
            textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(
                    textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }

    }

    /**
     * 显示头像
     * 非视频呼叫模式下显示对方头像
     * Show avatar for non-video call mode
     */
    private void showAvatar(VideoView videoView, AvatarImageView civIncallAvatar, InCallModel inCallModel) {
        // Multi-party calls show a fixed group avatar. Otherwise the photo URL for the call's
        // object comes from CallNumberHelper and is loaded with the app context.
        civIncallAvatar.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);

        if (CallManager.getInstance().isMultiParty()) {
            // 多方通话，显示多人通话头像
            civIncallAvatar.setImageResource(R.drawable.multi_party_call_avatar);
        } else {
            // 单方通话，显示对方头像
            String photoUrl = CallNumberHelper.getInstance().getPhotoUrl2(inCallModel.getObject());
            civIncallAvatar.loadAvatar(App.getInstance().getAppContext(), photoUrl);
        }


    }

    /**
     * Runs as the layout callback of createFloatWindow, so the inflated window view gets a
     * FloatClickListener bound to this helper.
     */
    private void bindFloatClick(Context context, View view) {
        view.setOnClickListener(new FloatClickListener(this, context));
    }

    // 申请悬浮窗权限的回调，忽略回传值，重新检查权限
    private void onOverlayPermissionResult(boolean isGranted) {
        // Follows the same steps as the granted branch of requestFloatPermission: set the flag,
        // then close the call activity so the floating window takes over.
        if (canDrawOverlays()) {
            setFloatWindowShowing(true);
            CallManager.getInstance().finishCallActivity();

        }
    }

    private void onPermissionDialogConfirm(Activity activity, DialogInterface dialog, int which) {
        // Confirming the dialog starts the overlay permission request, and its result comes back
        // through onOverlayPermissionResult.
        OverlayPermissionHelper.requestPermission(activity, this::onOverlayPermissionResult);
    }

    private static void onPermissionDialogCancel(DialogInterface dialog, int which) {

    }

    private static void updateTimerTick(Chronometer tvCallTime, InCallModel inCallModel, Chronometer chronometer) {
        // Called on each Chronometer tick, so the color and hold prefix follow hold changes while
        // the timer runs.
        updateCallTimerColor(tvCallTime, inCallModel);
    }

    /**
     * 开始通话计时
     * 根据通话状态（保持/全部保持/正常）计算并显示时长
     * Start call timer, calculate and display duration based on call state
     */
    private void startCallTimer(Chronometer tvCallTime, InCallModel inCallModel) {
        // Chronometer counts from a base on the elapsedRealtime clock, while the model stores
        // wall-clock times, so the wall-clock elapsed time is subtracted from elapsedRealtime.
        // Example: a hold began 90000 ms ago, so base = elapsedRealtime − 90000 and the timer
        // shows 01:30. The call's own hold comes first, then a conference hold, then the plain
        // call start.
        if (inCallModel.isHold()) {
            // 通话保持：显示从保持开始的时长
            tvCallTime.setBase(
                    SystemClock.elapsedRealtime() - (System.currentTimeMillis() - inCallModel.getHoldStartTime()));
        } else if (CallManager.getInstance().isConferenceHold()) {
            // 全部保持：显示从全部保持开始的时长
            tvCallTime.setBase(SystemClock.elapsedRealtime()
                    - (System.currentTimeMillis() - CallManager.getInstance().getConferenceHoldTime()));
        } else {
            // 正常通话：显示从通话开始到现在的时长
            tvCallTime.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - inCallModel.getStartTime()));
        }
        // Color and format are set before start, so the first value shown already has the right
        // style; the tick listener keeps it current after that.
        updateCallTimerColor(tvCallTime, inCallModel);
        tvCallTime.start();
        tvCallTime.setOnChronometerTickListener(c -> updateTimerTick(tvCallTime, inCallModel, c));
    }

    /**
     * 创建浮动窗口
     * 创建可拖动的浮动窗口
     * Create floating window that can be dragged
     */
    public void createFloatWindow(Context context) {
        // Only one window with this tag is ever created; later calls return without touching the
        // existing one.
        if (FloatWindow.exists("FLOAT_WINDOW")) {
            return;
        }

        Logger.info("createFloatWindow");
        // The layout callback binds the click listener. The window sits at the top end, snaps to a
        // side after dragging, and shows in both foreground and background under the ALL_TIME
        // policy.
        FloatWindow.with(context).setLayout(R.layout.layout_floating_window, (view) -> bindFloatClick(context, view))
                .setGravity(Gravity.TOP | Gravity.END) //布局位置
                .setAnimator(new FloatConfig())
                .setSidePattern(FloatSide.RESULT_SIDE)  //拖拽靠边边模式
                .setFilter(CallContainerActivity.class)
                .setShowPattern(FloatShowPolicy.ALL_TIME) //前后台展示策略
                .setTag("FLOAT_WINDOW") //浮窗的标签
                .registerCallbacks(new FloatListener() {
                    @Override
                    public void onDrag(@NotNull View view, @NotNull MotionEvent event) {//开始拖拽
                        Logger.debug("FloatWindow drag");
                    }

                    @Override
                    public void onDragEnd(@NotNull View view) {//结束拖拽
                        Logger.debug("FloatWindow dragEnd");
                    }

                    @Override
                    public void onHide(@NotNull View view) {//隐藏
                        Logger.debug("FloatWindow hide");
                        // The window library may hide the window on its own. While the flag is set
                        // the window is shown again, so only clearing the flag really hides it.
                        if (isFloatWindowShowing()) {
                            FloatWindow.show("FLOAT_WINDOW");
                        } else {
                            FloatWindow.hide("FLOAT_WINDOW");
                        }
                    }

                    @Override
                    public void onCreatedResult(boolean isCreated, @Nullable String msg, @Nullable View view) {//创建结果
                        Logger.debug("FloatWindow createdResult isCreated:%b", isCreated);
                        // A newly created window is filled in at once, but refreshFloatWindow does
                        // nothing unless the flag is already set.
                        if (isCreated) {
                            refreshFloatWindow();
                        }
                    }

                    @Override
                    public void dismiss() {//删除或移除
                        Logger.debug("FloatWindow dismiss");
                    }

                    @Override
                    public void onTouchEvent(@NotNull View view, @NotNull MotionEvent event) {//拖拽事件
                        Logger.debug("FloatWindow touchEvent");
                    }

                    @Override
                    public void onShow(@NotNull View view) {//显示
                        Logger.debug("FloatWindow show");
                        // A show that happens while the flag is false is undone immediately.
                        if (!isFloatWindowShowing()) {
                            FloatWindow.hide("FLOAT_WINDOW");
                        }
                    }
                }).show();

    }

    public boolean isFloatWindowShowing() {
        return floatWindowShowing;
    }

    /**
     * 检查悬浮窗权限
     * Check overlay permission
     */
    public boolean canDrawOverlays() {
        // Settings.canDrawOverlays reports whether the app holds the system overlay permission,
        // checked on the app context.
        return Settings.canDrawOverlays(App.getInstance().getAppContext());
    }

    /**
     * 刷新浮动窗口
     * 根据通话状态更新浮动窗口的显示内容（头像/视频、通话时长等）
     * Refresh floating window, update display content based on call state (avatar/video, call duration, etc.)
     */
    public void refreshFloatWindow() {
        // Only the first call in CallManager's list is drawn. With no calls the window is hidden
        // but the flag stays set, and if the window view does not exist nothing happens.
        if (!isFloatWindowShowing()) {
            return;
        }
        if (CallManager.getInstance().hasCalls()) {
            View view = FloatWindow.getView("FLOAT_WINDOW");
            if (view == null) return;
            VideoView videoView = view.findViewById(R.id.videoView);
            AvatarImageView civIncallAvatar = view.findViewById(R.id.civ_incall_avatar);
            Chronometer tvCallTime = view.findViewById(R.id.tv_call_time);
            InCallModel inCallModel = CallManager.getInstance().getCalls().getFirst();

            // Both Video and VideoRing go through showVideoSurface, which itself picks between the
            // call's video and the preview.
            if (inCallModel.getVideoStatus() == CallMode.Video.ordinal() || inCallModel.getVideoStatus() == CallMode.VideoRing.ordinal()) {
                // 视频模式或视频振铃，显示视频画面
                showVideoSurface(videoView, civIncallAvatar, inCallModel);
            } else {
                // 非视频模式，显示头像
                showAvatar(videoView, civIncallAvatar, inCallModel);
            }

            updateCallStatusText(tvCallTime, inCallModel);
        } else {
            FloatWindow.hide("FLOAT_WINDOW");
        }


    }

    /**
     * 缩放浮动窗口显示比例
     * 设置浮动窗口内的视频显示比例
     * Set the video display scale of the floating window
     */
    public void scaleFloatWindow(float value) {

        // Stores the scale on the first call's model and reapplies it to the texture through
        // initScaleXY, then refreshes the status line. The same flag and no-call rules as
        // refreshFloatWindow apply.
        if (!isFloatWindowShowing()) {
            return;
        }
        if (CallManager.getInstance().hasCalls()) {
            View view = FloatWindow.getView("FLOAT_WINDOW");
            if (view == null) return;
            VideoView videoView = view.findViewById(R.id.videoView);
            Chronometer tvCallTime = view.findViewById(R.id.tv_call_time);

            TextureView textureView = videoView.getTextureView();
            InCallModel inCallModel = CallManager.getInstance().getCalls().getFirst();
            inCallModel.setScaleXY(value);
            VideoCallManager.getInstance().initScaleXY(inCallModel, textureView);

            updateCallStatusText(tvCallTime, inCallModel);
        } else {
            FloatWindow.hide("FLOAT_WINDOW");
        }


    }

    /**
     * 请求悬浮窗权限
     * 如果已有权限则显示浮动窗口，否则弹出权限请求对话框
     * Request overlay permission, show floating window if granted, otherwise show permission dialog
     */
    public void requestFloatPermission(Activity activity) {
        // With permission already held, the window takes over at once by closing the call
        // activity. Otherwise a dialog explains the permission, with the app name filled into its
        // message, and its confirm button starts the request.
        if (canDrawOverlays()) {
            setFloatWindowShowing(true);
            CallManager.getInstance().finishCallActivity();
        } else {
            // 没有悬浮窗权限，弹出权限提示对话框
            String str =
                    activity.getString(R.string.call_float_permission, activity.getString(com.tencent.bugly.R.string.app_name));
            DialogUtils.showDialog(activity, activity.getString(R.string.call_float_permission_title),
                    str,
                    R.string.cti_strategy_set,
                    R.string.public_cancel,
                    (dialog, which) -> onPermissionDialogConfirm(activity, dialog, which),
                    (dialog, which) -> onPermissionDialogCancel(dialog, which),
                    true);
        }
    }

    public void setFloatWindowShowing(boolean floatWindowShowing) {
        this.floatWindowShowing = floatWindowShowing;

        // Clearing the flag also turns off showRemoteSmall on the first call, if there is one;
        // setting the flag changes nothing else.
        if (!floatWindowShowing) {
            InCallModel callModel = CallManager.getInstance().getFirstCall();
            if (callModel != null) {
                callModel.setShowRemoteSmall(false);
            }
        }
    }

    public void setFloatAllowed(boolean floatAllowed) {
        this.floatAllowed = floatAllowed;
    }
}
