package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of actions that slides up from the bottom of the screen (an action sheet): an optional
 * title, the items in the order added, and a Cancel row. Tapping an item closes the menu, then
 * calls its listener with the item's index. Items may have an icon at their end; an item added
 * with addItemWithRoute reports taps on that icon separately.
 *
 * <p>Use: new PopupMenuBuilder(activity).builder().setTitle(...).addItem(...)...show().
 */
public class PopupMenuBuilder {

    /** Text color of an item. */
    public enum MenuColor {
        Black("#1D2129"),
        Blue("#006EFF");

        private final int color;

        MenuColor(String color) {
            this.color = Color.parseColor(color);
        }

        public int getColor() {
            return color;
        }
    }

    /** Gets a tap on an item. */
    public interface ItemClickListener {
        void onClick(int which);
    }

    /** Gets a long press on an item. */
    public interface ItemLongClickListener {
        void onLongClick(int which);
    }

    /**
     * Gets the events of an item; each has a no-op default, so a listener handles only what it
     * needs. addItem reports taps and long presses (onItemClick, onItemLongClick);
     * addItemWithRoute reports taps on the item (onNumberClick) and on its route icon
     * (onRouteIconClick).
     */
    public interface OnItemClickListener {
        default void onItemClick(int position) {
        }

        default void onItemLongClick(int position) {
        }

        default void onNumberClick(int position) {
        }

        default void onRouteIconClick(int position) {
        }
    }

    private static final class Item {
        CharSequence text;
        int color;
        int iconRes;
        boolean iconClickable;
        ItemClickListener click;
        ItemLongClickListener longClick;
        View.OnClickListener iconClick;
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private CharSequence title;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public PopupMenuBuilder(Context context) {
        this.context = context;
    }

    /** Starts a new menu: no title, no items. */
    public PopupMenuBuilder builder() {
        items.clear();
        title = null;
        return this;
    }

    /** Same as {@link #builder()}. */
    public PopupMenuBuilder create() {
        return builder();
    }

    /** Same as {@link #builder()}. */
    public PopupMenuBuilder useDefaults() {
        return builder();
    }

    /** Whether back closes the menu. */
    public PopupMenuBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Whether a tap outside the menu closes it. */
    public PopupMenuBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public PopupMenuBuilder setTitle(@StringRes int titleRes) {
        this.title = context.getString(titleRes);
        return this;
    }

    public PopupMenuBuilder addItem(@StringRes int textRes, MenuColor color, ItemClickListener listener) {
        return add(context.getString(textRes), color, 0, listener, null);
    }

    /** An item with an icon at its end (0 for none). */
    public PopupMenuBuilder addItem(CharSequence text, MenuColor color, @DrawableRes int iconRes, ItemClickListener listener) {
        return add(text, color, iconRes, listener, null);
    }

    /** An item with an icon at its end (0 for none) that also reports long presses. */
    public PopupMenuBuilder addItem(CharSequence text, MenuColor color, @DrawableRes int iconRes, OnItemClickListener listener) {
        return add(text, color, iconRes, listener::onItemClick, listener::onItemLongClick);
    }

    public PopupMenuBuilder addItemWithLongClick(@StringRes int textRes, MenuColor color, ItemClickListener listener,
                                                 ItemLongClickListener longListener) {
        return add(context.getString(textRes), color, 0, listener, longListener);
    }

    /** Same as {@link #addItem(CharSequence, MenuColor, int, ItemClickListener)}. */
    public PopupMenuBuilder addIconItem(CharSequence text, MenuColor color, @DrawableRes int iconRes, ItemClickListener listener) {
        return add(text, color, iconRes, listener, null);
    }

    /**
     * An item with a route icon at its end (0 for none): a tap on the item calls onNumberClick,
     * a tap on the icon onRouteIconClick.
     */
    public PopupMenuBuilder addItemWithRoute(CharSequence text, MenuColor color, @DrawableRes int routeIconRes,
                                             OnItemClickListener listener) {
        add(text, color, routeIconRes, listener::onNumberClick, null);
        Item item = items.get(items.size() - 1);
        if (routeIconRes != 0) {
            int position = items.size() - 1;
            item.iconClickable = true;
            item.iconClick = v -> listener.onRouteIconClick(position);
        }
        return this;
    }

    public int getItemCount() {
        return items.size();
    }

    /** Shows the menu over the screen of the builder's context. */
    public void show() {
        MenuPopup popup = new MenuPopup(context);
        popup.setDismissOnBackPressed(cancelable);
        popup.setDismissOnTouchOutside(canceledOnTouchOutside);
        popup.setDestroyOnDismiss(true);
        popup.show();
    }

    private PopupMenuBuilder add(CharSequence text, MenuColor color, int iconRes, ItemClickListener click,
                                 ItemLongClickListener longClick) {
        Item item = new Item();
        item.text = text;
        item.color = (color != null ? color : MenuColor.Black).getColor();
        item.iconRes = iconRes;
        item.click = click;
        item.longClick = longClick;
        items.add(item);
        return this;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The sheet itself. */
    private final class MenuPopup extends BottomPopupView {

        MenuPopup(Context context) {
            super(context);
        }

        @Override
        protected int getImplLayoutId() {
            return 0;
        }

        @Override
        protected int getMaxHeight() {
            return (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
        }

        @Override
        protected void onCreate() {
            LinearLayout sheet = new LinearLayout(context);
            sheet.setOrientation(LinearLayout.VERTICAL);
            sheet.setPadding(dp(8), 0, dp(8), dp(8));

            LinearLayout group = new LinearLayout(context);
            group.setOrientation(LinearLayout.VERTICAL);
            group.setBackground(rounded());
            if (title != null && title.length() > 0) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                titleView.setTextColor(Color.parseColor("#86909C"));
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
                group.addView(titleView);
            }
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.size(); i++) {
                rows.addView(createRow(i, items.get(i)));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(rows);
            group.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            sheet.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView cancel = new TextView(context);
            cancel.setText(android.R.string.cancel);
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            cancel.setTextColor(MenuColor.Blue.getColor());
            cancel.setGravity(Gravity.CENTER);
            cancel.setMinHeight(dp(52));
            cancel.setBackground(rounded());
            cancel.setOnClickListener(v -> dismiss());
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cancelParams.topMargin = dp(8);
            sheet.addView(cancel, cancelParams);

            popupContainer.addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private View createRow(int position, Item item) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(52));
            row.setPadding(dp(16), 0, dp(8), 0);
            TypedValue ripple = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
            if (ripple.resourceId != 0) {
                row.setBackgroundResource(ripple.resourceId);
            }

            TextView text = new TextView(context);
            text.setText(item.text);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            text.setTextColor(item.color);
            text.setGravity(Gravity.CENTER);
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes);
            }
            row.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
            if (item.iconClickable) {
                icon.setOnClickListener(v -> dismissWith(() -> item.iconClick.onClick(v)));
            }

            row.setOnClickListener(v -> dismissWith(() -> {
                if (item.click != null) {
                    item.click.onClick(position);
                }
            }));
            if (item.longClick != null) {
                row.setOnLongClickListener(v -> {
                    dismissWith(() -> item.longClick.onLongClick(position));
                    return true;
                });
            }
            return row;
        }

        private GradientDrawable rounded() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            drawable.setCornerRadius(dp(12));
            return drawable;
        }
    }
}
