/*
 * Declares the Room access for per-room user status records, which are written singly or in
 * batches and read back as the latest entries at a given time.
 */
package com.pribetia.live.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pribetia.live.db.entity.LiveUserStatusRecord;

import java.util.List;

@Dao
public interface LiveUserStatusRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserRecord(LiveUserStatusRecord userRecord);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserRecordList(List<LiveUserStatusRecord> userRecordList);

    /**
     * For each userCode, the subquery finds the latest operate_time at or before operateTime in
     * the room. The outer query keeps rows of that room whose operate_type is 10 and whose time
     * equals one of those latest times.
     */
    @Query("SELECT * FROM live_user_status_record WHERE operate_time IN (SELECT MAX(operate_time) FROM "
            + "live_user_status_record WHERE room_id = :roomId AND operate_time <= :operateTime "
            + "GROUP BY userCode)AND operate_type = 10 AND room_id = :roomId ORDER BY operate_time ASC")
    List<LiveUserStatusRecord> getLiveUserList(long roomId, long operateTime);

}
