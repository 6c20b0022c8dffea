package dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

/**
 * Write methods every Room DAO of the app shares. The DAO that extends it fixes T to its entity.
 */
public interface BaseDao<T> {

    /**
     * Inserts the row, replacing a row with the same primary key. Returns the SQLite rowid of the
     * written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(T item);

    /**
     * Updates the row with the same primary key. If there is none, nothing changes.
     */
    @Update
    void update(T item);

    /**
     * Deletes the row with the same primary key. If there is none, nothing changes.
     */
    @Delete
    void delete(T item);
}
