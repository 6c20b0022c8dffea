package stub.sdk;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stub.pbx.Pbx;

/**
 * The PBX's voicemails and recordings as its file address (FileSite) hands them out for
 * /api/file?name=ID&type=T: a voicemail (type voicemail, ID its id) or a recording (type p_recording,
 * ID its id; type monitor, ID its file name) as a WAV that it makes from the item's duration (8 kHz,
 * 8-bit mono, a tone). The voicemail list's size and MD5 name that file. The player's stand-in on Robolectric's side
 * (ShadowMediaPlayer) learns a downloaded WAV's length from its header.
 */
final class MediaSite {
    static final int RATE = 8000;

    private MediaSite() {
    }

    /** Lets the player's stand-in read a downloaded WAV's length. */
    static void register() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaSite::mediaInfo);
    }

    /** A WAV of this many seconds. */
    static byte[] wav(int seconds) {
        int n = RATE * Math.max(0, seconds);
        byte[] b = new byte[44 + n];
        put(b, 0, "RIFF");
        le(b, 4, 36 + n);
        put(b, 8, "WAVEfmt ");
        le(b, 16, 16);
        b[20] = 1;
        b[22] = 1;
        le(b, 24, RATE);
        le(b, 28, RATE);
        b[32] = 1;
        b[34] = 8;
        put(b, 36, "data");
        le(b, 40, n);
        for (int i = 0; i < n; i++) {
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return b;
    }

    static int size(int seconds) {
        return 44 + RATE * Math.max(0, seconds);
    }

    static String md5(int seconds) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(wav(seconds))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The WAV of a voicemail (type voicemail, name its id) or recording (p_recording: its id; monitor: its file); null for none. */
    static byte[] media(String name, String type) {
        Pbx pbx = Pbx.get();
        JSONObject item = null;
        if ("voicemail".equals(type)) {
            item = pbx.find("voicemails", "id", name);
        } else if ("p_recording".equals(type)) {
            item = pbx.find("recordings", "id", name);
        } else if ("monitor".equals(type)) {
            item = pbx.find("recordings", "file", name);
        }
        return item == null ? null : wav(item.getIntValue("duration"));
    }

    /** The length of a WAV file that the player is given, from its header; none for anything else. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource source) {
        Object path = ReflectionHelpers.getField(source, "dataSource");
        try (RandomAccessFile f = new RandomAccessFile(String.valueOf(path), "r")) {
            byte[] h = new byte[44];
            f.readFully(h);
            if (!"RIFF".equals(new String(h, 0, 4, StandardCharsets.US_ASCII))) {
                return null;
            }
            long byteRate = le(h, 28);
            return new ShadowMediaPlayer.MediaInfo((int) (le(h, 40) * 1000 / Math.max(1, byteRate)), 0);
        } catch (IOException e) {
            return null;
        }
    }

    private static void put(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, b, at, s.length());
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static long le(byte[] b, int at) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xff);
        }
        return v;
    }
}
