package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.CommonVersionModel;

/**
 * The single `common_version` row (id 1): the versions of the PBX data synced last. A reset
 * makes the next sync fetch that data in full.
 */
@Dao
public interface VersionDao extends BaseDao<CommonVersionModel> {

    /**
     * Returns null before the first version is saved.
     */
    @Query("select * from common_version order by id limit 1")
    CommonVersionModel get();

    /**
     * The deleted-extensions version belongs to the extension list, so it is reset with it.
     */
    @Query("update common_version set extVersion=0, extMaxDelVersion=0")
    void resetExtVersion();

    @Query("update common_version set groupVersion=null")
    void resetGroupVersion();

    @Query("update common_version set orgVersion=null")
    void resetOrgVersion();

    @Query("update common_version set pbVersion=null")
    void resetPbVersion();

    @Query("update common_version set permissionVersion=0")
    void resetPermissionVersion();
}
