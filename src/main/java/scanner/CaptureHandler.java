/*
 * Two threads share the scan. Frames go from the camera to a handler on a separate decode thread,
 * and each decode posts its outcome back to this handler on the main thread. Only one frame is
 * asked for at a time, and only a failed decode asks for the next one, so frames never queue up.
 * The running flag is written on the main thread and read on both threads; clearing it ends the
 * loop once a code is found or quit is called.
 */
package scanner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan of QRcodeActivity: starts the camera preview, asks for preview frames one at a
 * time, decodes each on a worker thread and gives the first QR code found to the activity's
 * handleResult. A frame without a code asks for the next one.
 */
public final class CaptureHandler extends Handler {

    private static final int MSG_PREVIEW_FRAME = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;

    private final QRcodeActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
    private final QRCodeReader reader = new QRCodeReader();
    private volatile boolean running = true;

    public CaptureHandler(QRcodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The main looper makes handleResult and every later frame request run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Vector<BarcodeFormat> formats = decodeFormats;
        // A null or empty format list means QR codes only, and the character set defaults to
        // utf-8.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet != null ? characterSet : "utf-8");

        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PREVIEW_FRAME && running) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        // The camera must already be open through CameraController.openDriver; otherwise
        // startPreview does nothing and no frame ever arrives.
        CameraController.getInstance().startPreview();
        activity.startScanAnimation();
        requestFrame();
    }

    private void requestFrame() {
        if (running) {
            CameraController.getInstance().requestPreviewFrame(decodeHandler, MSG_PREVIEW_FRAME);
        }
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // The luminance plane is the first width*height bytes of an NV21 frame, so a shorter array
        // is skipped and counts as a failed frame.
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            try {
                PlanarYUVLuminanceSource source =
                        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (ReaderException | IllegalArgumentException e) {
                // No code in this frame.
            } finally {
                // Clears the reader between frames, whether or not decoding succeeded.
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        switch (msg.what) {
            case MSG_DECODE_SUCCEEDED:
                // Cleared before the callback so that later messages and frame requests are
                // ignored and just one result reaches the activity.
                running = false;
                activity.handleResult((Result) msg.obj);
                break;
            case MSG_DECODE_FAILED:
                requestFrame();
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; frames still under way are dropped. */
    public void quit() {
        running = false;
        CameraController.getInstance().stopPreview();
        decodeThread.quit();
        // Waits up to 500 ms for a decode under way to finish before the results it may already
        // have posted are removed.
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }
}
