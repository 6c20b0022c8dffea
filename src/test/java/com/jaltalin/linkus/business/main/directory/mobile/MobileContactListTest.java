package com.jaltalin.linkus.business.main.directory.mobile;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MobileContactListTest {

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

    @Test
    public void theMobileTabListsThePhonesContactsByLetter() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.page(main, 1);

        RecyclerView list = DirectoryTries.fragment(main, MobileContactFragment.class).requireView().findViewById(R.id.rv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("M Max Moss", ConferenceTries.row(list, 0));
        assertEquals("Z Zoe Young", ConferenceTries.row(list, 1));
    }
}
