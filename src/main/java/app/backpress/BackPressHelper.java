/*
 * Routes a back press through a fragment tree. The activity or a parent fragment passes its
 * FragmentManager to handleFragmentManagerBack. That method offers the press to each fragment
 * implementing BackPressHandler, newest first, and otherwise pops the manager's back stack.
 * isChildFragmentBackHandled runs the same routine on a fragment's child manager, so nested levels
 * are handled the same way. handlePagerBack offers the press only to the page a ViewPager
 * currently shows.
 */
package app.backpress;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class BackPressHelper {
    public static boolean isChildFragmentBackHandled(Fragment parentFragment) {
        return handleFragmentManagerBack(parentFragment.getChildFragmentManager());
    }

    public static boolean isActivityBackHandled(FragmentActivity activity) {
        return handleFragmentManagerBack(activity.getSupportFragmentManager());
    }

    public static boolean handleFragmentManagerBack(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return false;
        }
        // Walks from the end of the list so the most recently added fragment gets the press first;
        // the first one that returns true ends the search.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (dispatchFragmentBack(fragment)) {
                return true;
            }
        }
        // No fragment consumed the press, so one back stack entry is popped; with an empty stack,
        // false leaves the press unhandled.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    public static boolean handlePagerBack(ViewPager viewPager) {
        if (viewPager == null) {
            return false;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = null;
        // Any other adapter type leaves fragment null, which dispatchFragmentBack turns into
        // false.
        if (adapter instanceof FragmentPagerAdapter) {
            fragment = ((FragmentPagerAdapter) adapter).getItem(currentItem);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            fragment = ((FragmentStatePagerAdapter) adapter).getItem(currentItem);
        }
        return dispatchFragmentBack(fragment);
    }

    /**
     * Only fragments that are visible and have their user-visible hint set are asked, so hidden
     * pages and fragments that are not added never consume the press.
     */
    public static boolean dispatchFragmentBack(Fragment fragment) {
        return fragment != null
                && fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof BackPressHandler
                && ((BackPressHandler) fragment).onBackPressed();
    }
}
