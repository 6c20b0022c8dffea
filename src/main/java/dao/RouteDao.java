package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.RouteModel;

import java.util.List;

/**
 * Outbound routes (dial prefixes): custom "0" routes of the PBX, "1" routes the user added.
 */
@Dao
public interface RouteDao extends BaseDao<RouteModel> {

    @Query("select * from route order by id")
    List<RouteModel> getAll();

    @Query("select * from route where custom=:custom order by id")
    List<RouteModel> getByCustom(String custom);

    /**
     * Returns null if there is no route with this id.
     */
    @Query("select * from route where id=:routeId limit 1")
    RouteModel getRoute(String routeId);

    @Query("select count(*) from route where custom=:custom and prefix=:prefix")
    int countByCustomAndPrefix(String custom, String prefix);

    /**
     * Routes with no prefix count as having another prefix.
     */
    @Query("select count(*) from route where custom=:custom and prefix is not :prefix")
    int countByCustomExcludingPrefix(String custom, String prefix);

    @Query("delete from route where id=:id")
    void deleteById(Long id);

    @Query("delete from route where custom=:custom")
    void deleteByCustom(String custom);

    @Query("delete from route")
    void deleteAll();
}
