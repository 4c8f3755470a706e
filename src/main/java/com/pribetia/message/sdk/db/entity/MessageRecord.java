package com.pribetia.message.sdk.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * With a unique gid, a second insert with the same gid fails unless the DAO's conflict strategy
 * resolves it.
 */
@Entity(tableName = "message_record", indices = {@Index(value = "gid", unique = true)})
public class MessageRecord {

    // An id of 0 counts as unset, so Room assigns a new one on insert.
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String gid;

    @ColumnInfo(name = "message_json")
    private String messageJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }
}
