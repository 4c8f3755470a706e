/*
 * Implements the chat message DAO on top of a RoomDatabase. Writes go through one insertion
 * adapter inside a transaction. The two reads bind their arguments to a pooled statement and run
 * the query. They map each cursor row into a new LiveChatMessage and release the cursor and
 * statement in finally blocks. Both reads map rows the same way and differ only in ordering and
 * the LIMIT argument.
 */
package com.pribetia.live.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pribetia.live.db.entity.LiveChatMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LiveChatMessageDao_Impl implements LiveChatMessageDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert; it holds the INSERT OR REPLACE
   * statement and the binding of each field.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLiveChatMessage;

  public LiveChatMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLiveChatMessage = new EntityInsertionAdapter<LiveChatMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that was never given an id lets the
        // database choose one. A nonzero id is written as given, and OR REPLACE deletes any row it
        // conflicts with before inserting.
        return "INSERT OR REPLACE INTO `live_chat_msg`(`id`,`room_id`,`timestamp`,`message_json`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LiveChatMessage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRoomId());
        stmt.bindLong(3, value.getTimestamp());
        // bindString does not take null, so a missing JSON body is written as SQL NULL instead.
        if (value.getMessageJson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessageJson());
        }
      }
    };
  }

  @Override
  public void insertLiveMessage(LiveChatMessage liveChatMessage) {
    // The single insert runs in a transaction. If the insert throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally block rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLiveChatMessage.insert(liveChatMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LiveChatMessage> getLiveChatMessageList(long roomId, long startTime, long endTime) {
    final String _sql = "SELECT * FROM live_chat_msg WHERE room_id = ? AND timestamp > ? AND timestamp <= ? ORDER BY timestamp ASC";
    // The statement comes from Room's shared pool sized for 3 arguments, and it must be released
    // after use; that happens in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // rather than during mapping.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("room_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      // The list is presized to the cursor's row count, so an empty window gives an empty list,
      // not null.
      final List<LiveChatMessage> _result = new ArrayList<LiveChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveChatMessage _item;
        _item = new LiveChatMessage();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpRoomId;
        _tmpRoomId = _cursor.getLong(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpMessageJson;
        // getString returns null for a NULL column, so items written with no JSON come back with a
        // null message.
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item.setMessageJson(_tmpMessageJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LiveChatMessage> getLimitLiveChatMessageList(long roomId, long startTime, long endTime,
      int count) {
    // Same window as the unlimited read, but newest first. For rows at 10, 20, 30 with window
    // (0,30] and count 2, the result is [30, 20]. In SQLite a LIMIT of 0 returns no rows and a
    // negative LIMIT returns all of them.
    final String _sql = "SELECT * FROM live_chat_msg WHERE room_id = ? AND timestamp > ? AND timestamp <= ? ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("room_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      final List<LiveChatMessage> _result = new ArrayList<LiveChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LiveChatMessage _item;
        _item = new LiveChatMessage();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpRoomId;
        _tmpRoomId = _cursor.getLong(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpMessageJson;
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item.setMessageJson(_tmpMessageJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
