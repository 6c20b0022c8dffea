package com.jaltalin.linkus.business.main.directory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.robolectric.Robolectric;

import java.util.List;

import start.Tries;

/** What a person does in the directory's tries: log in as 1001, open a tab, follow the screens. */
public final class DirectoryTries {

    private DirectoryTries() {
    }

    /** The phone's contacts provider, with two people's numbers. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI,
                    Phone.PHOTO_URI, Phone.NUMBER, Phone.TYPE, Phone.CONTACT_ID});
            rows.addRow(new Object[]{"Zoe Young", null, null, "5550101", Phone.TYPE_MOBILE, 7L});
            rows.addRow(new Object[]{"Zoe Young", null, null, "5550102", Phone.TYPE_WORK, 7L});
            rows.addRow(new Object[]{"Max Moss", null, null, "5550200", Phone.TYPE_HOME, 8L});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers the phone's contacts provider above, as the phone's contacts app would hold it. */
    public static void phoneContacts() {
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    /** Logs in as 1001 and opens the main screen on the given tab. */
    public static MainActivity mainOn(int tab) throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        LoginActivity login = Tries.logIn("1001", "Secret1001", "3631A0000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Tries.settle();
        main.selectTab(tab);
        Tries.settle();
        return main;
    }

    /** Turns the contacts tab to its page of that index, as a swipe does. */
    public static void page(MainActivity main, int index) throws Exception {
        androidx.viewpager2.widget.ViewPager2 pager = fragment(main, AllContactFragment.class)
                .requireView().findViewById(cloud.aioc.defaultdialer.R.id.view_pager);
        pager.setCurrentItem(index, false);
        Tries.settle();
    }

    /** The fragment of that class shown anywhere in the activity. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager().getFragments(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T inner = find(fragment.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A tap on the row's view: the row's body, or the view of that id in it. */
    public static void tapRow(RecyclerView list, int position, int viewId) throws Exception {
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = viewId == 0 ? row : row.findViewById(viewId);
        target.performClick();
        Tries.settle();
    }

    /** Types into the field of that id in the row, as a person does: focus first, then the text. */
    public static void typeInRow(RecyclerView list, int position, int viewId, String text) {
        layOut(list);
        android.widget.EditText field = list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
        field.requestFocus();
        field.setText(text);
    }

    /** Lays the list out on a tall screen, so that each row has its view. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
