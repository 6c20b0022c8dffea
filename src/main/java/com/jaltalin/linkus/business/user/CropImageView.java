/*
 * Shows a picture that the user drags and pinches beneath a fixed focus area, with a dimmed mask
 * drawn around that area. resetImage centres the focus area and fits the picture whenever the view
 * size, the focus size or the bitmap changes. Drag and pinch gestures edit imageMatrix, then call
 * keepFocusCovered before the matrix is applied. saveBitmapToFile maps the focus area through the
 * inverse of imageMatrix into bitmap pixels, renders that part on a worker thread and reports the
 * result to the listener on the main thread.
 */
package com.jaltalin.linkus.business.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.manager.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The image of the crop screen (ImageCropActivity): the picture can be moved and pinched under a
 * fixed focus area in the middle of the view (a rectangle or a circle, of the focus width and
 * height in pixels, made smaller to fit the view), and the part under the focus area is saved to a
 * file. The picture always covers the focus area.
 */
public class CropImageView extends AppCompatImageView {

    /** The shape of the focus area. */
    public enum FocusStyle {
        RECTANGLE, CIRCLE
    }

    /** Told, on the main thread, whether the cropped picture was written to its file. */
    public interface OnBitmapSaveCompleteListener {
        void onSaveComplete(File file);

        void onSaveError(File file);
    }

    /**
     * A limit relative to fitScale, not an absolute one: with a fit scale of 0.5 the matrix scale
     * can reach 2.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Holds the picture's position and zoom. Only uniform postScale and postTranslate are applied
     * to it, so MSCALE_X alone gives the zoom and mapRect gives axis-aligned rectangles.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * In view coordinates. It stays empty until the view has a size, and while it is empty onDraw
     * skips the mask and fitScale returns 1.
     */
    private final RectF focusRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    /**
     * Brings the save result back to the main looper, so saving and the listener are only touched
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;

    private FocusStyle focusStyle = FocusStyle.RECTANGLE;
    /**
     * In pixels, before resetImage shrinks the area to fit the view.
     */
    private int focusWidth = 250;
    private int focusHeight = 250;
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Set on the main thread before the worker starts and cleared in the runnable it posts back,
     * so overlapping saves are refused.
     */
    private boolean saving;
    private OnBitmapSaveCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAA000000);
        maskPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke converted to pixels; density 3 gives 6 px.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float current = currentScale();
                // Clamps growth only. With fit 0.5 the max is 2, so at current 1.8 a factor of 1.2
                // becomes 2/1.8 ≈ 1.11. Shrinking past the fit scale is undone afterwards by
                // keepFocusCovered.
                float max = fitScale() * MAX_SCALE;
                if (current * factor > max) {
                    factor = max / current;
                }
                // Scaling about the fingers' focus point keeps the content between them in place.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFocusCovered();
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setFocusStyle(FocusStyle focusStyle) {
        this.focusStyle = focusStyle == null ? FocusStyle.RECTANGLE : focusStyle;
        invalidate();
    }

    /** Width of the focus area in pixels. */
    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
        // Rebuilds focusRect and refits the picture, so the current zoom and pan are lost.
        resetImage();
    }

    /** Height of the focus area in pixels. */
    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
        resetImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Before layout, resetImage returns early and onSizeChanged does the fitting later.
        resetImage();
    }

    /** The bitmap turned clockwise by degrees; the bitmap itself when degrees is 0 or it is null. */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, such as 720 or -360, returns the input unchanged; negative degrees
        // turn it counterclockwise.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance. The input is recycled only when a new
            // bitmap came back, so after a successful rotation the caller must use the returned
            // bitmap only.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            ErrorReporter.report(e, "CropImageView rotateBitmap");
            return bitmap;
        }
    }

    /**
     * Writes the part of the picture under the focus area to file (JPEG; PNG with a transparent
     * outside for the circle), scaled to expectWidth x expectHeight when isSaveRectangle, else at
     * the focus area's shape with expectWidth as its width. The work runs off the main thread; a
     * second call while one runs is ignored.
     */
    public void saveBitmapToFile(File file, int expectWidth, int expectHeight, boolean isSaveRectangle) {
        // A busy view or a null file returns with no listener callback at all.
        if (saving || file == null) {
            return;
        }
        Bitmap source = sourceBitmap();
        if (source == null) {
            notifyResult(file, false);
            return;
        }
        RectF cropRect = cropRectInBitmap(source);
        // Less than a pixel of overlap with the bitmap is reported as an error at once, on the
        // calling thread.
        if (cropRect.width() < 1 || cropRect.height() < 1) {
            notifyResult(file, false);
            return;
        }
        saving = true;
        // A non-positive expected size falls back to the crop size. For example, a 400x300 crop
        // with expectWidth 200 and no rectangle gives round(200*300/400) = 150 as the height.
        int outWidth = expectWidth > 0 ? expectWidth : Math.round(cropRect.width());
        int outHeight;
        if (isSaveRectangle) {
            outHeight = expectHeight > 0 ? expectHeight : Math.round(cropRect.height());
        } else {
            outHeight = Math.round(outWidth * cropRect.height() / cropRect.width());
        }
        // Keeps createBitmap from getting a zero dimension when rounding gives 0.
        final int width = Math.max(1, outWidth);
        final int height = Math.max(1, outHeight);
        final boolean circle = focusStyle == FocusStyle.CIRCLE;
        new Thread(() -> {
            boolean ok = false;
            Bitmap output = null;
            try {
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Matrix m = new Matrix();
                // FILL maps the crop rectangle exactly onto the output, so an expected size with a
                // different aspect ratio stretches the picture.
                m.setRectToRect(cropRect, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // A new ARGB_8888 bitmap starts transparent, and the oval clip keeps the corners
                // that way for the PNG. The rectangle path paints white first, since JPEG keeps no
                // alpha.
                if (circle) {
                    Path clip = new Path();
                    clip.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
                    canvas.clipPath(clip);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                canvas.drawBitmap(source, m, paint);
                File parent = file.getParentFile();
                // The mkdirs result is not checked; if the folder is still missing,
                // FileOutputStream throws and the catch reports it.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    // ok is true only when compress succeeds; PNG ignores the quality value of 90.
                    ok = output.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (Exception | OutOfMemoryError e) {
                ErrorReporter.report(e, "CropImageView saveBitmapToFile");
            } finally {
                // Recycled in finally, so the output bitmap is freed on failure as well.
                if (output != null) {
                    output.recycle();
                }
            }
            final boolean result = ok;
            mainHandler.post(() -> {
                saving = false;
                notifyResult(file, result);
            });
        }).start();
    }

    private void notifyResult(File file, boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onSaveComplete(file);
        } else {
            listener.onSaveError(file);
        }
    }

    private Bitmap sourceBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap counts as no bitmap, which makes a save report an error.
            return bitmap == null || bitmap.isRecycled() ? null : bitmap;
        }
        return null;
    }

    /** The focus area in the bitmap's own pixels, kept inside the bitmap. */
    private RectF cropRectInBitmap(Bitmap bitmap) {
        Matrix inverse = new Matrix();
        // The matrix has only a positive scale and a translation, so it is invertible. Example:
        // scale 2 and translate (100,50) map focus (300,250)-(500,450) back to
        // (100,100)-(200,200).
        imageMatrix.invert(inverse);
        RectF rect = new RectF(focusRect);
        inverse.mapRect(rect);
        // Clips the rectangle to the bitmap bounds. With no overlap it is emptied, which
        // saveBitmapToFile treats as an error.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    /** Places the focus area in the middle and fits the picture so it just covers it. */
    private void resetImage() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout there is nothing to fit, so focusRect keeps its previous value.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float fw = focusWidth;
        float fh = focusHeight;
        // The focus area keeps its proportions but fits inside the view with a margin.
        float maxW = viewWidth * 0.9f;
        float maxH = viewHeight * 0.9f;
        // The area never grows. A 500x250 focus in a 400x800 view gives min(360/500, 720/250) =
        // 0.72, so it becomes 360x180 at left 20 and top 310.
        float shrink = Math.min(1f, Math.min(maxW / fw, maxH / fh));
        fw *= shrink;
        fh *= shrink;
        float left = (viewWidth - fw) / 2f;
        float top = (viewHeight - fh) / 2f;
        focusRect.set(left, top, left + fw, top + fh);

        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Both the focus area and the picture are centred, and at fitScale the picture spans
            // the focus area in at least one axis, so it covers the area from the start.
            float scale = fitScale();
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            float dx = (viewWidth - drawable.getIntrinsicWidth() * scale) / 2f;
            float dy = (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f;
            imageMatrix.postTranslate(dx, dy);
            setImageMatrix(imageMatrix);
        }
        invalidate();
    }

    /** The smallest scale at which the picture covers the focus area. */
    private float fitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || focusRect.isEmpty()) {
            return 1f;
        }
        // The larger ratio wins: a 1000x2000 picture under a 360x180 area gives max(0.36, 0.09) =
        // 0.36, so the picture is 360 wide and overflows to 720 high.
        return Math.max(focusRect.width() / drawable.getIntrinsicWidth(),
                focusRect.height() / drawable.getIntrinsicHeight());
    }

    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Scales up and moves the picture where needed so that no part of the focus area is empty. */
    private void keepFocusCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float min = fitScale();
        float current = currentScale();
        // Scaling up is done about the focus centre, which keeps the area's middle in place before
        // the gaps are closed.
        if (current < min) {
            imageMatrix.postScale(min / current, min / current, focusRect.centerX(), focusRect.centerY());
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        // At or above fitScale the picture is at least as big as the focus area, so at most one
        // edge per axis can leave a gap, and shifting by that gap closes it.
        if (image.left > focusRect.left) {
            dx = focusRect.left - image.left;
        } else if (image.right < focusRect.right) {
            dx = focusRect.right - image.right;
        }
        if (image.top > focusRect.top) {
            dy = focusRect.top - image.top;
        } else if (image.bottom < focusRect.bottom) {
            dy = focusRect.bottom - image.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture the event goes to the default handling, and no gesture state changes.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector gets every event before the switch, so it sees all pointers even when a
        // drag ignores them.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends dragging, and it stays off until the next ACTION_DOWN, even
                // after that finger lifts.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFocusCovered();
                    setImageMatrix(imageMatrix);
                }
                // Updated on every move, so that panning starts from the latest position and does
                // not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Both up and cancel call performClick, so click listeners run after every
                // gesture, drags and pinches included.
                performClick();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect.isEmpty()) {
            return;
        }
        maskPath.reset();
        // EVEN_ODD leaves the inner shape as a hole in the full-view rectangle, so only the area
        // outside the focus is dimmed.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == FocusStyle.CIRCLE) {
            // The circle uses the shorter side, so for a non-square focus area it stays inside
            // focusRect.
            float radius = Math.min(focusRect.width(), focusRect.height()) / 2f;
            maskPath.addCircle(focusRect.centerX(), focusRect.centerY(), radius, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), radius, borderPaint);
        } else {
            maskPath.addRect(focusRect, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(focusRect, borderPaint);
        }
    }
}
