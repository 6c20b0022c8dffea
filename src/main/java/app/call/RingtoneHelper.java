/*
 * Builds the list of ringtones the user can pick, plays a chosen one, and stores the choice in
 * SpUtils under "ringtone" and "ringtone_name". The list is built once and cached in ringModels.
 * Each getRingtoneList call only re-marks which entry is selected, using the given path or the
 * saved one. playRingtone and stopRingtone share one Ringtone player.
 */
package app.call;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.SpUtils;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.RemoteControlManager;
import com.jaltalin.linkus.model.RingModel;

import app.brand.CallToneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RingtoneHelper {
    /**
     * Set by playRingtone and cleared by stopRingtone, so at most one ringtone plays through this
     * helper at a time.
     */
    private Ringtone ringtonePlayer = null;
    /**
     * Filled once by getRingtoneList, and entry 0 is the default with a null path. The same models
     * are returned each time, so their selected flags also change in lists handed out earlier.
     */
    private List<RingModel> ringModels;

    private static volatile RingtoneHelper instance;

    public static RingtoneHelper getInstance() {
        if (instance == null) {
            synchronized (RingtoneHelper.class) {
                if (instance == null) {
                    instance = new RingtoneHelper();
                }
            }
        }
        return instance;
    }

    private String getSavedRingtone() {
        return SpUtils.getString("ringtone", "");
    }

    private void updateSelection(String selectedPath) {
        int size = ringModels.size();
        for (int j = 0; j < size; j++) {
            RingModel model = ringModels.get(j);
            // Entry 0 stands for the default ringtone and is selected only when no path is given.
            // Each other entry is matched by comparing its Uri with the parsed path, e.g. the URI
            // of the bundled wave sound selects the wave entry.
            if (j == 0) {
                model.setSelected(TextUtils.isEmpty(selectedPath));
            } else {
                Uri savedRingUri = Uri.parse(selectedPath);
                model.setSelected(Objects.equals(model.getPath(), savedRingUri));
            }
        }

    }

    public List<RingModel> getRingtoneList(Context context, String selectedPath) {
        // The list is rebuilt only while the cache is null or empty; note that the CollectionUtils
        // check is negated.
        if (!CollectionUtils.isNotEmpty(ringModels)) {
            ringModels = new ArrayList<>();

            RingModel defaultModel = new RingModel(context.getString(R.string.setting_default), null);
            ringModels.add(defaultModel);

            // Two sounds bundled in the app's raw resources come right after the default, before
            // the system ringtones.
            Uri colourRingUri = Uri.parse("android.resource://cloud.aioc.defaultdialer/raw/colour");
            RingModel colourModel = new RingModel(context.getString(R.string.setting_ringtone_colour), colourRingUri);
            ringModels.add(colourModel);

            Uri waveRingUri = Uri.parse("android.resource://cloud.aioc.defaultdialer/raw/wave");
            RingModel waveModel = new RingModel(context.getString(R.string.setting_ringtone_wave), waveRingUri);
            ringModels.add(waveModel);

            RingtoneManager rm = new RingtoneManager(context);
            rm.setType(RingtoneManager.TYPE_RINGTONE);
            // Each row of the system ringtone cursor becomes an entry titled with that ringtone's
            // display name.
            Cursor c = rm.getCursor();
            if (c.moveToFirst()) {
                do {
                    int position = c.getPosition();
                    Uri uri = rm.getRingtoneUri(position);
                    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                    String ringtoneName = ringtone.getTitle(context);
                    RingModel model = new RingModel(ringtoneName, uri);
                    ringModels.add(model);
                } while (c.moveToNext());
            }
        }

        // An empty selectedPath falls back to the saved choice.
        String path = TextUtils.isEmpty(selectedPath) ? getSavedRingtone() : selectedPath;
        updateSelection(path);

        return ringModels;
    }

    public String getDefaultRingtoneName() {
        return SpUtils.getString("ringtone_name", App.getInstance().getAppContext().getString(R.string.setting_default));
    }

    public void playRingtone(Context context, Uri ringtonePath) {
        stopRingtone();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RemoteControlManager.getInstance().register(audioManager, 1);
        CallToneManager.getInstance().setStreamType(1);
        // A null path means the default entry, so the system's current default ringtone is used.
        // If none is set nothing plays, though the remote-control and stream setup above has
        // already run.
        if (ringtonePath == null) {
            ringtonePath = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        }
        if (ringtonePath == null) {
            return;
        }

        // stopRingtone above has just cleared the player, so a new Ringtone is made for this URI
        // with ringtone usage on the ring stream.
        if (ringtonePlayer == null) {
            ringtonePlayer = RingtoneManager.getRingtone(context, ringtonePath);
            if (ringtonePlayer != null) {
                ringtonePlayer.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .setLegacyStreamType(AudioManager.STREAM_RING).build());
            }
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.play();
            // Vibration starts only if a player was created and the global "vibration" setting is
            // on.
            if (SpUtils.getGlobalBoolean("vibration")) {
                CallToneManager.getInstance().startVibrate(context);
            }
        }
    }

    public void stopRingtone() {
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer = null;
        }
    }

    public void saveRingtone(RingModel ringModel) {
        // A null model clears both keys, so the default entry is selected next time and
        // getDefaultRingtoneName falls back to the default label.
        if (ringModel != null) {
            SpUtils.putString("ringtone", ringModel.getPath().toString());
            SpUtils.putString("ringtone_name", ringModel.getName());
        } else {
            SpUtils.remove("ringtone");
            SpUtils.remove("ringtone_name");
        }
    }
}
