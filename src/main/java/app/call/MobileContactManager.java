/*
 * Reads the device's phone contacts through the Android Contacts provider and merges rows that
 * share a contact id into one model. It computes sort letters, in parallel for large lists, then
 * sorts and keeps the result in a static cache. getContacts is the synchronized entry point: it
 * checks the READ_CONTACTS permission and loads on first use or after clearCache.
 * getContactSections turns the cached list into alphabet list items with section start and end
 * flags. ContactCacheManager is notified after each load.
 */
package app.call;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.manager.AppManager;
import app.manager.ErrorReporter;
import app.task.TaskPoolManager;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.ContactComparator;
import com.jaltalin.linkus.model.MobileContactModel;

import contact.ContactCacheManager;

import log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MobileContactManager {

    /**
     * Null means not loaded yet or cleared; written by loadContacts and clearCache, and shared by
     * all instances.
     */
    private static volatile ArrayList<MobileContactModel> contactsCache = null;

    private static volatile MobileContactManager instance;

    //查询手机联系人并排序
    private ArrayList<MobileContactModel> loadContacts(Context context) {
        // A null context leaves the cache untouched.
        if (context == null) {
            return null;
        }
        // The query result replaces the cache even when empty or cut short by an exception, so
        // that list is served until clearCache runs.
        contactsCache = queryMobileContacts(context);
        if (contactsCache != null) {
            ContactComparator comparator = new ContactComparator();
            Collections.sort(contactsCache, comparator);
        }
        // Notified after sorting, on every load.
        ContactCacheManager.getInstance().onMobileContactsLoaded();
        return contactsCache;
    }

    public static MobileContactManager getInstance() {
        if (instance == null) {
            synchronized (MobileContactManager.class) {
                if (instance == null) {
                    instance = new MobileContactManager();
                }
            }
        }
        return instance;
    }

    private ArrayList<MobileContactModel> queryMobileContacts(Context context) {
        long startTime = System.currentTimeMillis();
        Logger.info("MobileContact start query");
        ArrayList<MobileContactModel> contacts = new ArrayList<>();
        try {
                String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };

                // 联系人ID -> 在结果列表中的位置，同一联系人的多个号码合并到一项
                Map<Long, Integer> idMap = new HashMap<>();
                ContentResolver cr = context.getContentResolver();
                // With no selection or sort order, the query returns one row per phone number
                // across all contacts, so a contact with three numbers appears three times.
                Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
                if (cursor != null) {
                    int columnNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int columnNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int columnIDIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    int columnPhotoThumbUriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                    int columnPhotoUriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                    int columnTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    while (cursor.moveToNext()) {
                        MobileContactModel person = new MobileContactModel();
                        long id = cursor.getLong(columnIDIndex);
                        String name = cursor.getString(columnNameIndex);
                        String photoThumbUri = cursor.getString(columnPhotoThumbUriIndex);
                        String photoUri = cursor.getString(columnPhotoUriIndex);
                        String number = cursor.getString(columnNumberIndex);
                        int type = cursor.getInt(columnTypeIndex);
                        person.setId(id);
                        person.setPhotoUri(photoThumbUri);
                        person.setPhotoHDUri(photoUri);
                        // A repeated id adds its number to the model created earlier. The new
                        // person object is discarded, so name and photos come from that contact's
                        // first row; id 7 with numbers A and B yields one model holding both.
                        if (idMap.containsKey(id)) {
                            int index = 0;
                            if (idMap.get(id) != null) {
                                index = idMap.get(id);
                            }
                            number = ColorTextUtils.formatNumber(number, false);
                            contacts.get(index).appendToNumberArray(type, number);
                        } else {
                            person.setName(name);
                            person.appendToNumberArray(type, ColorTextUtils.formatNumber(number, false));
                            contacts.add(person);
                            // Records the position of the just-added model, which is size minus
                            // one.
                            idMap.put(id, contacts.size() - 1);
                        }
                    }
                    Logger.info("MobileContact query end  size==" + contacts.size());
                    cursor.close();
                }
            if (CollectionUtils.isNotEmpty(contacts)) {
                int contactsSize = contacts.size();
                // Below 300 contacts sort letters are computed in sequence; at 300 or more, each
                // contact becomes one task.
                if (contactsSize < 300) {
                    for (MobileContactModel it : contacts) {
                        it.initSortLetters();
                    }
                } else {
                    // A new pool is created for each load. With an unbounded queue,
                    // ThreadPoolExecutor starts no threads beyond the core size.
                    ExecutorService executorService = new ThreadPoolExecutor(TaskPoolManager.getCorePoolSize(),
                            TaskPoolManager.getMaxPoolSize(),
                            60L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<>(),
                            new CollectionUtils.NamedThreadFactory("MobileContactTask"));
                    ExecutorCompletionService<Void> completionService = new ExecutorCompletionService<>(executorService);
                    for (int i = 0; i < contactsSize; i++) {
                        // The loop variable is copied because the lambda may capture only
                        // effectively final values.
                        int index = i;
                        completionService.submit(() -> {
                            contacts.get(index).initSortLetters();
                            return null;
                        });
                    }
                    int i;
                    for (i = 0; i < contactsSize; i++) {
                        // take blocks until one more task finishes, so after contactsSize calls
                        // every sort letter is set before sorting. It returns the Future without
                        // calling get, so a task's exception is not rethrown here.
                        completionService.take();
                    }
                    Logger.debug(i + " task done !");
                    // Called after all tasks are done so the pool's threads can end.
                    executorService.shutdown();
                }
            }
            Logger.info("获取所有手机联系人耗时: %d，手机联系人总数：%d", (System.currentTimeMillis() - startTime), contacts.size());

        } catch (Exception e) {

            // Any failure is reported, and the contacts collected so far are still returned.
            ErrorReporter.report(e, "getMobileContact");
        }

        return contacts;
    }

    /**
     * Synchronized with getContacts so a clear cannot interleave with a load.
     */
    public synchronized void clearCache() {
        Logger.info("MobileContactCache clearCache");
        contactsCache = null;
    }

    /**
     * 获取手机联系人
     *
     * @return 手机联系人，无通讯录权限时返回null
     */
    public synchronized List<MobileContactModel> getContacts() {
        List<MobileContactModel> contactList = null;
        // Permission is checked on every call; without it null is returned even when the cache is
        // filled.
        if (hasContactPermission()) {
            if (contactsCache == null) {
                contactList = loadContacts(App.getInstance().getAppContext());
            } else {
                contactList = contactsCache;
            }
        }
        return contactList;
    }

    public List<AlphaListItem> getContactSections() {
        List<MobileContactModel> mobileContacts = getContacts();
        List<AlphaListItem> contactItems = null;
        if (mobileContacts != null) {
            // Iteration works on a copy, so later changes to the cached list do not affect it.
            List<MobileContactModel> contacts = new ArrayList<>(mobileContacts);
            String preLetters = null;
            contactItems = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(contacts)) {
                int contactsSize = contacts.size();
                for (int i = 0; i < contactsSize; i++) {
                    MobileContactModel contact = contacts.get(i);
                    AlphaListItem alphaListItem = new AlphaListItem();
                    alphaListItem.setName(contact.getName());
                    alphaListItem.setType(1);
                    alphaListItem.setPinyinModel(contact.getPinyinModel());
                    alphaListItem.setSortLetters(contact.getSortLetters());
                    alphaListItem.setData(contact);
                    // Item 0 starts a section; when the letters change, the new item starts a
                    // section and the previous one ends it. Letters A, A, B give starts at 0 and 2
                    // and an end at 1. An empty first letter leaves preLetters empty, so the next
                    // item also starts a section.
                    if (TextUtils.isEmpty(preLetters)) {
                        alphaListItem.setSectionStart(true);
                        preLetters = alphaListItem.getSortLetters();
                    } else if (!Objects.equals(preLetters, contact.getSortLetters())) {
                        alphaListItem.setSectionStart(true);
                        contactItems.get(contactItems.size() - 1).setSectionEnd(true);
                        preLetters = contact.getSortLetters();
                    }
                    contactItems.add(alphaListItem);
                }
                AppManager.selectLastItem(contactItems);
            }
        }
        return contactItems;
    }

    public boolean hasContactPermission() {
        // 0 equals PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(App.getInstance().getAppContext(), "android.permission.READ_CONTACTS") == 0;
    }
}
