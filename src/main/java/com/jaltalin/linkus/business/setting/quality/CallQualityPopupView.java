/*
 * Shows a centered popup that asks the native SDK for call quality figures once a second and
 * displays them. onCreate binds five text views, registers with EventBus and starts a
 * single-thread scheduler that sends a message with the call id to AppSdk.handler every 1000 ms,
 * beginning at once. Results come back as CallQualityEvent on the main thread and are formatted
 * into the views. onDismiss and onDestroy both call stopCallReport, which unregisters and shuts
 * the scheduler down, so polling lasts only while the popup is alive.
 */
package com.jaltalin.linkus.business.setting.quality;

import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.CenterPopupView;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.model.CallQualityModel;

import app.call.CallManager;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import event.CallQualityEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

/**
 * 通话时弹出的音质检测弹窗
 */
public class CallQualityPopupView extends CenterPopupView {
    /**
     * Created in startCallReport and set back to null in stopCallReport, so null means no polling
     * is running.
     */
    private ScheduledExecutorService reportExecutor;
    /**
     * Stays -1 if no call is known; it is sent unchanged as arg1 of every report request.
     */
    private int callId = -1;
    private final Context popupContext;

    private TextView txLossText;
    private TextView txJitterText;
    private TextView rxLossText;
    private TextView rxJitterText;
    private TextView latencyText;

    public CallQualityPopupView(@NonNull Context context) {
        super(context);
        this.popupContext = context;

        // The id is read once here, so a call that starts later is not followed.
        if (CallManager.getInstance().getFirstCall() != null) {
            callId = CallManager.getInstance().getFirstCall().getCallId();
        }
    }

    public CallQualityPopupView(@NonNull Context context, int callId) {
        super(context);
        this.popupContext = context;
        this.callId = callId;
    }

    // request a quality report for this call from the SDK
    private void sendReportMessage() {
        // A new Message is built for each tick, because a Message passed to sendMessage belongs to
        // the queue until it is handled.
        Message message = new Message();
        message.what = 1005;
        message.arg1 = callId;
        AppSdk.handler.sendMessage(message);
    }

    private void startCallReport() {
        Logger.info("CallQualityPopupView startCallReport");
        // Registering before the first request, which has zero delay, lets handleCallQuality
        // receive the answer to that first request.
        EventBus.getDefault().register(this);
        reportExecutor = Executors.newSingleThreadScheduledExecutor();
        // With fixed-rate scheduling, late runs catch up to keep the 1000 ms pace.
        reportExecutor.scheduleAtFixedRate(this::sendReportMessage, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopCallReport() {
        Logger.info("CallQualityPopupView stopCallReport");
        EventBus.getDefault().unregister(this);
        if (reportExecutor != null && !reportExecutor.isShutdown()) {
            //这里不不确保停止 正在执行的任务 例如线程休眠 但是可以保证线程周期调度停止
            List<Runnable> stopRunnableList = reportExecutor.shutdownNow();
            if (CollectionUtils.isNotEmpty(stopRunnableList)) {
                for (Runnable task : stopRunnableList) {
                    FutureTask futureTask = (FutureTask) task;
                    if (!futureTask.isCancelled()) {
                        // 如果任务没有取消，则尝试取消
                        futureTask.cancel(true);
                    }
                }
            }
            // The null makes a second call to stopCallReport skip this block, and lets
            // startCallReport build a new executor.
            reportExecutor = null;
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Logger.debug("CallQualityPopupView onCreate");
        // These views must be bound before startCallReport, since each incoming event writes to
        // them.
        txLossText = findViewById(R.id.tv_tx_loss);
        txJitterText = findViewById(R.id.tv_tx_jitter);
        rxLossText = findViewById(R.id.tv_rx_loss);
        rxJitterText = findViewById(R.id.tv_rx_jitter);
        latencyText = findViewById(R.id.tv_latency);

        startCallReport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("CallQualityPopupView onDestroy");
        stopCallReport();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        Logger.debug("CallQualityPopupView onDismiss");
        stopCallReport();
    }

    @Override
    protected void onShow() {
        super.onShow();
        Logger.debug("CallQualityPopupView onShow");
    }

    @Override
    protected int getMaxWidth() {
        // This is 70% of the screen width, truncated: a 1080 px wide screen gives 756.
        return (int) (ScreenUtils2.getScreenWidth(popupContext) * 0.7f);
    }

    @Override
    protected int getMaxHeight() {
        // This is 70% of the screen height: a 2400 px tall screen gives 1680.
        return (int) (ScreenUtils2.getScreenHeight(popupContext) * 0.7f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_call_quality_dialog;
    }

    private void updateQualityViews(CallQualityModel model) {
        Logger.info("callQualityModel=%s", model.toString());

        // "--" means no data and is shown without a unit, while any other value gets "ms" added,
        // so an rtt of "45" shows as "： 45ms". These locals hide the fields of the same name,
        // which is why the fields are written with this.
        String latencyText = Objects.equals(model.getRtt(), "--") ? "： --" : String.format(Locale.getDefault(), "： %sms", model.getRtt());
        String txJitterText = Objects.equals(model.getTxJitter(), "--") ? "： --" : String.format(Locale.getDefault(), "： %sms", model.getTxJitter());
        String rxJitterText = Objects.equals(model.getRxJitter(), "--") ? "： --" : String.format(Locale.getDefault(), "： %sms", model.getRxJitter());

        this.latencyText.setText(latencyText);
        this.txJitterText.setText(txJitterText);
        this.rxJitterText.setText(rxJitterText);
        // Loss rates are shown as given, with no unit added and no special case for "--".
        this.txLossText.setText("： " + model.getTxLossRate());
        this.rxLossText.setText("： " + model.getRxLossRate());
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the views can be updated whichever thread
     * posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallQuality(CallQualityEvent event) {
        CallQualityModel model = event.getModel();
        // An event without a model is ignored, and the values shown before stay in place.
        if (model == null) return;

        Logger.info("音质调试事件：%s", model.toString());
        updateQualityViews(model);
    }
}
