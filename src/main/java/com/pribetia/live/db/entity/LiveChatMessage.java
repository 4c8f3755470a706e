package com.pribetia.live.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A chat message of a recorded class, at its time in the recording. */
@Entity(tableName = "live_chat_msg", indices = {@Index(value = {"timestamp", "message_json"}, unique = true)})
public class LiveChatMessage {

    // Room generates the id on insert when it is left at 0, so a new message need not set it.
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "room_id")
    private long roomId;

    // This field has no ColumnInfo, so its column keeps the name timestamp, which is the name the
    // unique index uses. Renaming the field means changing the index too.
    private long timestamp;

    @ColumnInfo(name = "message_json")
    private String messageJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }
}
