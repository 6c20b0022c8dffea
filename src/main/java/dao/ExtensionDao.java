package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.ExtensionModel;

import java.util.List;

/**
 * The extensions of the PBX, one row per extension number.
 */
@Dao
public interface ExtensionDao extends BaseDao<ExtensionModel> {

    @Query("delete from extension")
    void clear();

    /**
     * Every stored extension, in no particular order.
     */
    @Query("select * from extension")
    List<ExtensionModel> getAll();

    /**
     * SQLite takes at most 999 bound values, so callers pass the ids in batches.
     */
    @Query("delete from extension where extId in (:ids)")
    void deleteByIds(List<Integer> ids);

    /**
     * Returns null if no extension has this PBX id.
     */
    @Query("select * from extension where extId=:extId limit 1")
    ExtensionModel findByExtId(int extId);

    /**
     * Returns null if no extension has this number.
     */
    @Query("select * from extension where extension=:extension limit 1")
    ExtensionModel findByExtension(String extension);
}
