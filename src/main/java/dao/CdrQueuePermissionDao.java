package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jaltalin.linkus.business.calllog.offline.vo.CdrQueuePermissionVo;

import java.util.List;

/**
 * The queue call log permissions of the extension, one row per key.
 */
@Dao
public interface CdrQueuePermissionDao extends BaseDao<CdrQueuePermissionVo> {

    @Query("select * from cdr_queue_permission")
    List<CdrQueuePermissionVo> getAll();

    /**
     * Rows with a key already stored replace the stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CdrQueuePermissionVo> permissions);

    @Query("delete from cdr_queue_permission")
    void deleteAll();
}
