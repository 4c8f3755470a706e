/*
 * Implements the user status record DAO over a RoomDatabase. Single and batch writes share one
 * INSERT OR REPLACE adapter, each wrapped in its own transaction. The one read binds the room id
 * twice and the cutoff time once. It then maps each row into a new LiveUserStatusRecord and
 * releases the cursor and pooled statement in a finally block.
 */
package com.pribetia.live.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pribetia.live.db.entity.LiveUserStatusRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LiveUserStatusRecordDao_Impl implements LiveUserStatusRecordDao {
  private final RoomDatabase __db;

  /**
   * Shared by both insert methods, so single and batch writes use the same statement and field
   * binding.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLiveUserStatusRecord;

  public LiveUserStatusRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLiveUserStatusRecord = new EntityInsertionAdapter<LiveUserStatusRecord>(__db) {
      @Override
      public String createQuery() {
        // As with chat messages, nullif makes an id of 0 a NULL so the database can assign one. OR
        // REPLACE deletes any conflicting row before inserting the new one.
        return "INSERT OR REPLACE INTO `live_user_status_record`(`id`,`room_id`,`device_type`,`operate_time`,`operate_type`,`userRole`,`userName`,`userCode`,`avatar`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LiveUserStatusRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRoomId());
        stmt.bindLong(3, value.getDeviceType());
        stmt.bindLong(4, value.getOperateTime());
        stmt.bindLong(5, value.getOperateType());
        stmt.bindLong(6, value.getUserRole());
        // The three text columns may be absent. Each null string is bound as SQL NULL, because
        // bindString does not take null.
        if (value.getUserName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserName());
        }
        if (value.getUserCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserCode());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatar());
        }
      }
    };
  }

  @Override
  public void insertUserRecord(LiveUserStatusRecord userRecord) {
    // endTransaction in finally rolls back unless setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLiveUserStatusRecord.insert(userRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserRecordList(List<LiveUserStatusRecord> userRecordList) {
    // The whole list is inserted in one transaction, so if any element fails, none of the list is
    // kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLiveUserStatusRecord.insert(userRecordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LiveUserStatusRecord> getLiveUserList(long roomId, long operateTime) {
    // The room id is bound twice, at position 1 for the subquery and position 3 for the outer
    // filter. Example with operateTime 250: user A has a type-10 row at 100 and another row at
    // 200. A's latest time is 200, so the row at 100 is not matched by A's entry.
    final String _sql = "SELECT * FROM live_user_status_record WHERE operate_time IN (SELECT MAX(operate_time) FROM live_user_status_record WHERE room_id = ? AND operate_time <= ? GROUP BY userCode)AND operate_type = 10 AND room_id = ? ORDER BY operate_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, operateTime);
    _argIndex = 3;
    // Must equal the value bound at position 1, or the subquery and outer filter would look at
    // different rooms.
    _statement.bindLong(_argIndex, roomId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("room_id");
      final int _cursorIndexOfDeviceType = _cursor.getColumnIndexOrThrow("device_type");
      final int _cursorIndexOfOperateTime = _cursor.getColumnIndexOrThrow("operate_time");
      final int _cursorIndexOfOperateType = _cursor.getColumnIndexOrThrow("operate_type");
      final int _cursorIndexOfUserRole = _cursor.getColumnIndexOrThrow("userRole");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfUserCode = _cursor.getColumnIndexOrThrow("userCode");
      final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
      // Presized to the row count; no matches give an empty list.
      final List<LiveUserStatusRecord> _result = new ArrayList<LiveUserStatusRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveUserStatusRecord _item;
        _item = new LiveUserStatusRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpRoomId;
        _tmpRoomId = _cursor.getLong(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.setDeviceType(_tmpDeviceType);
        final long _tmpOperateTime;
        _tmpOperateTime = _cursor.getLong(_cursorIndexOfOperateTime);
        _item.setOperateTime(_tmpOperateTime);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpUserRole;
        _tmpUserRole = _cursor.getInt(_cursorIndexOfUserRole);
        _item.setUserRole(_tmpUserRole);
        final String _tmpUserName;
        // getString yields null for NULL columns, so name, code and avatar may come back null.
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmpUserCode;
        _tmpUserCode = _cursor.getString(_cursorIndexOfUserCode);
        _item.setUserCode(_tmpUserCode);
        final String _tmpAvatar;
        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.setAvatar(_tmpAvatar);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanups run even when mapping throws, and the statement returns to Room's pool only
      // after the cursor is closed.
      _cursor.close();
      _statement.release();
    }
  }
}
