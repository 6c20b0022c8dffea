/*
 * Room queries on the linkedid table that look rows up by linked_id alone or together with
 * startTimestamp, update state, and list all rows sorted by linked_id.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.jaltalin.linkus.model.LinkedIdModel;

import java.util.List;

@Dao
public interface LinkedIdDao extends BaseDao<LinkedIdModel> {

    @Query("select * from linkedid where linked_id=:linkedId and startTimestamp=:startTimestamp")
    LinkedIdModel findByLinkedIdAndStartTimestamp(String linkedId, long startTimestamp);

    /**
     * Without startTimestamp several rows may match, and only the first is returned.
     */
    @Query("select * from linkedid where linked_id=:linkedId")
    LinkedIdModel findByLinkedId(String linkedId);

    @Query("update linkedid set state=:state where linked_id=:linkedId and startTimestamp=:startTimestamp")
    void updateState(String linkedId, long startTimestamp, int state);

    @Query("select * from linkedid order by linked_id")
    List<LinkedIdModel> getAllOrderedByLinkedId();

}
