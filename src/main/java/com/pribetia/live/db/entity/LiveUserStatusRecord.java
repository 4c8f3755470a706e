/*
 * Stores one user-status change of a recorded room as a Room row. It records who (code, name,
 * role, avatar, device type), what kind of change (operateType) and when (operateTime). The unique
 * index over operate_time, operate_type and userCode allows one row per user, change kind and
 * time, so the same event stored twice does not make a second row.
 */
package com.pribetia.live.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A user coming into or leaving a recorded class (operateType 10 online), at its time in the recording. */
@Entity(tableName = "live_user_status_record", indices = {@Index(value = {"operate_time", "operate_type", "userCode"}, unique = true)})
public class LiveUserStatusRecord {

    // Room generates the id on insert when it is left at 0.
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "room_id")
    private long roomId;

    @ColumnInfo(name = "device_type")
    private int deviceType;

    // Together with operate_type and userCode this forms the unique key. For example, user A going
    // online at 5000 ms and going online again at 5000 ms map to one row, while going online at
    // 6000 ms adds a row.
    @ColumnInfo(name = "operate_time")
    private long operateTime;

    @ColumnInfo(name = "operate_type")
    private int operateType;

    private int userRole;

    private String userName;

    // The field has no ColumnInfo, so its column is named userCode, and the unique index refers to
    // it by that name. A rename of this field must also change the index.
    private String userCode;

    private String avatar;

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
