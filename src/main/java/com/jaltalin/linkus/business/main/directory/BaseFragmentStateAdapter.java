package com.jaltalin.linkus.business.main.directory;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of tab fragments, built by the host fragment: page i shows
 * fragments.get(i).
 */
public class BaseFragmentStateAdapter extends FragmentStateAdapter {
    private final List<? extends Fragment> fragments;

    public BaseFragmentStateAdapter(@NonNull Fragment host, List<? extends Fragment> fragments) {
        super(host);
        this.fragments = fragments != null ? fragments : new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
