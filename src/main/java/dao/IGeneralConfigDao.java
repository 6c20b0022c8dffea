package dao;

import com.jaltalin.linkus.business.generalconfig.GeneralConfigVo;

/**
 * Access to the single `general_config` row (id 0). {@link GeneralConfigDao} implements it.
 */
public interface IGeneralConfigDao {

    /**
     * Writes the row, replacing one with the same id. Returns the SQLite rowid.
     */
    Long insert(GeneralConfigVo generalConfigVo);

    /**
     * Updates the row with the same id; nothing happens if there is none.
     */
    void update(GeneralConfigVo generalConfigVo);

    /**
     * The row at id 0, or null if it was never written.
     */
    GeneralConfigVo getGeneralConfig();
}
