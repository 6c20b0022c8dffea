package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Builds and shows popups: a custom popup view (asCustom), a list of choices at the bottom of the
 * screen (asBottomList), a list next to a view (attachList) and a confirm box (asConfirm). The
 * builder's options (shadow, dismissing on an outside tap or on back, destroying on dismiss, the
 * anchor, a dark theme) are applied to the popup when it is built.
 *
 * <p>Some screens use the builder's short names (s, m, q, n, r, p, e, f, i); they are the same
 * methods and are documented as such.
 */
public final class Popup {

    private Popup() {
    }

    /** Gets the entry picked in a list popup. */
    public interface OnSelectListener {
        void onSelect(int position, String text);
    }

    /** Called when the user confirms a confirm box. */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /** Options for one popup, then the popup. */
    public static class PopupBuilder {
        private final Context context;
        private Boolean hasShadowBg;
        private Boolean dismissOnTouchOutside;
        private Boolean dismissOnBackPressed;
        private boolean destroyOnDismiss;
        private boolean darkTheme;
        private View atView;

        public PopupBuilder(Context context) {
            this.context = context;
        }

        public PopupBuilder hasShadowBg(Boolean value) {
            hasShadowBg = value;
            return this;
        }

        /** Same as {@link #hasShadowBg(Boolean)}. */
        public PopupBuilder setHasShadowBg(Boolean value) {
            return hasShadowBg(value);
        }

        /** Same as {@link #hasShadowBg(Boolean)}. */
        public PopupBuilder shadowBackground(boolean value) {
            return hasShadowBg(value);
        }

        /** Same as {@link #hasShadowBg(Boolean)}. */
        public PopupBuilder s(Boolean value) {
            return hasShadowBg(value);
        }

        public PopupBuilder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /** Same as {@link #dismissOnTouchOutside(Boolean)}. */
        public PopupBuilder setDismissOnTouchOutside(boolean value) {
            return dismissOnTouchOutside(value);
        }

        /** Same as {@link #dismissOnTouchOutside(Boolean)}. */
        public PopupBuilder setCanceledOnTouchOutside(boolean value) {
            return dismissOnTouchOutside(value);
        }

        /** Same as {@link #dismissOnTouchOutside(Boolean)}. */
        public PopupBuilder m(boolean value) {
            return dismissOnTouchOutside(value);
        }

        public PopupBuilder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        /** Same as {@link #dismissOnBackPressed(Boolean)}. */
        public PopupBuilder setCancelable(Boolean value) {
            return dismissOnBackPressed(value);
        }

        /** Same as {@link #dismissOnBackPressed(Boolean)}. */
        public PopupBuilder q(boolean value) {
            return dismissOnBackPressed(value);
        }

        /** Whether the popup is destroyed (its onDestroy called) when it is dismissed. */
        public PopupBuilder isDestroyOnDismiss(boolean value) {
            destroyOnDismiss = value;
            return this;
        }

        /** Same as {@link #isDestroyOnDismiss(boolean)}. */
        public PopupBuilder destroyOnDismiss(boolean value) {
            return isDestroyOnDismiss(value);
        }

        /** Same as {@link #isDestroyOnDismiss(boolean)}. */
        public PopupBuilder r(boolean value) {
            return isDestroyOnDismiss(value);
        }

        /**
         * Whether a bottom popup may be dragged down to close it. The popup host has no
         * dragging, so bottom popups close only by a tap outside, back or their own controls.
         */
        public PopupBuilder enableDrag(boolean value) {
            return this;
        }

        /** Same as {@link #enableDrag(boolean)}. */
        public PopupBuilder n(boolean value) {
            return enableDrag(value);
        }

        /**
         * Whether the popup moves up above the soft keyboard; the popup host lays popups inside
         * the activity window, which the keyboard resizes, so this holds either way.
         */
        public PopupBuilder moveUpToKeyboard(boolean value) {
            return this;
        }

        /** Whether the popup is animated in and out; the popup host shows popups at once. */
        public PopupBuilder setAnimated(boolean value) {
            return this;
        }

        /** Draws the built-in list and confirm popups in dark colors. */
        public PopupBuilder isDarkTheme(boolean value) {
            darkTheme = value;
            return this;
        }

        /** Same as {@link #isDarkTheme(boolean)}. */
        public PopupBuilder p(boolean value) {
            return isDarkTheme(value);
        }

        /** The view an attached popup is placed next to. */
        public PopupBuilder anchorView(View view) {
            atView = view;
            return this;
        }

        /** Applies the options to popup and returns it; show it with show(). */
        public BasePopupView asCustom(BasePopupView popup) {
            if (hasShadowBg != null) {
                popup.setHasShadowBg(hasShadowBg);
            }
            if (dismissOnTouchOutside != null) {
                popup.setDismissOnTouchOutside(dismissOnTouchOutside);
            }
            if (dismissOnBackPressed != null) {
                popup.setDismissOnBackPressed(dismissOnBackPressed);
            }
            popup.setDestroyOnDismiss(destroyOnDismiss);
            if (popup instanceof AttachPopupView && atView != null) {
                ((AttachPopupView) popup).setAtView(atView);
            }
            return popup;
        }

        /** Same as {@link #asCustom(BasePopupView)}. */
        public BasePopupView setContentView(BasePopupView popup) {
            return asCustom(popup);
        }

        /** Same as {@link #asCustom(BasePopupView)}. */
        public BasePopupView i(BasePopupView popup) {
            return asCustom(popup);
        }

        /**
         * A list of choices at the bottom of the screen.
         *
         * @param title   shown above the list, none when empty
         * @param data    the entries
         * @param iconIds an icon for each entry, or null
         */
        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, OnSelectListener listener) {
            return asCustom(new ListPopup(context, title, data, iconIds, listener, darkTheme));
        }

        /** Same as {@link #asBottomList(CharSequence, String[], int[], OnSelectListener)}. */
        public BasePopupView e(CharSequence title, String[] data, int[] iconIds, OnSelectListener listener) {
            return asBottomList(title, data, iconIds, listener);
        }

        /**
         * A list of choices next to the anchor view (anchorView).
         *
         * @param layoutId     a layout for the list, 0 for the default one
         * @param itemLayoutId a layout for each entry, 0 for the default one
         */
        public BasePopupView attachList(String[] data, int[] iconIds, OnSelectListener listener, int layoutId, int itemLayoutId) {
            return asCustom(new AttachListPopup(context, data, iconIds, listener, darkTheme));
        }

        /**
         * A confirm box with Cancel and OK; OK dismisses it and calls the listener.
         *
         * @param title   shown above the content, none when empty
         */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return asCustom(new ConfirmPopup(context, title, content, listener, darkTheme));
        }

        /** Same as {@link #asConfirm(CharSequence, CharSequence, OnConfirmListener)}. */
        public BasePopupView f(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return asConfirm(title, content, listener);
        }
    }

    // ---- built-in popups

    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static GradientDrawable panel(Context context, boolean dark, float topRadiusDp, float bottomRadiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(dark ? Color.parseColor("#2C2C2E") : Color.WHITE);
        float top = dp(context, topRadiusDp);
        float bottom = dp(context, bottomRadiusDp);
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }

    private static TextView text(Context context, CharSequence value, float sizeSp, boolean dark) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(dark ? Color.WHITE : Color.parseColor("#1D2129"));
        return view;
    }

    /** The rows of a list popup; a tap dismisses the popup, then reports the entry. */
    private static LinearLayout listRows(BasePopupView popup, String[] data, int[] iconIds, OnSelectListener listener, boolean dark) {
        Context context = popup.getContext();
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        TypedValue ripple = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        for (int i = 0; data != null && i < data.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(context, 16), 0, dp(context, 16), 0);
            row.setMinimumHeight(dp(context, 48));
            if (ripple.resourceId != 0) {
                row.setBackgroundResource(ripple.resourceId);
            }
            if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconIds[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
                lp.setMarginEnd(dp(context, 12));
                row.addView(icon, lp);
            }
            row.addView(text(context, data[i], 16, dark));
            final int position = i;
            final String value = data[i];
            row.setOnClickListener(v -> popup.dismissWith(() -> {
                if (listener != null) {
                    listener.onSelect(position, value);
                }
            }));
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return rows;
    }

    private static final class ListPopup extends BottomPopupView {
        private final CharSequence title;
        private final String[] data;
        private final int[] iconIds;
        private final OnSelectListener listener;
        private final boolean dark;

        ListPopup(Context context, CharSequence title, String[] data, int[] iconIds, OnSelectListener listener, boolean dark) {
            super(context);
            this.title = title;
            this.data = data;
            this.iconIds = iconIds;
            this.listener = listener;
            this.dark = dark;
        }

        @Override
        protected int getImplLayoutId() {
            return 0;
        }

        @Override
        protected void onCreate() {
            Context context = getContext();
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackground(panel(context, dark, 12, 0));
            content.setPadding(0, dp(context, 8), 0, dp(context, 8));
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = text(context, title, 14, dark);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
                content.addView(titleView);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(listRows(this, data, iconIds, listener, dark));
            content.addView(scroll);
            popupContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected int getMaxHeight() {
            return (int) (getResources().getDisplayMetrics().heightPixels * 0.7f);
        }
    }

    private static final class AttachListPopup extends AttachPopupView {
        private final String[] data;
        private final int[] iconIds;
        private final OnSelectListener listener;
        private final boolean dark;

        AttachListPopup(Context context, String[] data, int[] iconIds, OnSelectListener listener, boolean dark) {
            super(context);
            this.data = data;
            this.iconIds = iconIds;
            this.listener = listener;
            this.dark = dark;
        }

        @Override
        protected int getImplLayoutId() {
            return 0;
        }

        @Override
        protected void onCreate() {
            LinearLayout rows = listRows(this, data, iconIds, listener, dark);
            rows.setBackground(panel(getContext(), dark, 8, 8));
            rows.setElevation(dp(getContext(), 4));
            popupContainer.addView(rows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static final class ConfirmPopup extends CenterPopupView {
        private final CharSequence title;
        private final CharSequence content;
        private final OnConfirmListener listener;
        private final boolean dark;

        ConfirmPopup(Context context, CharSequence title, CharSequence content, OnConfirmListener listener, boolean dark) {
            super(context);
            this.title = title;
            this.content = content;
            this.listener = listener;
            this.dark = dark;
        }

        @Override
        protected int getImplLayoutId() {
            return 0;
        }

        @Override
        protected void onCreate() {
            Context context = getContext();
            int padding = dp(context, 20);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackground(panel(context, dark, 12, 12));
            box.setPadding(padding, padding, padding, dp(context, 8));
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = text(context, title, 17, dark);
                titleView.setPadding(0, 0, 0, dp(context, 12));
                box.addView(titleView);
            }
            box.addView(text(context, content, 15, dark));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(0, dp(context, 12), 0, 0);
            TextView cancel = text(context, context.getString(android.R.string.cancel), 15, dark);
            TextView ok = text(context, context.getString(android.R.string.ok), 15, dark);
            ok.setTextColor(Color.parseColor("#006EFF"));
            for (TextView button : new TextView[]{cancel, ok}) {
                button.setPadding(dp(context, 16), dp(context, 10), dp(context, 16), dp(context, 10));
                buttons.addView(button);
            }
            cancel.setOnClickListener(v -> dismiss());
            ok.setOnClickListener(v -> dismissWith(() -> {
                if (listener != null) {
                    listener.onConfirm();
                }
            }));
            box.addView(buttons);
            popupContainer.addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
