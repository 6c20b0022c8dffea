package com.jaltalin.linkus.libs.utils;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

/**
 * Small view helpers for list items.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Gives a list's section title half of its layout's left padding and none on the other sides.
     * The layout's value is kept in a tag, so a reused row is not narrowed again.
     */
    public static void halveCatalogPadding(TextView catalog) {
        Object basePadding = catalog.getTag(R.id.alphalist_catalog_tv);
        if (basePadding == null) {
            basePadding = catalog.getPaddingLeft();
            catalog.setTag(R.id.alphalist_catalog_tv, basePadding);
        }
        catalog.setPadding((Integer) basePadding / 2, 0, 0, 0);
    }

    /**
     * Sets the view's margins in pixels. Views whose layout params carry no margins are left
     * unchanged.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Height in pixels that the text would take in the given TextView when wrapped at maxWidth
     * pixels, using the view's paint, line spacing and padding.
     */
    @SuppressWarnings("deprecation")
    public static int measureTextHeight(TextView textView, CharSequence text, int maxWidth) {
        if (text == null || text.length() == 0) {
            return textView.getPaddingTop() + textView.getPaddingBottom();
        }
        int width = Math.max(0, maxWidth - textView.getPaddingLeft() - textView.getPaddingRight());
        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                    .setIncludePad(textView.getIncludeFontPadding())
                    .build();
        } else {
            layout = new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                    textView.getIncludeFontPadding());
        }
        return layout.getHeight() + textView.getPaddingTop() + textView.getPaddingBottom();
    }
}
