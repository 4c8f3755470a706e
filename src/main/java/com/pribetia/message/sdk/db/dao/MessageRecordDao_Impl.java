/*
 * Runs the MessageRecordDao operations on a RoomDatabase. The constructor builds one insert
 * adapter, which every insertMessage call reuses inside its own transaction. getMessageByUid binds
 * the uid into a pooled query, maps the first cursor row to a MessageRecord, and always closes the
 * cursor and releases the query.
 */
package com.pribetia.message.sdk.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pribetia.message.sdk.db.entity.MessageRecord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageRecordDao_Impl implements MessageRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMessageRecord;

  public MessageRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageRecord = new EntityInsertionAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key; any other id is
        // written as given, and OR REPLACE overwrites the row that already holds it.
        return "INSERT OR REPLACE INTO `message_record`(`id`,`gid`,`message_json`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getId());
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
  }

  @Override
  public void insertMessage(MessageRecord MessageRecord) {
    __db.beginTransaction();
    try {
      // If insert throws, the transaction ends without being marked successful, so the write is
      // rolled back.
      __insertionAdapterOfMessageRecord.insert(MessageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MessageRecord getMessageByUid(String uid) {
    final String _sql = "SELECT * FROM message_record WHERE gid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid binds NULL, and gid = NULL never matches in SQL, so the result is then null.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfMessageJson = _cursor.getColumnIndexOrThrow("message_json");
      final MessageRecord _result;
      // Only the first matching row is read; when no row matches, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new MessageRecord();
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
}
