/*
 * Reacts to wired-headset, Bluetooth headset connection, Bluetooth SCO audio and becoming-noisy
 * broadcasts by driving the call layer. Plug, unplug and Bluetooth disconnection call
 * CallManager.onCallEnded and then AppSdk.sndSetAudioDevBlock, and a Bluetooth connection or SCO
 * disconnection refreshes CallToneManager's route. All work runs synchronously inside onReceive.
 */
package com.jaltalin.linkus.utils.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.SpUtils;

import app.call.CallManager;

import app.brand.CallToneManager;

import log.Logger;

public class AudioChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("AudioChangeReceiver "+action);

        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
            // The "state" extra is 0 for unplugged and 1 for plugged, and both take the same
            // steps. A missing extra defaults to 0 and counts as unplugged, while any other value
            // does nothing.
            int state = intent.getIntExtra("state", 0);
            if(state==0){
                Logger.debug("AudioChangeReceiver 耳机拔出");
                CallManager.getInstance().onCallEnded();
                AppSdk.sndSetAudioDevBlock();
            }else if(state==1){
                Logger.debug("AudioChangeReceiver 耳机插入");
                CallManager.getInstance().onCallEnded();
                AppSdk.sndSetAudioDevBlock();
            }
        } else if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)){

            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            //0 已经断开
            //1 正在连接
            //2 已经连接
            //3 正在断开
            Logger.debug("AudioChangeReceiver state=%d (DISCONNECTED=0 CONNECTING=1 CONNECTED=2 DISCONNECTING=3)",state);
            if(state==BluetoothHeadset.STATE_CONNECTED){
                //蓝牙已经连接了

                Logger.debug("AudioChangeReceiver 蓝牙连接");

                //延时500毫秒后再处理
                try {
                    // Waits 500 ms on the receiving thread before checking calls. An interrupt
                    // only prints the stack trace, and processing continues.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The route is refreshed only while calls exist, so a headset connecting with no
                // call does nothing more.
                if(CallManager.getInstance().hasCalls()) {
                    CallManager.getInstance().onCallEnded();
                    CallToneManager.getInstance().refreshRoute();
                }
            }else if(state==BluetoothHeadset.STATE_CONNECTING){

                Logger.debug("AudioChangeReceiver 正在连接蓝牙");

            }else{
                // Every state other than CONNECTED and CONNECTING lands here. That includes
                // DISCONNECTING (3) and a missing extra defaulting to 0, so a headset that is
                // still disconnecting already triggers the reset and stops the tone.
                Logger.debug("AudioChangeReceiver 蓝牙断开");
                CallManager.getInstance().onCallEnded();
                AppSdk.sndSetAudioDevBlock();
                CallToneManager.getInstance().stopTone();
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            Logger.debug("AudioChangeReceiver 音频通道切换");
            AppSdk.sndSetAudioDevBlock();
        }
        else if(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)){

            boolean isCallKit = SpUtils.getBoolean(App.getInstance().getAppContext(), "Call_kit",  false);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            Logger.info("AudioChangeReceiver isCallKit=%b sco audio state=%d (10:disconnected, 11:connecting, 12:connected)",isCallKit, state);

            // All four conditions must hold: the "Call_kit" preference set, SCO audio just
            // disconnected (10), at least one call, and a wired-headset route. For example, SCO
            // state 12 (connected) never refreshes.
            if(isCallKit &&
                state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED &&
                CallManager.getInstance().hasCalls() &&
                CallManager.getInstance().isWiredHeadsetRoute() // 当前路由是有线耳机路由
            ){
                CallToneManager.getInstance().refreshRoute();
            }
        }


    }
}
