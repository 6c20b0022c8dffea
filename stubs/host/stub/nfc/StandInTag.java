package stub.nfc;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stands in for a PBX's NFC tag (an NTAG of the MifareUltralight family, password protected) and
 * for the phone's NFC service that talks to it: {@link #tag()} is the android.nfc.Tag a tag
 * discovery hands an activity (Robolectric's MifareUltralight connects it; its transceive comes
 * here). It answers the chip's commands on its memory of 4-byte pages: READ
 * (0x30, four pages), WRITE (0xA2, one page) and PWD_AUTH (0x1B, the 2-byte PACK when the password
 * matches, else a failure). User memory from page 4 holds a 2-byte length and a UTF-8 JSON payload.
 */
public final class StandInTag implements INfcTag {
    private static final int TECH_NFC_A = 1;
    private static final int TECH_MIFARE_ULTRALIGHT = 9;

    private final byte[] memory = new byte[231 * 4];
    private final byte[] password;
    private boolean readOnly;
    private boolean authenticated;

    public StandInTag(byte[] password) {
        this.password = password;
    }

    /** A tag of a PBX whose memory holds this payload ({"sn","basic","network","config"}). */
    public static StandInTag holding(byte[] password, JSONObject payload) {
        StandInTag tag = new StandInTag(password);
        byte[] body = payload.toJSONString().getBytes(StandardCharsets.UTF_8);
        tag.memory[16] = (byte) (body.length >> 8);
        tag.memory[17] = (byte) body.length;
        System.arraycopy(body, 0, tag.memory, 18, body.length);
        return tag;
    }

    public StandInTag readOnly() {
        readOnly = true;
        return this;
    }

    /** The payload the memory holds now. */
    public JSONObject payload() {
        int length = ((memory[16] & 0xFF) << 8) | (memory[17] & 0xFF);
        return JSONObject.parseObject(new String(memory, 18, length, StandardCharsets.UTF_8));
    }

    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Tag tag = new Tag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, new int[]{TECH_NFC_A, TECH_MIFARE_ULTRALIGHT},
                new Bundle[]{nfcA, new Bundle()}, 1, 1L, this);
        // Robolectric's tag technologies connect without the NFC service; the service marks the
        // technology that a connect selects on the tag, as here.
        tag.setConnectedTechnology(TECH_MIFARE_ULTRALIGHT);
        return tag;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        int command = data[0] & 0xFF;
        if (command == 0x1B) {
            authenticated = Arrays.equals(password, Arrays.copyOfRange(data, 1, data.length));
            return authenticated ? ok(new byte[]{0x00, 0x00}) : new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        if (!authenticated) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        int page = data[1] & 0xFF;
        if (command == 0x30) {
            return ok(Arrays.copyOfRange(memory, page * 4, page * 4 + 16));
        }
        if (command == 0xA2 && !readOnly) {
            System.arraycopy(data, 2, memory, page * 4, 4);
            return ok(new byte[]{0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    private static TransceiveResult ok(byte[] response) {
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
    }

    @Override
    public int connect(int handle, int technology) {
        authenticated = false;
        return 0;
    }

    @Override
    public int reconnect(int handle) {
        return 0;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{TECH_NFC_A, TECH_MIFARE_ULTRALIGHT};
    }

    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public boolean isPresent(int handle) {
        return true;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        return -1;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return -1;
    }

    @Override
    public Tag rediscover(int handle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int type) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
