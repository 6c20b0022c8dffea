/*
 * Scans a QR code either from the live camera preview or from an image picked from the gallery,
 * and hands the decoded text back to the caller through setResult under the "reslut" extra. The
 * "type" extra is 101 for camera scans and 0 for picked images. The camera is opened through the
 * shared CameraController once the SurfaceView's surface exists: onResume starts the preview, and
 * onPause and onDestroy stop it. Camera frames go through a CaptureHandler created with this
 * activity, and handleResult takes a decoded Result. Picked images are read on a background task,
 * converted to YUV and decoded with ZXing's QRCodeReader, and a two-finger pinch on the preview
 * steps the camera zoom.
 */
package com.jaltalin.linkus.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import app.manager.ErrorReporter;

import cloud.aioc.defaultdialer.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.zxing.widget.ErcodeScanView;

import log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import scanner.CameraController;
import scanner.CaptureHandler;
import scanner.ContactSync;
import scanner.PbxManager;

public class QRcodeActivity extends ToolBarActivity implements
        SurfaceHolder.Callback {
    /**
     * Only ever assigned null, in startPreview, so every CaptureHandler is created with null
     * formats and a null character set.
     */
    private Vector<BarcodeFormat>/* 解码格式 */ decodeFormats;
    private String characterSet;
    private ContactSync inactivityTimer;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets startPreview open the camera
     * directly when the surface already exists, and makes a repeated surfaceCreated do nothing.
     */
    private boolean surfaceReady;

    private SurfaceView previewView;
    private ErcodeScanView scanView;
    private MediaPlayer beepPlayer;
    private TextView albumView;
    private CaptureHandler captureHandler;
    /**
     * Distance between the first two pointers at the last handled event; each move is compared
     * with it to pick the zoom direction.
     */
    private float fingerSpacing = 0;
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;

    public QRcodeActivity() {
        super(R.layout.fragment_news_code_scan, false);
    }

    /**
     * 解码YUV数据
     */
    private static Result decodeYuvWithZxing(byte[] yuvData, int width, int height) {
        // Null data or a non-positive size returns null, the same value that means no code was
        // found.
        if (yuvData == null || width <= 0 || height <= 0) return null;

        try {
            // The crop is the whole frame (offset 0,0 and the full width and height), and the
            // final true asks ZXing to mirror the image horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuvData, width, height, 0, 0, width, height, true);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new QRCodeReader();
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // TRY_HARDER trades speed for accuracy; here it runs once per picked image, not once
            // per camera frame.
            hints.put(DecodeHintType.TRY_HARDER, true);
            return reader.decode(bitmap, hints);
        } catch (Exception e) {
            // Any decode failure, including ZXing finding no QR code, is reported and becomes
            // null.
            ErrorReporter.report(e, "decodeYUVByZxing");
        }

        return null;
    }

    private void decodeImage(final Uri photoUri) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a pool thread, because loading the bitmap and decoding with TRY_HARDER
                // can take noticeable time.
                Result result = decodeUri(photoUri);
                if (result == null) {
                    // The toast is shown on the UI thread, so this pool thread is free again.
                    runOnUiThread(() -> showToast(R.string.login_qr_invalid));
                } else {
                    Intent data = new Intent();
                    // Picked images return result.toString() with type 0, whereas camera scans
                    // return getText() with type 101.
                    data.putExtra("reslut", result.toString());
                    data.putExtra("type", 0);
                    QRcodeActivity.this.setResult(Activity.RESULT_OK, data);
                    finish();
                }
                return null;
            }
        }.executeParallel();
    }

    /**
     * 调整焦距
     */
    private void adjustZoom(boolean isZoomIn) {
        // With no open camera, for example when startCamera failed, pinches do nothing.
        if (CameraController.getInstance().getCamera() == null) {
            return;
        }
        Camera camera = CameraController.getInstance().getCamera();
        Camera.Parameters params = camera.getParameters();
        // Zoom moves one step per call and stays within 0..getMaxZoom(): at zoom 0 a zoom-out
        // keeps 0, and at the maximum a zoom-in keeps the maximum.
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (isZoomIn) {
                if (zoom < maxZoom) {
                    zoom++;
                }
            } else if (zoom > 0) {
                zoom--;
            }

            params.setZoom(zoom);
            // getParameters returns a copy, so the new zoom takes effect only when it is written
            // back here.
            camera.setParameters(params);
        }
    }

    /**
     * 初始化camera
     */
    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            // On IOException or RuntimeException the method returns before a CaptureHandler is
            // made, so there is no live scanning, but the album button still works.
            CameraController.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is reused; stopPreview nulls it, so the next start after a pause
        // builds a fresh one.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * 注册图片文件选择器
     */
    private void registerPhotoPicker() {
        // registerForActivityResult must be called before the activity is started, so findView has
        // to run in that window.
        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // A null URI means the picker was closed without choosing an image.
            if (uri != null) {
                Logger.info("PhotoPicker Selected URI: " + uri);
                decodeImage(uri);
            } else {
                Logger.info("PhotoPicker No media selected");
            }
        });
    }

    private void initViews() {
        this.scanView = findViewById(R.id.viewfinder_view);
        this.previewView = findViewById(R.id.preview_view);

        ImageView back = findViewById(R.id.back);
        albumView = findViewById(R.id.tv_qrCode_album);
        back.setOnClickListener(this::onBackClick);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Setting the flag first means that a repeated callback, before surfaceDestroyed clears
        // it, opens nothing.
        if (!surfaceReady) {
            surfaceReady = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once cleared, the next startPreview registers the callback and waits, instead of opening
        // the camera on a surface that no longer exists.
        surfaceReady = false;
    }

    public void startScanAnimation() {
        scanView.startAnimation();
    }

    /**
     * 测量两个手指之间的距离
     */
    public float getFingerSpacing(MotionEvent event) {
        // Returns -1 when fewer than two pointers are down; onPreviewTouch only calls it with at
        // least two.
        if (event.getPointerCount() >= 2) {
            return MathUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
        return -1;
    }

    public void handleResult(Result result) {
        inactivityTimer.onActivity();
        playBeep();
        String resultString = result.getText();
        // An empty text shows a toast and keeps the scanner open; any other text is returned with
        // type 101 and closes the activity.
        if (resultString.equals("")) {
            Toast.makeText(QRcodeActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("reslut", resultString);
            resultIntent.putExtra("type", 101);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void findView() {
        // Runs before any other use of CameraController in this activity.
        CameraController.init(this.getApplication());
        initViews();
        // Starts false, so the first startPreview registers the surface callback rather than
        // opening the camera at once.
        surfaceReady = false;
        inactivityTimer = new ContactSync(this);
        setListener();
        registerPhotoPicker();
    }

    /**
     * Null until a camera has opened successfully, and null again after stopPreview.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Handles the fallback picker started with request code 105 in setListener; a null result
        // intent is ignored.
        if (imageReturnIntent == null) {
            return;
        }
        switch (requestCode) {
            case 105:
                if (resultCode == RESULT_OK) {
                    decodeImage(imageReturnIntent.getData());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        stopPreview();
        // playBeep creates a new player for each scan, and only the most recent one is released
        // here.
        if (this.beepPlayer != null) {
            if (this.beepPlayer.isPlaying())
                this.beepPlayer.stop();
            this.beepPlayer.reset();
            this.beepPlayer.release();
            this.beepPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera and handler are released on every pause, and onResume reopens them through
        // startPreview.
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    public void setListener() {
        albumView.setOnClickListener(v -> {
            // Uses the system photo picker when the device has one; otherwise an ACTION_PICK
            // chooser is shown, and its result arrives in onActivityResult with request code 105.
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(this)) {
                // Photo Picker Available
                photoPickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            } else {
                // Photo Picker Not Available
                Intent innerIntent = new Intent("android.intent.action.PICK");
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                innerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(Intent.createChooser(innerIntent, getResources().getString(R.string.login_qr_choose)), 105);
            }
        });

        previewView.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
    }

    private boolean onPreviewTouch(View v, MotionEvent event) {
        // Only events with at least two pointers are handled; every event is consumed by returning
        // true.
        if (event.getPointerCount() >= 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                    fingerSpacing = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newFingerSpacing = getFingerSpacing(event);
                    // Each move is compared with the previous spacing. Fingers moving apart zoom
                    // in one step, and any other change, even equal spacing, zooms out one step:
                    // 200 then 210 zooms in, 210 then 205 zooms out. Starting from 0, the first
                    // move zooms in.
                    if (newFingerSpacing > fingerSpacing) {
                        adjustZoom(true);
                    } else {
                        adjustZoom(false);
                    }
                    fingerSpacing = newFingerSpacing;
                    break;
            }
        }
        return true;
    }

    private void playBeep() {
        try {
            // MediaPlayer.create returns null on failure; the resulting exception is caught and
            // reported, and the scan result is still delivered.
            this.beepPlayer = MediaPlayer.create(this, R.raw.qrcode_found);
            this.beepPlayer.setLooping(false);
            this.beepPlayer.start();
        } catch (Exception e) {
            ErrorReporter.report(e, "playSound");
        }
    }

    private Result decodeUri(Uri imageUri) {
        Result result = null;
        Bitmap bitmap = null;
        InputStream stream = null;

        try {
            // A URI that cannot be opened gives null, so the invalid-code toast appears for it.
            stream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    // Decoding happens in finally, and only when the stream opened; a stream that
                    // is not a decodable image leaves bitmap null, and the method returns null.
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Zero-sized bitmaps are skipped, and the bitmap's own width and height are passed with
        // the converted data, so they must match the frame that PbxManager.bitmapToYuv produces.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            byte[] data = PbxManager.bitmapToYuv(bitmap);
            result = decodeYuvWithZxing(data, bitmap.getWidth(), bitmap.getHeight());
        }

        return result;
    }

    private void startPreview() {
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (surfaceReady) {
            // If the surface already exists, as when resuming after a pause, the camera opens at
            // once; otherwise this activity becomes the surface callback and surfaceCreated opens
            // it.
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android versions, where
            // the type is set automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        this.decodeFormats = null;
        this.characterSet = null;
    }

    private void stopPreview() {
        if (captureHandler != null) {
            // Quit and then nulled, so the next startCamera creates a new handler.
            captureHandler.quit();
            captureHandler = null;
        }
        CameraController.getInstance().closeDriver();
    }
}
