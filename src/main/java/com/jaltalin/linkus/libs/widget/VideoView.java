package com.jaltalin.linkus.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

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
