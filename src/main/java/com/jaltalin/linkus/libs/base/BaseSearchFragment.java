package com.jaltalin.linkus.libs.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.MagicIndicator;

import cloud.aioc.defaultdialer.R;

/**
 * A search page: a search field above a tab indicator and a pager of result tabs. Its layout
 * holds an EditText et_search, a MagicIndicator magic_indicator and a ViewPager2 view_pager.
 * <p>
 * findView (which a subclass calls as super.findView after its own setup) puts the hint from
 * getSearchHint() on the field, lets the subclass build the tabs in initTabs, sends every text
 * change to onTextChanged and opens the keyboard on the field.
 */
public abstract class BaseSearchFragment extends BaseFragment {

    private EditText searchEdit;
    private ViewPager2 viewPager;

    public BaseSearchFragment(int layoutId) {
        super(layoutId);
    }

    /** The hint of the search field. */
    public abstract int getSearchHint();

    /** Builds the result tabs: the pager's adapter and the indicator bound to it. */
    public abstract void initTabs(MagicIndicator magicIndicator, ViewPager2 viewPager);

    /** The search text changed (as TextWatcher.onTextChanged). */
    public abstract void onTextChanged(CharSequence text, int start, int before, int count);

    @Override
    public void findView(View view) {
        searchEdit = view.findViewById(R.id.et_search);
        viewPager = view.findViewById(R.id.view_pager);
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        searchEdit.setHint(getSearchHint());
        initTabs(magicIndicator, viewPager);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BaseSearchFragment.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        onPageShown();
    }

    /** Shows the result tab at position. */
    public void selectTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /** Puts text in the search field, which runs the search, with the cursor at its end. */
    public void setSearchVal(String text) {
        if (searchEdit != null) {
            searchEdit.setText(text);
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    /** The page became visible: focus the search field and open the keyboard. */
    public void onPageShown() {
        screen.showKeyboardDelayed(searchEdit);
    }
}
