package dao;

import com.jaltalin.linkus.business.setting.silent.SilentVo;

/**
 * Access to the single `silent` row (id 0). {@link SilentDao} implements it.
 */
public interface ISilentDao {

    /**
     * Writes the row, replacing one with the same id. Returns the SQLite rowid.
     */
    Long insert(SilentVo silentVo);

    /**
     * Updates the row with the same id; nothing happens if there is none.
     */
    void update(SilentVo silentVo);

    /**
     * The row at id 0, or null if it was never written.
     */
    SilentVo getSilent();
}
