package start;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

/** What a person sees and taps on a screen: views found by their text or description. */
public final class Screens {

    private Screens() {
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
}
