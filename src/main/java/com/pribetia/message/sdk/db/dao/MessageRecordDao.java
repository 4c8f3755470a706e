/*
 * Declares the Room access to message_record: a replace-on-conflict insert, and a lookup that
 * matches its uid argument against the gid column.
 */
package com.pribetia.message.sdk.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pribetia.message.sdk.db.entity.MessageRecord;

@Dao
public interface MessageRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(MessageRecord MessageRecord);

    @Query("SELECT * FROM message_record WHERE gid = :uid")
    MessageRecord getMessageByUid(String uid);
}
