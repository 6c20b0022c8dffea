package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import cloud.aioc.defaultdialer.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fills a MagicIndicator with a row of tab titles (string resources), a line under the selected
 * one and an unread badge per tab, and ties it to a ViewPager or ViewPager2: swiping moves the
 * indicator, tapping a title moves the pager.
 */
public final class IndicatorBinder {

    /**
     * Told the index of the tab that became selected, by a tap or by paging.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    /** Up to this many tabs share the width; more scroll sideways. */
    private static final int MAX_ADJUSTED_TABS = 4;
    private static final int MAX_BADGE_COUNT = 99;

    /** The page callback each indicator has on its ViewPager2, so a new bind replaces it. */
    private static final Map<MagicIndicator, PagerBinding> BINDINGS = new WeakHashMap<>();

    private IndicatorBinder() {
    }

    /**
     * Shows the titles in the indicator and ties it to the ViewPager2. A tap on a title pages to
     * it; each selected page (tapped or swiped) is passed to the listener.
     */
    public static void bind(Context context, MagicIndicator indicator, List<Integer> titles,
                            OnTabSelectedListener listener, ViewPager2 pager) {
        ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
                notifySelected(listener, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        };
        PagerBinding previous = BINDINGS.put(indicator, new PagerBinding(pager, callback));
        if (previous != null) {
            previous.pager.unregisterOnPageChangeCallback(previous.callback);
        }
        pager.registerOnPageChangeCallback(callback);

        indicator.setNavigator(newNavigator(context, toArray(titles), index -> {
            if (pager.getCurrentItem() != index) {
                pager.setCurrentItem(index);
            } else {
                notifySelected(listener, index);
            }
        }));
        indicator.onPageSelected(pager.getCurrentItem());
    }

    /**
     * Shows the titles in the indicator and ties it to the ViewPager. A tap on a title pages to
     * it; each selected page (tapped or swiped) is passed to the listener.
     */
    public static void bind(Context context, MagicIndicator indicator, List<Integer> titles,
                            OnTabSelectedListener listener, ViewPager pager) {
        ViewPagerHelper.bind(indicator, pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifySelected(listener, position);
            }
        });
        indicator.setNavigator(newNavigator(context, toArray(titles), index -> {
            if (pager.getCurrentItem() != index) {
                pager.setCurrentItem(index);
            } else {
                notifySelected(listener, index);
            }
        }));
        indicator.onPageSelected(pager.getCurrentItem());
    }

    /**
     * Shows the titles in an indicator without a pager (the caller swaps fragments itself): a tap
     * selects the title and is passed to the listener.
     *
     * @param navigator the caller's own selection helper for the indicator; the binder moves the
     *                  indicator itself and does not use it
     */
    public static void bind(Context context, Object navigator, MagicIndicator indicator, int[] titles,
                            OnTabSelectedListener listener) {
        indicator.setNavigator(newNavigator(context, titles, index -> {
            indicator.onPageScrolled(index, 0f, 0);
            indicator.onPageSelected(index);
            notifySelected(listener, index);
        }));
    }

    /**
     * Shows count on the tab's badge; 0 or less hides it, more than 99 shows "99+".
     */
    public static void setBadgeCount(Context context, CommonNavigator navigator, int index, int count) {
        if (navigator == null) {
            return;
        }
        IPagerTitleView title = navigator.getPagerTitleView(index);
        if (title instanceof BadgeTitleView) {
            ((BadgeTitleView) title).setBadgeCount(count);
        }
    }

    private static void notifySelected(OnTabSelectedListener listener, int index) {
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    private static int[] toArray(List<Integer> titles) {
        List<Integer> list = titles == null ? new ArrayList<>() : titles;
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            Integer id = list.get(i);
            result[i] = id == null ? 0 : id;
        }
        return result;
    }

    private static CommonNavigator newNavigator(Context context, int[] titles, OnTabSelectedListener onTap) {
        final int[] titleIds = titles == null ? new int[0] : titles;
        CommonNavigator navigator = new CommonNavigator(context);
        navigator.setAdjustMode(titleIds.length <= MAX_ADJUSTED_TABS);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titleIds.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                BadgeTitleView view = new BadgeTitleView(context);
                view.setTitle(titleIds[index] != 0 ? context.getString(titleIds[index]) : "");
                view.setOnClickListener(v -> onTap.onTabSelected(index));
                return view;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator line = new LinePagerIndicator(context);
                line.setColor(ContextCompat.getColor(context, R.color.indicator_line));
                line.setLineHeight(dp(context, 2));
                line.setLineWidth(dp(context, 24));
                line.setRoundRadius(dp(context, 1));
                return line;
            }
        });
        return navigator;
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private static final class PagerBinding {
        final ViewPager2 pager;
        final ViewPager2.OnPageChangeCallback callback;

        PagerBinding(ViewPager2 pager, ViewPager2.OnPageChangeCallback callback) {
            this.pager = pager;
            this.callback = callback;
        }
    }

    /**
     * A tab title with a red unread badge at its top end.
     */
    private static final class BadgeTitleView extends FrameLayout implements IPagerTitleView {
        private final SimplePagerTitleView titleView;
        private final TextView badgeView;

        BadgeTitleView(Context context) {
            super(context);
            titleView = new SimplePagerTitleView(context);
            titleView.setNormalColor(ContextCompat.getColor(context, R.color.indicator_title_normal));
            titleView.setSelectedColor(ContextCompat.getColor(context, R.color.indicator_title_selected));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            badgeView = new TextView(context);
            badgeView.setTextColor(ContextCompat.getColor(context, R.color.indicator_badge_text));
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeView.setTypeface(Typeface.DEFAULT_BOLD);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setIncludeFontPadding(false);
            int size = (int) dp(context, 16);
            int padding = (int) dp(context, 4);
            badgeView.setMinWidth(size);
            badgeView.setMinHeight(size);
            badgeView.setPadding(padding, 0, padding, 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.indicator_badge_background));
            background.setCornerRadius(size / 2f);
            badgeView.setBackground(background);
            badgeView.setVisibility(GONE);
            LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.END);
            badgeParams.topMargin = (int) dp(context, 4);
            badgeParams.setMarginEnd((int) dp(context, 2));
            addView(badgeView, badgeParams);
        }

        void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        void setBadgeCount(int count) {
            if (count <= 0) {
                badgeView.setVisibility(GONE);
                return;
            }
            badgeView.setText(count > MAX_BADGE_COUNT ? MAX_BADGE_COUNT + "+" : String.valueOf(count));
            badgeView.setVisibility(VISIBLE);
        }

        @Override
        public void onSelected(int index, int totalCount) {
            titleView.onSelected(index, totalCount);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onDeselected(int index, int totalCount) {
            titleView.onDeselected(index, totalCount);
            titleView.setTypeface(Typeface.DEFAULT);
        }
    }
}
