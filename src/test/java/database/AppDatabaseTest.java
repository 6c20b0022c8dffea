/*
 * Exercises the app database through its DAOs. Before each test, the AppDatabase singleton is set
 * up with the Robolectric application and its LinkusDatabase is kept in db. One test inserts a
 * single general config row and updates it in place. Another checks that clearAll empties the
 * config but keeps accounts. The last checks that a linked-id state update matches both the id and
 * the start time.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.LinkedIdModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dao.IGeneralConfigDao;
import dao.LinkedIdDao;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private LinkusDatabase db;

    @Before
    public void open() {
        // This runs before every test, so db always refers to the database set up for that test.
        AppDatabase.getInstance().init(RuntimeEnvironment.getApplication(), null);
        db = AppDatabase.getInstance().getDatabase();
    }

    @Test
    public void generalConfigRowIsWrittenOnceThenUpdatedInPlace() {
        IGeneralConfigDao dao = db.getGeneralConfigDao();
        // The table starts empty, so reading the config gives null.
        assertNull(dao.getGeneralConfig());

        GeneralConfigVo config = new GeneralConfigVo();
        config.setLinkus_mobile_codec("g722");
        config.setAutoAnswer(true);
        dao.insert(config);

        // The row read back is changed and updated, so the fields set at insert stay as they were.
        GeneralConfigVo stored = dao.getGeneralConfig();
        stored.setRedundancy(3);
        dao.update(stored);

        GeneralConfigVo read = dao.getGeneralConfig();
        assertEquals("g722", read.getLinkus_mobile_codec());
        assertEquals(3, read.getRedundancy());
        assertEquals(true, read.getAutoAnswer());
        // enb_ice was never set, so it stays null.
        assertNull(read.getEnb_ice());
    }

    @Test
    public void accountsOutliveClearingTheSession() {
        // Same extension with two serial numbers gives two rows, so the extension alone does not
        // make a row unique.
        db.accountDao().insert(account("1001", "SN-A"));
        db.accountDao().insert(account("1001", "SN-B"));
        db.getGeneralConfigDao().insert(new GeneralConfigVo());

        AppDatabase.getInstance().clearAll();

        // After clearAll the config row is gone while both account rows remain.
        assertNull(db.getGeneralConfigDao().getGeneralConfig());
        assertEquals(2, db.accountDao().getAll().size());
        assertEquals("SN-B", db.accountDao().findByExtensionAndSn("1001", "SN-B").getSnCode());
        // Extension 1002 was never inserted, so the lookup gives null.
        assertNull(db.accountDao().findByExtensionAndSn("1002", "SN-A"));
    }

    @Test
    public void linkedIdStateChangesOnlyForTheMatchingCall() {
        LinkedIdDao dao = db.linkedIdDao();
        // Rows are inserted out of order, and two of them share a linked id with start times 100
        // and 150.
        dao.insert(linkedId("1700000000.2", 200L));
        dao.insert(linkedId("1700000000.1", 100L));
        dao.insert(linkedId("1700000000.1", 150L));

        // The update matches both the id and the start time: only the 150 row becomes 2, and the
        // 100 row keeps its default 0.
        dao.updateState("1700000000.1", 150L, 2);

        assertEquals(2, dao.findByLinkedIdAndStartTimestamp("1700000000.1", 150L).getState());
        assertEquals(0, dao.findByLinkedIdAndStartTimestamp("1700000000.1", 100L).getState());
        // Ordered by linked id, the ".1" rows come before the ".2" row whatever the insertion
        // order was.
        assertEquals("1700000000.1", dao.getAllOrderedByLinkedId().get(0).getLinkedId());
        assertNotNull(dao.findByLinkedId("1700000000.2"));
    }

    /**
     * Only the extension and serial number are set; every other field keeps its default.
     */
    private static AccountModel account(String extension, String sn) {
        AccountModel account = new AccountModel();
        account.setExtension(extension);
        account.setSnCode(sn);
        return account;
    }

    /**
     * Only the id and start time are set, so the state keeps its default of 0.
     */
    private static LinkedIdModel linkedId(String id, long start) {
        LinkedIdModel model = new LinkedIdModel();
        model.setLinkedId(id);
        model.setStartTimestamp(start);
        return model;
    }
}
