package scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera of the QR scanner: opens the back camera on a preview surface, starts and stops
 * its preview and hands single preview frames to a Handler.
 */
public final class CameraController {

    private static CameraController instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Makes the controller once; later calls keep the first one. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CameraController(context);
        }
    }

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CameraController.init was not called");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** The open camera, or null while none is open. */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the camera (once) and shows its preview on holder, in portrait with continuous
     * autofocus where the camera has it.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setDisplayOrientation(90);
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(params);
                }
            } catch (RuntimeException ignored) {
                // Keeps the camera's own settings.
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it arrives at handler as message what with the frame
     * bytes (NV21) in obj and the preview width and height in arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size;
            try {
                size = cam.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                return;
            }
            if (handler != null && size != null) {
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** Stops the preview and releases the camera. */
    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
