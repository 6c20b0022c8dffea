package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.robolectric.Robolectric;

import cloud.aioc.defaultdialer.R;

/** What a person does to reach the Me tab: log in as 1001 and tap the tab, then open its entries. */
public final class MeTab {

    private MeTab() {
    }

    /** Logs in as 1001 and taps the Me tab of the main screen. */
    public static MainActivity open() throws InterruptedException {
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        return tap(main);
    }

    /** Taps the Me tab of the main screen. */
    public static MainActivity tap(MainActivity main) throws InterruptedException {
        ViewGroup tabs = main.findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(MainActivity.TAB_ME).equals(tabs.getChildAt(i).getTag())) {
                tabs.getChildAt(i).performClick();
            }
        }
        Tries.settle();
        return main;
    }

    /** The title of the tab that the main screen's tab bar shows as selected, or null. */
    public static String selectedTab(MainActivity main) {
        ViewGroup tabs = main.findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).isSelected()) {
                return ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_title)).getText().toString();
            }
        }
        return null;
    }

    /** Clicks the view and builds the screen it started, set up and resumed. */
    public static <T extends Activity> T click(Activity from, View view, Class<T> expected)
            throws InterruptedException {
        view.performClick();
        Tries.settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next + " instead of " + expected.getName());
        }
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        Tries.settle();
        return screen;
    }

    /** Logs in, opens the Me tab and its settings. */
    public static <T extends Activity> T settings(Class<T> settingActivity) throws InterruptedException {
        MainActivity main = open();
        return click(main, main.findViewById(R.id.tab_me_settings), settingActivity);
    }
}
