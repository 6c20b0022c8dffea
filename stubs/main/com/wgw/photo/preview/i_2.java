// Stand-in for PhotoPreview (com.wgw.photo.preview, class i_2 in the app's renamed form), which no
// registry here serves: a full-screen pager over a list of photos that the app itself loads into
// each page (the image loader), opening at a given photo, with a long-press callback per page.
// Only the builder calls the app makes are here, under the names it calls them:
// k(activity) starts a builder; d(delay) the time before a slow page shows its progress spinner;
// e(loader) the image loader; h(list) the photos; c(index) the first page; a(duration) the fade
// in and out; f(listener) the long press; g(fullScreen) whether the status bar is hidden;
// b() builds, and h() on the built preview shows it. A tap on a photo or Back closes the preview.
package com.wgw.photo.preview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class i_2 {

    /** Loads the photo source into the page's image view. */
    public interface ImageLoader {
        void onLoadImage(int position, Object source, ImageView imageView);
    }

    /** A long press on a page; true when the press was used. */
    public interface OnLongClickListener {
        boolean onLongClick(int position, FrameLayout customViewRoot, ImageView imageView);
    }

    public static Builder k(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private long progressDelay = 100;
        private ImageLoader loader;
        private final List<Object> sources = new ArrayList<>();
        private int position;
        private long animDuration = 300;
        private OnLongClickListener longClickListener;
        private boolean fullScreen = true;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder d(long delayShowProgressTime) {
            this.progressDelay = delayShowProgressTime;
            return this;
        }

        public Builder e(ImageLoader imageLoader) {
            this.loader = imageLoader;
            return this;
        }

        public Builder h(List<?> list) {
            sources.clear();
            if (list != null) {
                sources.addAll(list);
            }
            return this;
        }

        public Builder c(int defaultShowPosition) {
            this.position = defaultShowPosition;
            return this;
        }

        public Builder a(long duration) {
            this.animDuration = duration;
            return this;
        }

        public Builder f(OnLongClickListener listener) {
            this.longClickListener = listener;
            return this;
        }

        public Builder g(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public i_2 b() {
            return new i_2(this);
        }
    }

    private final Builder config;

    private i_2(Builder config) {
        this.config = config;
    }

    /** Shows the preview; nothing is shown for an empty list or a finishing activity. */
    public void h() {
        FragmentActivity activity = config.activity;
        if (activity == null || activity.isFinishing() || config.sources.isEmpty()) {
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager2 pager = new ViewPager2(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PageAdapter(dialog, pager));
        int start = Math.max(0, Math.min(config.position, config.sources.size() - 1));
        pager.setCurrentItem(start, false);
        dialog.setContentView(pager);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (config.fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        pager.setAlpha(0f);
        dialog.show();
        pager.animate().alpha(1f).setDuration(config.animDuration).start();
    }

    private static void close(Dialog dialog, View content, long duration) {
        content.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }).start();
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        private final Dialog dialog;
        private final View pager;

        PageAdapter(Dialog dialog, View pager) {
            this.dialog = dialog;
            this.pager = pager;
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout root = new FrameLayout(parent.getContext());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setVisibility(View.GONE);
            root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new PageHolder(root, image, progress);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            holder.image.setImageDrawable(null);
            holder.progress.setVisibility(View.GONE);
            // The spinner shows when the page still has no picture after the delay, and goes once
            // the picture is there.
            holder.handler.removeCallbacksAndMessages(null);
            holder.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean loaded = holder.image.getDrawable() != null;
                    holder.progress.setVisibility(loaded ? View.GONE : View.VISIBLE);
                    if (!loaded && dialog.isShowing()) {
                        holder.handler.postDelayed(this, 200);
                    }
                }
            }, config.progressDelay);
            if (config.loader != null) {
                config.loader.onLoadImage(position, config.sources.get(position), holder.image);
            }
            holder.image.setOnClickListener(v -> close(dialog, pager, config.animDuration));
            holder.image.setOnLongClickListener(v -> config.longClickListener != null
                    && config.longClickListener.onLongClick(holder.getBindingAdapterPosition(), holder.root, holder.image));
        }

        @Override
        public int getItemCount() {
            return config.sources.size();
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final FrameLayout root;
        final ImageView image;
        final ProgressBar progress;
        final Handler handler = new Handler(Looper.getMainLooper());

        PageHolder(FrameLayout root, ImageView image, ProgressBar progress) {
            super(root);
            this.root = root;
            this.image = image;
            this.progress = progress;
        }
    }
}
