/*
 * Declares the Room queries for chat messages stored per room and keyed by timestamp. The two
 * reads share one time window, but the first returns every row in oldest-first order, while the
 * second returns only the newest count rows, newest first.
 */
package com.pribetia.live.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pribetia.live.db.entity.LiveChatMessage;

import java.util.List;

@Dao
public interface LiveChatMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) // 如果已经存在,则将原数据删除，将最新数据插入
    void insertLiveMessage(LiveChatMessage liveChatMessage);

    /**
     * The window is half-open: a message stamped exactly startTime is left out and one stamped
     * exactly endTime is kept, so consecutive windows such as (0,100] and (100,200] never return
     * the same row twice.
     */
    @Query("SELECT * FROM live_chat_msg WHERE room_id = :roomId " +
            "AND timestamp > :startTime " +
            "AND timestamp <= :endTime ORDER BY timestamp ASC")
    List<LiveChatMessage> getLiveChatMessageList(long roomId, long startTime, long endTime);

    /**
     * @param startTime 开始的时间戳
     * @param endTime 结束的时间戳
     * @param roomId 房间id
     * @param count 取结束时间前面 count 条数据
     * */
    @Query("SELECT * FROM live_chat_msg WHERE room_id = :roomId " +
            "AND timestamp > :startTime " +
            "AND timestamp <= :endTime ORDER BY timestamp DESC LIMIT :count")
    List<LiveChatMessage> getLimitLiveChatMessageList(long roomId, long startTime, long endTime, int count);

}
