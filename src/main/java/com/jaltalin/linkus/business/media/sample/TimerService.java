/*
 * Posts a progress event every 500 ms while the shared media player is playing, so that screens on
 * the default EventBus can refresh playback progress. Each start command replaces the running
 * TimerTask on one shared Timer, and onDestroy stops both the task and the Timer. It is a started
 * service only, since onBind returns null.
 */
package com.jaltalin.linkus.business.media.sample;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import player.MediaPlayerManager;

import log.Logger;

public class TimerService extends Service{
    private TimerTask timerTask;

    /**
     * One Timer serves every start command. Once onDestroy cancels it, this Timer can no longer
     * schedule tasks.
     */
    Timer timer = new Timer();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The previous task is cancelled before it is replaced, so repeated start commands do not
        // stack several 500 ms ticks on the same Timer.
        if (timerTask != null){
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks are skipped while nothing is playing, so no events are posted then, but
                // the task keeps running until it is replaced or the service is destroyed.
                if (MediaPlayerManager.getInstance().isPlaying()){
                    Logger.debug("使用intentService 发送播放进度..");
                    EventBus.getDefault().post("播放进度");
                }
            }
        };
        timer.schedule(timerTask,0,500);
        return super.onStartCommand(intent, flags, startId);
    }
}
