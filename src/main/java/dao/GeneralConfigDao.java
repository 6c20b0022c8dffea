/*
 * Persists settings in the general_config table through Room. The constructor builds statement
 * adapters that map each GeneralConfigVo field to a numbered placeholder. insert and update each
 * run one adapter inside their own transaction, and getGeneralConfig reads the row whose id is 0
 * back into a new GeneralConfigVo. Null strings are written as SQL NULL, and the two boolean
 * fields are stored as 1 or 0 and read back as true for any nonzero value. The RoomDatabase is the
 * only shared state, and every call is blocking and self-contained, so no call order is required.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;

import java.util.Collections;
import java.util.List;

public final class GeneralConfigDao implements IGeneralConfigDao {

    /**
     * Database that all adapters and queries run against; it also opens and closes the
     * transactions around writes.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole row with INSERT OR REPLACE, so an insert whose key collides with an existing
     * row removes that row and writes this one instead of failing.
     */
    private final EntityInsertionAdapter<GeneralConfigVo> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<GeneralConfigVo> deleteAdapter;

    /**
     * Rewrites every column of the row matched by the entity's id; if no such row exists, nothing
     * changes.
     */
    private final EntityDeletionOrUpdateAdapter<GeneralConfigVo> updateAdapter;

    public GeneralConfigDao(@NonNull RoomDatabase database) {
        this.database = database;
        this.insertAdapter =
                new EntityInsertionAdapter<GeneralConfigVo>(database) {
                    @Override
                    protected void bind(@NonNull SupportSQLiteStatement statement,
                            @NonNull GeneralConfigVo entity) {
                        // Placeholder positions 1 to 13 must follow the column order listed in
                        // createQuery below; reordering only one side writes values into the wrong
                        // columns.
                        statement.bindLong(1, entity.getId());
                        // Nullable strings are bound as SQL NULL explicitly because bindString
                        // rejects a null value.
                        if (entity.getLinkus_mobile_codec() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, entity.getLinkus_mobile_codec());
                        }
                        if (entity.getMessage_license_status() == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, entity.getMessage_license_status());
                        }
                        statement.bindLong(4, entity.getRedundancy());
                        if (entity.getEnb_ice() == null) {
                            statement.bindNull(5);
                        } else {
                            statement.bindString(5, entity.getEnb_ice());
                        }
                        statement.bindLong(6, entity.getOemid());
                        statement.bindLong(7, entity.getQualityType());
                        statement.bindLong(8, entity.getExtGroupSelect());
                        // SQLite has no boolean type, so true is stored as 1 and false as 0;
                        // getGeneralConfig turns them back with a nonzero test.
                        statement.bindLong(9, entity.getAutoAnswer() ? 1 : 0);
                        statement.bindLong(10, entity.getContacts_favorite());
                        final int _tmp = entity.getShowQueueAgent() ? 1 : 0;
                        statement.bindLong(11, _tmp);
                        statement.bindLong(12, entity.getHas_queue_call_log());
                        statement.bindLong(13, entity.getQueue_call_log_view_range());
                    }

                    @Override
                    @NonNull
                    protected String createQuery() {
                        return "INSERT OR REPLACE INTO `general_config` (`id`,`linkus_mobile_codec`,`message_license_status`,`redundancy`,`enb_ice`,`oemid`,`qualityType`,`extGroupSelect`,`autoAnswer`,`contacts_favorite`,`showQueueAgent`,`has_queue_call_log`,`queue_call_log_view_range`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }
                };
        this.deleteAdapter =
                new EntityDeletionOrUpdateAdapter<GeneralConfigVo>(database) {
                    @Override
                    protected void bind(@NonNull SupportSQLiteStatement statement,
                            @NonNull GeneralConfigVo entity) {
                        statement.bindLong(1, entity.getId());
                    }

                    @Override
                    @NonNull
                    protected String createQuery() {
                        return "DELETE FROM `general_config` WHERE `id` = ?";
                    }
                };
        this.updateAdapter =
                new EntityDeletionOrUpdateAdapter<GeneralConfigVo>(database) {
                    @Override
                    protected void bind(@NonNull SupportSQLiteStatement statement,
                            @NonNull GeneralConfigVo entity) {
                        // Positions 1 to 13 fill the SET list in the same order as the insert, and
                        // position 14 repeats the id for the WHERE clause.
                        statement.bindLong(1, entity.getId());
                        if (entity.getLinkus_mobile_codec() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, entity.getLinkus_mobile_codec());
                        }
                        if (entity.getMessage_license_status() == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, entity.getMessage_license_status());
                        }
                        statement.bindLong(4, entity.getRedundancy());
                        if (entity.getEnb_ice() == null) {
                            statement.bindNull(5);
                        } else {
                            statement.bindString(5, entity.getEnb_ice());
                        }
                        statement.bindLong(6, entity.getOemid());
                        statement.bindLong(7, entity.getQualityType());
                        statement.bindLong(8, entity.getExtGroupSelect());
                        statement.bindLong(9, entity.getAutoAnswer() ? 1 : 0);
                        statement.bindLong(10, entity.getContacts_favorite());
                        final int _tmp = entity.getShowQueueAgent() ? 1 : 0;
                        statement.bindLong(11, _tmp);
                        statement.bindLong(12, entity.getHas_queue_call_log());
                        statement.bindLong(13, entity.getQueue_call_log_view_range());
                        statement.bindLong(14, entity.getId());
                    }

                    @Override
                    @NonNull
                    protected String createQuery() {
                        // SET `id` and WHERE `id` receive the same value, so the id itself never
                        // changes during this update; an entity with id 0 rewrites only the row
                        // with id 0.
                        return "UPDATE OR REPLACE `general_config` SET `id` = ?,`linkus_mobile_codec` = ?,`message_license_status` = ?,`redundancy` = ?,`enb_ice` = ?,`oemid` = ?,`qualityType` = ?,`extGroupSelect` = ?,`autoAnswer` = ?,`contacts_favorite` = ?,`showQueueAgent` = ?,`has_queue_call_log` = ?,`queue_call_log_view_range` = ? WHERE `id` = ?";
                    }
                };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Long insert(GeneralConfigVo generalConfigVo) {
        // The assertion rejects a blocking call made from inside a suspending Room transaction,
        // and the insert then runs in its own transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the SQLite row id of the written row; with REPLACE this is the new row, even
            // when an older row with the same key was removed.
            final Long _result = insertAdapter.insertAndReturnId(generalConfigVo);
            // Marking success before endTransaction commits the write; if the insert throws, this
            // step is skipped and the finally block rolls the transaction back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }


    @Override
    public void update(GeneralConfigVo generalConfigVo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The changed-row count is dropped, so callers cannot tell an update of a missing row
            // from a real one, and nothing is inserted in that case.
            updateAdapter.handle(generalConfigVo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public GeneralConfigVo getGeneralConfig() {
        // Only id 0 is read, so a row must have been inserted with that id or the method returns
        // null.
        final String _sql = "select * from general_config where id=0";
        // Borrowed from Room's shared query pool with zero bound arguments; it must be released in
        // the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // false keeps the live cursor instead of copying it into memory, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up by name before the cursor moves, so a table missing any
            // of these columns throws even when it has no rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLinkusMobileCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "linkus_mobile_codec");
            final int _cursorIndexOfMessageLicenseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_license_status");
            final int _cursorIndexOfRedundancy = CursorUtil.getColumnIndexOrThrow(_cursor, "redundancy");
            final int _cursorIndexOfEnbIce = CursorUtil.getColumnIndexOrThrow(_cursor, "enb_ice");
            final int _cursorIndexOfOemid = CursorUtil.getColumnIndexOrThrow(_cursor, "oemid");
            final int _cursorIndexOfQualityType = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityType");
            final int _cursorIndexOfExtGroupSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "extGroupSelect");
            final int _cursorIndexOfAutoAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "autoAnswer");
            final int _cursorIndexOfContactsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "contacts_favorite");
            final int _cursorIndexOfShowQueueAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "showQueueAgent");
            final int _cursorIndexOfHasQueueCallLog = CursorUtil.getColumnIndexOrThrow(_cursor, "has_queue_call_log");
            final int _cursorIndexOfQueueCallLogViewRange = CursorUtil.getColumnIndexOrThrow(_cursor, "queue_call_log_view_range");
            final GeneralConfigVo _result;
            // Only the first row is used, and a missing id-0 row yields null rather than a default
            // object.
            if (_cursor.moveToFirst()) {
                _result = new GeneralConfigVo();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpLinkus_mobile_codec;
                // Text columns keep SQL NULL as Java null rather than an empty string.
                if (_cursor.isNull(_cursorIndexOfLinkusMobileCodec)) {
                    _tmpLinkus_mobile_codec = null;
                } else {
                    _tmpLinkus_mobile_codec = _cursor.getString(_cursorIndexOfLinkusMobileCodec);
                }
                _result.setLinkus_mobile_codec(_tmpLinkus_mobile_codec);
                final String _tmpMessage_license_status;
                if (_cursor.isNull(_cursorIndexOfMessageLicenseStatus)) {
                    _tmpMessage_license_status = null;
                } else {
                    _tmpMessage_license_status = _cursor.getString(_cursorIndexOfMessageLicenseStatus);
                }
                _result.setMessage_license_status(_tmpMessage_license_status);
                final int _tmpRedundancy;
                _tmpRedundancy = _cursor.getInt(_cursorIndexOfRedundancy);
                _result.setRedundancy(_tmpRedundancy);
                final String _tmpEnb_ice;
                if (_cursor.isNull(_cursorIndexOfEnbIce)) {
                    _tmpEnb_ice = null;
                } else {
                    _tmpEnb_ice = _cursor.getString(_cursorIndexOfEnbIce);
                }
                _result.setEnb_ice(_tmpEnb_ice);
                final int _tmpOemid;
                _tmpOemid = _cursor.getInt(_cursorIndexOfOemid);
                _result.setOemid(_tmpOemid);
                final int _tmpQualityType;
                _tmpQualityType = _cursor.getInt(_cursorIndexOfQualityType);
                _result.setQualityType(_tmpQualityType);
                final int _tmpExtGroupSelect;
                _tmpExtGroupSelect = _cursor.getInt(_cursorIndexOfExtGroupSelect);
                _result.setExtGroupSelect(_tmpExtGroupSelect);
                final boolean _tmpAutoAnswer;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAutoAnswer);
                // Any nonzero stored value reads as true; for example, the 1 written by insert
                // gives true and 0 gives false.
                _tmpAutoAnswer = _tmp != 0;
                _result.setAutoAnswer(_tmpAutoAnswer);
                final int _tmpContacts_favorite;
                _tmpContacts_favorite = _cursor.getInt(_cursorIndexOfContactsFavorite);
                _result.setContacts_favorite(_tmpContacts_favorite);
                final boolean _tmpShowQueueAgent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShowQueueAgent);
                _tmpShowQueueAgent = _tmp_1 != 0;
                _result.setShowQueueAgent(_tmpShowQueueAgent);
                final int _tmpHas_queue_call_log;
                _tmpHas_queue_call_log = _cursor.getInt(_cursorIndexOfHasQueueCallLog);
                _result.setHas_queue_call_log(_tmpHas_queue_call_log);
                final int _tmpQueue_call_log_view_range;
                _tmpQueue_call_log_view_range = _cursor.getInt(_cursorIndexOfQueueCallLogViewRange);
                _result.setQueue_call_log_view_range(_tmpQueue_call_log_view_range);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs even when reading throws: closing frees the cursor, and release returns the
            // query to the pool for reuse.
            _cursor.close();
            _statement.release();
        }
    }

}
