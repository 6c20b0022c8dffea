/*
 * Fills the action pager inside a root view and keeps a row of page dots in step with it. bind
 * creates the pager adapter from the action list. attachPageListener then redraws the dots on
 * every page selection and draws them once for page 0. The page count is read once at bind time,
 * so later selections reuse that same count.
 */
package app.message.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.chat.action.ChatAction;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.message.input.ActionsPagerAdapter;

import java.util.List;

public class ActionsPagerBinder {
    public static void bind(View rootView, List<ChatAction> actions) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        ViewGroup indicatorContainer = (ViewGroup) rootView.findViewById(R.id.actions_page_indicator);

        ActionsPagerAdapter adapterX = new ActionsPagerAdapter(viewPager, actions);
        viewPager.setAdapter(adapterX);

        attachPageListener(indicatorContainer, adapterX.getCount(), viewPager);
    }


    private static void attachPageListener(final ViewGroup indicator, final int pageCount, ViewPager viewPager) {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(indicator, pageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        updateIndicator(indicator, pageCount, 0);
    }

    /**
     * Rebuilds the dots from scratch on each call, giving every dot its index as view id and
     * either the selected or the unselected drawable. For 3 pages with selectIndex 1, the middle
     * dot gets the selected drawable; with 0 or 1 page the container is only emptied.
     */
    private static void updateIndicator(ViewGroup indicator, int pageCount, int selectIndex) {
        if (pageCount <= 1) {
            indicator.removeAllViews();
        } else {
            indicator.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                View view = new ImageView(indicator.getContext());
                view.setId(i);
                if (i == selectIndex) {
                    view.setBackgroundResource(R.drawable.nim_moon_page_selected);
                } else {
                    view.setBackgroundResource(R.drawable.nim_moon_page_unselected);
                }
                indicator.addView(view);
            }
        }
    }
}
