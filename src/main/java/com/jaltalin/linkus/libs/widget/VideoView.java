package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The frame a call's video is drawn in: it holds a TextureView filling it. Each time the frame
 * is shown again after being hidden it puts in a new TextureView, so a new surface (and a new
 * onSurfaceTextureAvailable) comes for the next video.
 */
public class VideoView extends FrameLayout {
    private TextureView textureView;
    private boolean wasHidden;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextureView();
    }

    /** The view the video is rendered into. */
    public TextureView getTextureView() {
        return textureView;
    }

    /** Gets the texture view and its surface once the surface is there. */
    public interface SurfaceReady {
        void onReady(TextureView textureView, SurfaceTexture surface);
    }

    /** Runs ready with the texture view's surface, now or once it is there. */
    public void whenSurfaceReady(SurfaceReady ready) {
        TextureView view = textureView;
        if (view.isAvailable()) {
            ready.onReady(view, view.getSurfaceTexture());
            return;
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                ready.onReady(view, surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            wasHidden = true;
        } else if (visibility == VISIBLE && wasHidden && textureView != null) {
            wasHidden = false;
            removeView(textureView);
            addTextureView();
        }
        super.setVisibility(visibility);
    }

    private void addTextureView() {
        textureView = new TextureView(getContext());
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
