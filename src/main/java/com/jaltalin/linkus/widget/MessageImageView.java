package com.jaltalin.linkus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltalin.linkus.message.vo.FileVo;

import app.message.glide.FileVoCacheKey;

/**
 * The picture of an image message, with rounded corners. The image is loaded by Glide from the
 * message's file (the app's FileVo loader fetches it), cached under the file's key.
 */
public class MessageImageView extends AppCompatImageView {
    private static final float CORNER_DP = 8;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float corner;

    public MessageImageView(Context context) {
        this(context, null);
    }

    public MessageImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        corner = CORNER_DP * getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Shows the image of the message file. */
    public void loadImage(FileVo fileVo) {
        if (fileVo == null) {
            Glide.with(this).clear(this);
            setImageDrawable(null);
            return;
        }
        Glide.with(this)
                .load(fileVo)
                .apply(RequestOptions.signatureOf(new FileVoCacheKey(fileVo)))
                .into(this);
    }

    /** Same as {@link #loadImage(FileVo)}. */
    public void setFileVo(FileVo fileVo) {
        loadImage(fileVo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, corner, corner, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
