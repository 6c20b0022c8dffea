package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.LoginResultModel;

/**
 * The result of the last login. It is kept as row 1, so inserting again replaces it.
 */
@Dao
public interface LoginResultDao extends BaseDao<LoginResultModel> {

    /**
     * Returns null when no login result is stored.
     */
    @Query("select * from login_result order by id limit 1")
    LoginResultModel queryFirst();
}
