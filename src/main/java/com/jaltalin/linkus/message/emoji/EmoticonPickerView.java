/*
 * Builds a panel holding one RecyclerView grid, eight columns wide, whose adapter shows each
 * string of EMOJI as a text cell and then a single delete cell. Every cell tap goes through onKey,
 * which passes the key on only once show has set a listener, so taps before show are dropped. show
 * stores the listener and makes the panel visible; a later call replaces the listener.
 */
package com.jaltalin.linkus.message.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

/**
 * The emoji panel of the chat input: a grid of Unicode emoji with a delete key at its end. A tap
 * on an emoji gives its text to the listener, the delete key gives "/DEL".
 */
public class EmoticonPickerView extends FrameLayout {
    /**
     * Sent in place of emoji text when the delete cell is tapped, so listeners must check for this
     * value before treating a key as text.
     */
    private static final String DELETE_KEY = "/DEL";
    /**
     * Example: 84 emoji plus the delete cell make 85 items, which fill 10 rows of 8 and put the
     * delete cell fifth in an 11th row (position 84 = 10 × 8 + 4).
     */
    private static final int COLUMNS = 8;

    /**
     * Array order is grid order, and each entry is sent exactly as written; adding or removing
     * entries moves the delete cell, which sits at index EMOJI.length.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83E\uDD23", "\uD83D\uDE03", "\uD83D\uDE04",
            "\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0E",
            "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE17", "\uD83D\uDE42", "\uD83E\uDD17", "\uD83E\uDD14",
            "\uD83D\uDE10", "\uD83D\uDE11", "\uD83D\uDE36", "\uD83D\uDE44", "\uD83D\uDE0F", "\uD83D\uDE23",
            "\uD83D\uDE25", "\uD83D\uDE2E", "\uD83D\uDE2F", "\uD83D\uDE2A", "\uD83D\uDE2B", "\uD83D\uDE34",
            "\uD83D\uDE0C", "\uD83D\uDE1B", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE12", "\uD83D\uDE13",
            "\uD83D\uDE14", "\uD83D\uDE15", "\uD83D\uDE43", "\uD83D\uDE32", "\uD83D\uDE41", "\uD83D\uDE16",
            "\uD83D\uDE1E", "\uD83D\uDE1F", "\uD83D\uDE24", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE26",
            "\uD83D\uDE28", "\uD83D\uDE29", "\uD83D\uDE30", "\uD83D\uDE31", "\uD83D\uDE33", "\uD83D\uDE35",
            "\uD83D\uDE21", "\uD83D\uDE20", "\uD83D\uDE37", "\uD83E\uDD12", "\uD83D\uDE07", "\uD83E\uDD13",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\u270C\uFE0F", "\uD83D\uDC4F", "\uD83D\uDE4F",
            "\uD83D\uDCAA", "\uD83D\uDC4B", "\u2764\uFE0F", "\uD83D\uDC94", "\uD83C\uDF89", "\uD83C\uDF81",
            "\uD83C\uDF39", "\u2615", "\uD83C\uDF7A", "\uD83C\uDF82", "\u2B50", "\uD83D\uDD25",
            "\u2705", "\u274C", "\u2753", "\uD83D\uDCDE", "\uD83D\uDCE7", "\uD83D\uDCC5",
    };

    /**
     * Null until show is called.
     */
    private EmojiListener listener;

    public EmoticonPickerView(@NonNull Context context) {
        this(context, null);
    }

    public EmoticonPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The grid is built in code, so the panel needs no layout resource; it fills the whole
        // panel.
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        grid.setAdapter(new EmojiAdapter());
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the panel; picks go to listener from now on. */
    public void show(EmojiListener listener) {
        this.listener = listener;
        setVisibility(View.VISIBLE);
    }

    /**
     * The one path from every cell to the listener.
     */
    private void onKey(String key) {
        if (listener != null) {
            listener.onEmojiSelected(key);
        }
    }

    private class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_EMOJI = 0;
        private static final int TYPE_DELETE = 1;

        @Override
        public int getItemViewType(int position) {
            // Only the position one past the last emoji is the delete cell; every lower position
            // is an index into EMOJI.
            return position == EMOJI.length ? TYPE_DELETE : TYPE_EMOJI;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cell height is 44 dp turned into pixels and truncated, e.g. 44 × 2.625 density =
            // 115.5 → 115 px; the width comes from the grid's column split.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    parent.getResources().getDisplayMetrics());
            View view;
            if (viewType == TYPE_DELETE) {
                ImageView delete = new ImageView(parent.getContext());
                delete.setImageResource(R.drawable.nim_emoji_del);
                delete.setScaleType(ImageView.ScaleType.CENTER);
                // The image-only key gets a spoken label for accessibility services.
                delete.setContentDescription(parent.getContext().getString(R.string.public_delete));
                view = delete;
            } else {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                view = text;
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_DELETE) {
                // Click listeners are set at each bind because recycled cells move between
                // positions; the emoji lambda below captures the text of this position.
                holder.itemView.setOnClickListener(v -> onKey(DELETE_KEY));
            } else {
                String emoji = EMOJI[position];
                ((TextView) holder.itemView).setText(emoji);
                holder.itemView.setOnClickListener(v -> onKey(emoji));
            }
        }

        @Override
        public int getItemCount() {
            return EMOJI.length + 1;
        }
    }
}
