/*
 * Runs the ChatRecordDao operations on one RoomDatabase with hand-bound SQL. Each read acquires a
 * pooled RoomSQLiteQuery, binds its arguments by 1-based index, copies the id, gid and
 * message_json columns of the cursor rows into ChatRecord objects, and then closes the cursor and
 * releases the query in a finally block. The insert adapter and the delete statement are built
 * once in the constructor and reused on every call. The two writes each run in their own
 * transaction, so a failure rolls that write back.
 */
package com.pribetia.message.sdk.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pribetia.message.sdk.db.entity.ChatRecord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatRecordDao_Impl implements ChatRecordDao {
  // This is the single database that every method here reads, writes and opens transactions on.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfChatRecord;

  // One compiled DELETE is shared across calls, so each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessage;

  public ChatRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRecord = new EntityInsertionAdapter<ChatRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL so the database assigns the key; a nonzero id
        // such as 5 is written as given, and OR REPLACE overwrites any row already holding it.
        return "INSERT OR REPLACE INTO `chat_record`(`id`,`gid`,`message_json`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRecord value) {
        // Binding positions 1 to 3 follow the column order id, gid, message_json in the INSERT
        // above.
        stmt.bindLong(1, value.getId());
        // A null field is stored as SQL NULL through bindNull rather than passed to bindString.
        if (value.getGid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGid());
        }
        if (value.getMessageJson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessageJson());
        }
      }
    };
    this.__preparedStmtOfDeleteAllMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_record";
        return _query;
      }
    };
  }

  @Override
  public void insertMessage(ChatRecord chatRecord) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRecord.insert(chatRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllMessage() {
    // The statement is acquired before the transaction and released in the finally block, after
    // endTransaction, so it goes back to be shared even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessage.acquire();
    __db.beginTransaction();
    try {
      // This is the number of rows removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMessage.release(_stmt);
    }
  }

  @Override
  public ChatRecord getMessageById(int currentId) {
    final String _sql = "SELECT * FROM chat_record WHERE id = ?";
    // This takes a pooled query with room for one argument; the release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before any row is read; a missing column throws here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      final ChatRecord _result;
      // Only the first row is used; an id with no row gives null, so callers must check.
      if(_cursor.moveToFirst()) {
        _result = new ChatRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        _result.setGid(_tmpGid);
        final String _tmpMessageJson;
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _result.setMessageJson(_tmpMessageJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatRecord getMessageByGid(String gId) {
    final String _sql = "SELECT * FROM chat_record WHERE gid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null gId binds NULL, and in SQL gid = NULL is never true, so this lookup then returns
    // null.
    if (gId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      final ChatRecord _result;
      // If several rows share one gid, only the first one the cursor yields is returned.
      if(_cursor.moveToFirst()) {
        _result = new ChatRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        _result.setGid(_tmpGid);
        final String _tmpMessageJson;
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _result.setMessageJson(_tmpMessageJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatRecord[] getChatAfterCurrentId(int currentId) {
    final String _sql = "SELECT * FROM chat_record WHERE id > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      // The array is sized from getCount before the loop, so no rows gives a zero-length array,
      // never null.
      final ChatRecord[] _result = new ChatRecord[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so moveToNext visits every row exactly once.
      while(_cursor.moveToNext()) {
        final ChatRecord _item;
        _item = new ChatRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        _item.setGid(_tmpGid);
        final String _tmpMessageJson;
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item.setMessageJson(_tmpMessageJson);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatRecord[] getChatAfterCurrentId(int currentId, int size) {
    // Size is bound as the second argument; for example, currentId 10 and size 20 return at most
    // 20 rows with id above 10. In SQLite a negative LIMIT means no limit.
    final String _sql = "SELECT * FROM chat_record WHERE id > ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      final ChatRecord[] _result = new ChatRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ChatRecord _item;
        _item = new ChatRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        _item.setGid(_tmpGid);
        final String _tmpMessageJson;
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item.setMessageJson(_tmpMessageJson);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatRecord[] getChatAfterIdDescend(int currentId, int size) {
    // DESC with LIMIT keeps the largest ids, not the ones just after currentId; with ids 11 to 100
    // stored, currentId 10 and size 20 give ids 100 down to 81.
    final String _sql = "SELECT * FROM chat_record WHERE id > ? ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      final ChatRecord[] _result = new ChatRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final ChatRecord _item;
        _item = new ChatRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        _item.setGid(_tmpGid);
        final String _tmpMessageJson;
        _tmpMessageJson = _cursor.getString(_cursorIndexOfMessageJson);
        _item.setMessageJson(_tmpMessageJson);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int selectLastId() {
    final String _sql = "SELECT max(id) from chat_record";
    // The query takes no arguments, so the pooled query is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate always yields exactly one row, so the 0 fallback below is only reached if the
      // cursor is empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
