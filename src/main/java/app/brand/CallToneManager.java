package app.brand;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import com.jaltalin.linkus.libs.utils.SpUtils;

import app.call.RingtoneHelper;

import log.Logger;

/**
 * The call's sounds and audio path: the incoming-call ring and vibration, short call tones, DTMF
 * feedback, the audio mode and focus, and routing between earpiece, speaker, wired headset and
 * Bluetooth.
 * <p>
 * Routes are CallManager's: 0 earpiece, 1 speaker, 2 Bluetooth, 3 wired headset.
 */
public class CallToneManager {

    /** The incoming-call ring: the chosen ringtone, with vibration when the settings ask for it. */
    private static final int TONE_RING = 101;
    /** A short tone when a call ends. */
    private static final int TONE_HANGUP = 102;
    /** The repeating call-waiting tone, until the call is answered or gone. */
    private static final int TONE_CALL_WAITING = 103;
    /** A short beep when a call is answered automatically. */
    private static final int TONE_AUTO_ANSWER = 105;

    private static final int ROUTE_EARPIECE = 0;
    private static final int ROUTE_SPEAKER = 1;
    private static final int ROUTE_BLUETOOTH = 2;
    private static final int ROUTE_HEADSET = 3;

    private static final int TONE_VOLUME = 80;
    private static final int DTMF_DURATION_MS = 150;
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    @SuppressLint("StaticFieldLeak")
    private static volatile CallToneManager instance;

    private Context appContext;
    private ToneGenerator toneGenerator;
    /** The stream the tone generator plays on: 1 the ring stream, else the voice-call stream. */
    private int streamType;
    private int toneStream = -1;
    private Vibrator vibrator;
    /** The route last applied and announced through notifyAudioRoute; -1 when none. */
    private int currentRoute = -1;

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            focusChange -> Logger.info("CallToneManager audio focus change=%d", focusChange);

    public static CallToneManager getInstance() {
        if (instance == null) {
            synchronized (CallToneManager.class) {
                if (instance == null) {
                    instance = new CallToneManager();
                }
            }
        }
        return instance;
    }

    /** Keeps the application context; called once from App.onCreate. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getInstance().appContext = app;
    }

    private AudioManager audioManager(Context context) {
        Context c = context != null ? context : appContext;
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    // ---------------------------------------------------------------- tones

    /**
     * Plays one of the call tones: {@link #TONE_RING}, {@link #TONE_HANGUP},
     * {@link #TONE_CALL_WAITING} or {@link #TONE_AUTO_ANSWER}.
     */
    public void playTone(int tone) {
        switch (tone) {
            case TONE_RING:
                ring();
                break;
            case TONE_HANGUP:
                startTone(ToneGenerator.TONE_PROP_PROMPT, 400);
                break;
            case TONE_CALL_WAITING:
                startTone(ToneGenerator.TONE_SUP_CALL_WAITING, -1);
                break;
            case TONE_AUTO_ANSWER:
                startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                break;
            default:
                Logger.warn("CallToneManager unknown tone %d", tone);
                break;
        }
    }

    private void ring() {
        Context context = appContext;
        if (context == null) {
            Logger.warn("CallToneManager.ring before init");
            return;
        }
        String saved = SpUtils.getString("ringtone", "");
        Uri uri = TextUtils.isEmpty(saved) ? null : Uri.parse(saved);
        RingtoneHelper.getInstance().playRingtone(context, uri);
    }

    private synchronized void startTone(int toneType, int durationMs) {
        ToneGenerator generator = toneGenerator();
        if (generator == null) {
            return;
        }
        generator.stopTone();
        generator.startTone(toneType, durationMs);
    }

    private ToneGenerator toneGenerator() {
        int stream = streamType == 1 ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
        if (toneGenerator != null && toneStream != stream) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(stream, TONE_VOLUME);
                toneStream = stream;
            } catch (RuntimeException e) {
                Logger.warn(e, "CallToneManager cannot create a ToneGenerator");
                return null;
            }
        }
        return toneGenerator;
    }

    /**
     * The DTMF feedback of a key: 0 to 9, 10 for '#', 11 for '*'.
     */
    public void playDtmf(int code) {
        int tone;
        if (code >= 0 && code <= 9) {
            tone = ToneGenerator.TONE_DTMF_0 + code;
        } else if (code == 10) {
            tone = ToneGenerator.TONE_DTMF_P;
        } else if (code == 11) {
            tone = ToneGenerator.TONE_DTMF_S;
        } else {
            return;
        }
        startTone(tone, DTMF_DURATION_MS);
    }

    /** Stops the short and repeating tones, the ring and the vibration. */
    public void stopTone() {
        stopRingback();
        stopRingtone();
    }

    /** Stops a repeating tone (ringback, call waiting). */
    public synchronized void stopRingback() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /** Stops the incoming-call ring and its vibration. */
    public void stopRingtone() {
        RingtoneHelper.getInstance().stopRingtone();
        synchronized (this) {
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        }
    }

    /** Vibrates in the ring pattern until the ring stops. */
    public synchronized void startVibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null || !v.hasVibrator()) {
            return;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        vibrator = v;
        vibrator.vibrate(VIBRATE_PATTERN, 1);
    }

    /** 1 plays the tones on the ring stream (outside a call); anything else on the call stream. */
    public synchronized void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /** Frees the tone generator; the ring goes on. */
    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
            toneStream = -1;
        }
    }

    /** Back to the state before any call: no tone, no remembered route, the call stream. */
    public void reset() {
        stopRingback();
        synchronized (this) {
            currentRoute = -1;
            streamType = 0;
        }
    }

    // ---------------------------------------------------------------- audio mode and focus

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    /** Takes the audio focus for a call and puts the audio into communication mode. */
    @SuppressWarnings("deprecation")
    public void prepareAudio() {
        AudioManager am = audioManager(null);
        if (am == null) {
            return;
        }
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /** Gives the audio focus back and leaves communication mode, speaker and Bluetooth. */
    @SuppressWarnings("deprecation")
    public void releaseAudio() {
        AudioManager am = audioManager(null);
        if (am == null) {
            return;
        }
        am.abandonAudioFocus(audioFocusListener);
        stopBluetooth(am);
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_NORMAL);
    }

    /** Sets the AudioManager mode, e.g. AudioManager.MODE_IN_COMMUNICATION. */
    public void setRingMode(int mode) {
        setAudioMode(mode);
    }

    /** Sets the AudioManager mode; 0 is AudioManager.MODE_NORMAL. */
    public void setAudioMode(int mode) {
        AudioManager am = audioManager(null);
        if (am != null) {
            am.setMode(mode);
        }
    }

    // ---------------------------------------------------------------- devices and routes

    /** A wired (or USB) headset is plugged in. */
    @SuppressWarnings("deprecation")
    public boolean isHeadsetConnected(Context context) {
        AudioManager am = audioManager(context);
        if (am == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == AudioDeviceInfo.TYPE_USB_HEADSET)) {
                    return true;
                }
            }
            return false;
        }
        return am.isWiredHeadsetOn();
    }

    /** A Bluetooth headset is connected. */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public boolean isBluetoothConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (RuntimeException e) {
            // SecurityException without the Bluetooth permission.
            Logger.warn(e, "isBluetoothConnected");
            return false;
        }
    }

    /** There is more to choose than earpiece and speaker: a Bluetooth headset. */
    public boolean hasAudioRouteOptions() {
        return isBluetoothConnected();
    }

    /** Earpiece, or the wired headset when one is plugged in. */
    @SuppressWarnings("deprecation")
    public void switchToEarpiece(Context context) {
        AudioManager am = audioManager(context);
        if (am == null) {
            return;
        }
        stopBluetooth(am);
        am.setSpeakerphoneOn(false);
    }

    @SuppressWarnings("deprecation")
    public void switchToSpeaker(Context context) {
        AudioManager am = audioManager(context);
        if (am == null) {
            return;
        }
        stopBluetooth(am);
        am.setSpeakerphoneOn(true);
    }

    @SuppressWarnings("deprecation")
    public void switchToBluetooth(Context context) {
        AudioManager am = audioManager(context);
        if (am == null) {
            return;
        }
        am.setSpeakerphoneOn(false);
        try {
            am.startBluetoothSco();
            am.setBluetoothScoOn(true);
        } catch (RuntimeException e) {
            Logger.warn(e, "switchToBluetooth");
        }
    }

    /** Same as {@link #switchToEarpiece(Context)}: with the speaker off, a headset takes the sound. */
    public void routeToWiredHeadset(Context context) {
        switchToEarpiece(context);
    }

    /** Same as {@link #switchToSpeaker(Context)}. */
    public void routeToSpeaker(Context context) {
        switchToSpeaker(context);
    }

    /** Same as {@link #switchToEarpiece(Context)}. */
    public void routeToEarpiece(Context context) {
        switchToEarpiece(context);
    }

    /**
     * Remembers the route just chosen for the call to {@code number}, so that
     * {@link #refreshRoute()} can apply it again after a device change.
     */
    public synchronized void notifyAudioRoute(int route, String number) {
        currentRoute = route;
        Logger.info("CallToneManager audio route=%d number=%s", route, number);
    }

    /**
     * Applies the call's audio route again after a headset or Bluetooth device came or went: the
     * remembered route while its device is still there, else Bluetooth, then wired headset, then
     * earpiece.
     */
    public void refreshRoute() {
        int route;
        synchronized (this) {
            route = currentRoute;
        }
        boolean bluetooth = isBluetoothConnected();
        boolean headset = isHeadsetConnected(null);
        if (route == -1 || (route == ROUTE_BLUETOOTH && !bluetooth) || (route == ROUTE_HEADSET && !headset)) {
            route = bluetooth ? ROUTE_BLUETOOTH : headset ? ROUTE_HEADSET : ROUTE_EARPIECE;
        }
        switch (route) {
            case ROUTE_SPEAKER:
                switchToSpeaker(null);
                break;
            case ROUTE_BLUETOOTH:
                switchToBluetooth(null);
                break;
            default:
                switchToEarpiece(null);
                break;
        }
        synchronized (this) {
            currentRoute = route;
        }
    }

    @SuppressWarnings("deprecation")
    private void stopBluetooth(AudioManager am) {
        if (am.isBluetoothScoOn()) {
            am.setBluetoothScoOn(false);
            am.stopBluetoothSco();
        }
    }
}
