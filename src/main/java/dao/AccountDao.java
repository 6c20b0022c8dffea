/*
 * Room queries on the account table: every row, or one row matching an extension and snCode pair.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.AccountModel;

import java.util.List;

@Dao
public interface AccountDao extends BaseDao<AccountModel> {

    @Query("select * from account")
    List<AccountModel> getAll();

    @Query("select * from account where extension=:extension and snCode=:sn limit 1")
    AccountModel findByExtensionAndSn(String extension, String sn);
}
