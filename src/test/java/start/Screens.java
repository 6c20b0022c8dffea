package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees and taps in the tries: the main screen after the login, its fragments, rows and
 * texts, and views found by their text or description.
 */
public final class Screens {

    private Screens() {
    }

    /** Logs in as 1001 and opens the main screen that the login starts. */
    public static FragmentActivity mainAfterLogIn() throws InterruptedException {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().visible().get();
        Tries.settle();
        return main;
    }

    /** The first fragment of this type in the activity, looked for among its fragments' children too. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return (T) find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The list's row at this position, laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Clicks the shown view whose text this is (or its clickable parent), e.g. a popup menu's item. */
    public static void clickText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        view.performClick();
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last screen the activity started (earlier ones dropped). */
    public static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    /** Opens the in-call screen the activity started, as the system would, and lets the call go out. */
    public static Activity openCall(Activity activity) throws InterruptedException {
        Tries.settle();
        Intent inCall = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (CallContainerActivity.class.getName().equals(i.getComponent().getClassName())) {
                inCall = i;
            }
        }
        if (inCall == null) {
            throw new AssertionError("no in-call screen started");
        }
        Activity call = Robolectric.buildActivity(CallContainerActivity.class, inCall).setup().get();
        Tries.settle();
        return call;
    }

    /** Presses the dial pad's keys (each key is described by its digit). */
    public static void dial(Activity activity, String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            java.util.ArrayList<View> keys = new java.util.ArrayList<>();
            activity.findViewById(cloud.aioc.defaultdialer.R.id.dial_pad_layout)
                    .findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            keys.get(0).performClick();
        }
        Tries.settle();
    }

    /** The texts shown in the list's rows, laid out, one line per row. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            StringBuilder text = new StringBuilder();
            texts(row, text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** True when a shown view's text or description contains text. */
    public static boolean shows(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Taps the shown view whose text or description is text (else contains it): the view itself when it takes
     * clicks, else its list cell or nearest clickable parent.
     */
    public static void tap(View root, String text) {
        View view = shown(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                if (!target.hasOnClickListeners()) {
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    return;
                }
                break;
            }
            target = (View) parent;
        }
        target.performClick();
    }

    private static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View containing = null;
        for (View view : found) {
            if (view.isShown()) {
                CharSequence shownText = view instanceof TextView ? ((TextView) view).getText() : null;
                if (text.contentEquals(String.valueOf(view.getContentDescription()))
                        || shownText != null && text.contentEquals(shownText)) {
                    return view;
                }
                if (containing == null) {
                    containing = view;
                }
            }
        }
        return containing;
    }

    /** Logs in as 1001, has 1002 ring in and answers it on the in-call screen, which it returns. */
    public static Activity answeredCall() throws InterruptedException {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Robolectric.buildActivity(MainActivity.class, shadowOf(
                Tries.logIn("1001", "Secret1001", "3631A0000001")).getNextStartedActivity()).setup();
        Tries.settle();
        stub.pbx.Pbx.get().ringFrom("1002", "1001");
        Tries.settle();
        Activity inCall = Robolectric.buildActivity(CallContainerActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        Tries.settle();
        inCall.findViewById(cloud.aioc.defaultdialer.R.id.iv_ring_accept).performClick();
        Tries.settle();
        return inCall;
    }

    /** On the in-call screen: Flip, then the extension's desktop client (by its address) in the popup. */
    public static void flipToDesktop(Activity inCall) throws InterruptedException {
        tap(inCall.getWindow().getDecorView(), "Flip");
        Tries.settle();
        tap(inCall.getWindow().getDecorView(), "192.168.1.20");
        Tries.settle();
    }

    /** Presses a pad's keys (found by their text or description) for each digit of the number. */
    public static void type(View pad, String number) {
        for (char c : number.toCharArray()) {
            tap(pad, String.valueOf(c));
        }
    }

    /** On the in-call screen: adds the number as a party with the add-party screen's pad and call key. */
    public static void addParty(Activity inCall, String number) throws InterruptedException {
        tap(inCall.getWindow().getDecorView(), "Add Call");
        Tries.settle();
        type(inCall.findViewById(cloud.aioc.defaultdialer.R.id.dial_pad_layout), number);
        inCall.findViewById(cloud.aioc.defaultdialer.R.id.incall_call).performClick();
        Tries.settle();
    }
}
