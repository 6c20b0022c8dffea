package com.jaltalin.linkus.business.conference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.conference.ConferenceFragment;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;

import org.robolectric.Robolectric;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

/** What a person does in the conference tries: open the tab, make a room, tap texts on the screen. */
public final class ConferenceTries {

    private ConferenceTries() {
    }

    /** Logs in as 1001 (extensions without the organization tree) and opens the conference tab. */
    public static MainActivity conferenceTab() throws Exception {
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONFERENCE);
        Tries.settle();
        return main;
    }

    /**
     * From the tab's empty page: create a room of that name, pick 1002 (its extension number in
     * the number choice) and 1005 (no mobile number) from the extensions, and confirm.
     */
    public static ConferenceDetailActivity newRoom(MainActivity main, String name) throws Exception {
        ConferenceDetailActivity detail = newDetail(main, name);
        InfoContainerActivity picker = picker(detail);
        RecyclerView list = DirectoryTries.fragment(picker, ExtensionFragment.class).requireView().findViewById(R.id.rv);
        DirectoryTries.tapRow(list, 0, R.id.cl);
        tapMenu(picker, main.getString(R.string.contacts_ext) + ": 1002");
        DirectoryTries.tapRow(list, 3, R.id.cl);
        picker.findViewById(R.id.btn_ok).performClick();
        Tries.settle();
        return detail;
    }

    /** From the tab's empty page: the new room's screen, its name typed. */
    public static ConferenceDetailActivity newDetail(MainActivity main, String name) throws Exception {
        ConferenceFragment tab = DirectoryTries.fragment(main, ConferenceFragment.class);
        tap(tab.requireView().getRootView(), main.getString(R.string.conference_defaultpage_create));
        ConferenceDetailActivity detail = Tries.next(main);
        ((EditText) detail.findViewById(R.id.et_conference_name)).setText(name);
        return detail;
    }

    /** The member picker that the room's add button opens. */
    public static InfoContainerActivity picker(ConferenceDetailActivity detail) throws Exception {
        detail.findViewById(R.id.btn_add_member).performClick();
        Tries.settle();
        return Tries.next(detail);
    }

    /** Opens the picker's search and returns its field. */
    public static EditText search(InfoContainerActivity picker) throws Exception {
        picker.findViewById(R.id.ll_search_tv).performClick();
        Tries.settle();
        return DirectoryTries.fragment(picker, com.jaltalin.linkus.business.main.conference.CContactSearchFragment.class)
                .requireView().findViewById(R.id.et_search);
    }

    /** The names of the picks whose avatars the picker's bar shows. */
    public static java.util.List<String> avatars(InfoContainerActivity picker) {
        RecyclerView bar = picker.findViewById(R.id.rv_select);
        DirectoryTries.layOut(bar);
        CBottomAvatarAdapter adapter = (CBottomAvatarAdapter) bar.getAdapter();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.widget.ImageView avatar = bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.bottom_avatar);
            if (avatar.getDrawable() != null) {
                names.add(adapter.getItem(i).getName());
            }
        }
        return names;
    }

    /** Makes a room from the tab and starts it; returns the call screen once 1002 joined. */
    public static com.jaltalin.linkus.business.call.CallContainerActivity startedRoom(MainActivity main) throws Exception {
        ConferenceDetailActivity detail = newRoom(main, "Plans");
        detail.findViewById(R.id.btn_start).performClick();
        Tries.settle();
        com.jaltalin.linkus.business.call.CallContainerActivity call =
                started(detail, com.jaltalin.linkus.business.call.CallContainerActivity.class);
        Pbx.get().phone("1002").answer();
        Tries.settle();
        return call;
    }

    /**
     * Makes a room from the tab and starts it; once 1002 joined, the stand-in PBX drops this
     * phone's call (408) while the conference runs on. Returns the conference.
     */
    public static Pbx.Conference droppedConference(MainActivity main) throws Exception {
        startedRoom(main);
        Pbx.Conference conference = Pbx.get().conferences().get(0);
        Pbx.get().hangup(Pbx.get().callsOf("1001").get(0), conference, 408);
        Tries.settle();
        return conference;
    }

    /** The screen of that class that the activity started, built and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                Tries.settle();
                return activity;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Taps that item of the menu that popped up last over the activity. */
    public static void tapMenu(Activity activity, String text) throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        tap(decor.getChildAt(decor.getChildCount() - 1), text);
    }

    /** Taps the view showing that text (or its row). */
    public static void tap(View root, String text) throws Exception {
        press(root, text);
        Tries.settle();
    }

    /** Taps the view showing that text (or its row), leaving the app's answer to come later. */
    public static void press(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the list's row, as shown. */
    public static String row(RecyclerView list, int position) {
        DirectoryTries.layOut(list);
        StringBuilder sb = new StringBuilder();
        texts(list.findViewHolderForAdapterPosition(position).itemView, sb);
        return sb.toString().trim();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
