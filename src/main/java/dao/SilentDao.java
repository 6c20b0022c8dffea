/*
 * Stores the msg_silent flag in the silent table through Room. The constructor prepares an
 * insert-or-replace adapter and an update adapter that bind the id and the flag. insert and update
 * each wrap one adapter call in a transaction, and getSilent reads back only the row whose id is
 * 0. The flag is written as 1 or 0 and read as true for any nonzero value, and a missing row
 * yields null. The RoomDatabase is the only shared state.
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

import com.jaltalin.linkus.business.setting.silent.SilentVo;

import java.util.Collections;
import java.util.List;

public final class SilentDao implements ISilentDao {
    private final RoomDatabase database;

    /**
     * An insert whose key collides with an existing row replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<SilentVo> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<SilentVo> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<SilentVo> updateAdapter;

    public SilentDao(@NonNull RoomDatabase database) {
        this.database = database;
        this.insertAdapter =
                new EntityInsertionAdapter<SilentVo>(database) {
                    @Override
                    protected void bind(@NonNull SupportSQLiteStatement statement,
                            @NonNull SilentVo entity) {
                        // Positions must match the column order in createQuery: id first, then the
                        // flag as 1 for true or 0 for false.
                        statement.bindLong(1, entity.getId());
                        final int _tmp = entity.getMsg_silent() ? 1 : 0;
                        statement.bindLong(2, _tmp);
                    }

                    @Override
                    @NonNull
                    protected String createQuery() {
                        return "INSERT OR REPLACE INTO `silent` (`id`,`msg_silent`) VALUES (?,?)";
                    }
                };
        this.deleteAdapter =
                new EntityDeletionOrUpdateAdapter<SilentVo>(database) {
                    @Override
                    protected void bind(@NonNull SupportSQLiteStatement statement,
                            @NonNull SilentVo entity) {
                        statement.bindLong(1, entity.getId());
                    }

                    @Override
                    @NonNull
                    protected String createQuery() {
                        return "DELETE FROM `silent` WHERE `id` = ?";
                    }
                };
        this.updateAdapter =
                new EntityDeletionOrUpdateAdapter<SilentVo>(database) {
                    @Override
                    protected void bind(@NonNull SupportSQLiteStatement statement,
                            @NonNull SilentVo entity) {
                        statement.bindLong(1, entity.getId());
                        final int _tmp = entity.getMsg_silent() ? 1 : 0;
                        statement.bindLong(2, _tmp);
                        // The third position repeats the id for the WHERE clause, so the matched
                        // row is rewritten under the same id.
                        statement.bindLong(3, entity.getId());
                    }

                    @Override
                    @NonNull
                    protected String createQuery() {
                        return "UPDATE OR REPLACE `silent` SET `id` = ?,`msg_silent` = ? WHERE `id` = ?";
                    }
                };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Long insert(SilentVo silentVo) {
        // The assertion rejects a blocking call made from inside a suspending Room transaction
        // before the write opens its own transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id SQLite assigns; if this throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back.
            final Long _result = insertAdapter.insertAndReturnId(silentVo);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }


    @Override
    public void update(SilentVo silentVo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A missing row stays absent, because the changed-row count is discarded and no insert
            // follows.
            updateAdapter.handle(silentVo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public SilentVo getSilent() {
        // Only the row with id 0 is read, so the setting must be saved under id 0 to be found.
        final String _sql = "select * from silent where id=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Both indexes are resolved before the cursor moves, so a table missing either column
            // throws even when it has no rows.
            final int _cursorIndexOfMsgSilent = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_silent");
            final SilentVo _result;
            if (_cursor.moveToFirst()) {
                _result = new SilentVo();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final boolean _tmpMsg_silent;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMsgSilent);
                // A nonzero value means the flag is on; for example, a stored 1 reads true and 0
                // reads false.
                _tmpMsg_silent = _tmp != 0;
                _result.setMsg_silent(_tmpMsg_silent);
            } else {
                // When no id-0 row exists the result is null, so callers must handle a missing
                // record.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and returning the pooled query happen even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

}
