package com.jaltalin.linkus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltalin.linkus.model.PhotoModel;

import java.util.Locale;

/**
 * A round contact photo. It takes either a photo JSON (a PhotoModel as the AppManager photo
 * helpers write it, which the app's avatar loader resolves to the extension, phone contact or
 * default image) or a plain address (a URL, a file path or a content URI), and loads it with
 * Glide. Until the photo is there, and when there is none or it fails, it shows the initial of
 * the contact's name on a colored circle.
 *
 * <p>The load methods are the same under the names the lists use (loadAvatar, loadPhoto,
 * setAvatar, setPhoto, ...).
 */
public class AvatarImageView extends AppCompatImageView {
    private static final int[] COLORS = {
            0xFF5B8FF9, 0xFF5AD8A6, 0xFFF6BD16, 0xFFE8684A, 0xFF6DC8EC,
            0xFF9270CA, 0xFFFF9D4D, 0xFF269A99, 0xFFFF99C3, 0xFF5D7092
    };

    private final Path clip = new Path();

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Shows the photo given as a photo JSON or an address. */
    public void loadAvatar(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}, loading through the given context (an app context). */
    public void loadAvatar(Context context, String photo) {
        load(context, photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void loadPhoto(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void loadPhotoPath(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void setAvatar(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void setAvatarUri(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void setAvatarUrl(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void setPhoto(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void setPhotoPath(String photo) {
        load(getContext(), photo);
    }

    /** Same as {@link #loadAvatar(String)}. */
    public void setPhotoJson(String photo) {
        load(getContext(), photo);
    }

    private void load(Context context, String photo) {
        PhotoModel model = parse(photo);
        Drawable initials = new InitialsDrawable(model != null ? model.getName() : null);
        boolean noPhoto = TextUtils.isEmpty(photo) || (model != null && TextUtils.isEmpty(model.getPhotoAddr()));
        if (noPhoto) {
            Glide.with(context.getApplicationContext()).clear(this);
            setImageDrawable(initials);
            return;
        }
        Glide.with(context.getApplicationContext())
                .load(photo)
                .apply(new RequestOptions().placeholder(initials).error(initials).fallback(initials))
                .into(this);
    }

    @Nullable
    private static PhotoModel parse(String photo) {
        if (photo == null || !photo.trim().startsWith("{")) {
            return null;
        }
        try {
            return JSON.parseObject(photo, PhotoModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /** A colored circle with the first letter of a name; plain grey without a name. */
    private static final class InitialsDrawable extends Drawable {
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String initial;

        InitialsDrawable(String name) {
            String trimmed = name == null ? "" : name.trim();
            if (trimmed.isEmpty()) {
                initial = "";
                circlePaint.setColor(0xFFC9CDD4);
            } else {
                initial = new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase(Locale.getDefault());
                circlePaint.setColor(COLORS[Math.abs(trimmed.hashCode() % COLORS.length)]);
            }
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, circlePaint);
            if (!initial.isEmpty()) {
                textPaint.setTextSize(radius);
                float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(initial, b.exactCenterX(), y, textPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
