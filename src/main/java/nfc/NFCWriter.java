package nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the PBX's NFC tag (an NTAG/MifareUltralight tag protected by a password).
 * <p>
 * Layout: user memory starts at page 4; its first two bytes hold the length of the payload that
 * follows, a UTF-8 JSON object {"sn": ..., "basic": {...}, "network": {...}, "config": {...}}.
 * "config" is what the app writes: the network settings the PBX applies when it next reads its
 * tag.
 */
public class NFCWriter {
    /** Write results. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_SN_MISMATCH = -1;
    public static final int RESULT_AUTH_FAILED = -2;
    public static final int RESULT_NO_PERMISSION = -3;
    public static final int RESULT_WRITE_FAILED = -4;

    private static final int FIRST_PAGE = 4;
    private static final byte CMD_PWD_AUTH = 0x1B;
    /** The password the PBX protects its tag with. */
    private static final byte[] PASSWORD = {0x4C, 0x4B, 0x55, 0x53};

    public interface ProgressListener {
        void onProgress(int percentage);
    }

    private NFCWriter() {
    }

    /** True when the device has NFC and it is switched on. */
    public static boolean isNfcEnabled(Context context) {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
            return adapter != null && adapter.isEnabled();
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /** Sends PWD_AUTH with the PBX's password; the tag answers a 2-byte PACK when it matches. */
    public static boolean authenticate(MifareUltralight tag) {
        try {
            byte[] cmd = new byte[1 + PASSWORD.length];
            cmd[0] = CMD_PWD_AUTH;
            System.arraycopy(PASSWORD, 0, cmd, 1, PASSWORD.length);
            byte[] pack = tag.transceive(cmd);
            return pack != null && pack.length >= 2;
        } catch (IOException e) {
            return false;
        }
    }

    private static JSONObject readPayload(MifareUltralight tag, ProgressListener listener) throws IOException {
        byte[] head = tag.readPages(FIRST_PAGE);
        int length = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
        if (length <= 0) {
            return new JSONObject();
        }
        byte[] payload = new byte[length];
        int copied = Math.min(length, head.length - 2);
        System.arraycopy(head, 2, payload, 0, copied);
        int page = FIRST_PAGE + 4;
        while (copied < length) {
            byte[] block = tag.readPages(page);
            int n = Math.min(block.length, length - copied);
            System.arraycopy(block, 0, payload, copied, n);
            copied += n;
            page += 4;
            if (listener != null) listener.onProgress(copied * 100 / length);
        }
        if (listener != null) listener.onProgress(100);
        try {
            JSONObject object = JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
            return object == null ? new JSONObject() : object;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String objectString(JSONObject payload, String key) {
        Object value = payload.get(key);
        if (value == null) return null;
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /** Reads the tag (after {@link #authenticate}); an unreadable tag gives data that is not valid. */
    public static NFCData readData(MifareUltralight tag, ProgressListener listener) throws IOException {
        JSONObject payload = readPayload(tag, listener);
        NFCData data = new NFCData();
        data.setSn(payload.getString("sn"));
        data.setBasicInfo(objectString(payload, "basic"));
        data.setNetworkInfo(objectString(payload, "network"));
        data.setData(objectString(payload, "config"));
        return data;
    }

    /**
     * Writes the settings {@code data} (JSON) to the tag of the device {@code sn}.
     *
     * @return 0 success, -1 the tag belongs to another device, -2 password check failed,
     * -3 no write permission (read-only tag), -4 write failed
     */
    public static int write(MifareUltralight tag, String data, String sn, ProgressListener listener) {
        try {
            if (!tag.isConnected()) tag.connect();
            if (!authenticate(tag)) return RESULT_AUTH_FAILED;
            JSONObject payload = readPayload(tag, null);
            if (TextUtils.isEmpty(sn) || !sn.equals(payload.getString("sn"))) return RESULT_SN_MISMATCH;
            payload.put("config", JSON.parseObject(data));
            byte[] body = payload.toJSONString().getBytes(StandardCharsets.UTF_8);
            byte[] all = new byte[body.length + 2];
            all[0] = (byte) (body.length >> 8);
            all[1] = (byte) body.length;
            System.arraycopy(body, 0, all, 2, body.length);
            int pages = (all.length + 3) / 4;
            for (int i = 0; i < pages; i++) {
                byte[] page = new byte[4];
                System.arraycopy(all, i * 4, page, 0, Math.min(4, all.length - i * 4));
                try {
                    tag.writePage(FIRST_PAGE + i, page);
                } catch (IOException e) {
                    // The first page refused: the tag is locked against writing.
                    return i == 0 ? RESULT_NO_PERMISSION : RESULT_WRITE_FAILED;
                }
                if (listener != null) listener.onProgress((i + 1) * 100 / pages);
            }
            return RESULT_OK;
        } catch (Exception e) {
            return RESULT_WRITE_FAILED;
        } finally {
            try {
                tag.close();
            } catch (IOException ignored) {
            }
        }
    }
}
