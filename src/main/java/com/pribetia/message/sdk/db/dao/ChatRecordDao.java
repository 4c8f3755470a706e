/*
 * Declares the Room access to the chat_record table: a replace-on-conflict insert, a delete of
 * every row, lookups by id or gid, and reads of the rows whose id is above a given id.
 */
package com.pribetia.message.sdk.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pribetia.message.sdk.db.entity.ChatRecord;

@Dao
public interface ChatRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(ChatRecord chatRecord);

    @Query("DELETE FROM chat_record")
    int deleteAllMessage();

    @Query("SELECT * FROM chat_record WHERE id = :currentId")
    ChatRecord getMessageById(int currentId);

    @Query("SELECT * FROM chat_record WHERE gid = :gId")
    ChatRecord getMessageByGid(String gId);

    @Query("SELECT * FROM chat_record WHERE id > :currentId")
    ChatRecord[] getChatAfterCurrentId(int currentId);

    /**
     * There is no ORDER BY here, so SQLite picks which rows fill the LIMIT and in what order.
     */
    @Query("SELECT * FROM chat_record WHERE id > :currentId LIMIT :size")
    ChatRecord[] getChatAfterCurrentId(int currentId, int size);

    @Query("SELECT * FROM chat_record WHERE id > :currentId ORDER BY id DESC LIMIT :size")
    ChatRecord[] getChatAfterIdDescend(int currentId, int size);

    /**
     * This returns the highest id stored; on an empty table max(id) is NULL.
     */
    @Query("SELECT max(id) from chat_record")
    int selectLastId();
}
