/*
 * Implements the SDK database on Room for schema version 2 with two tables of the same shape,
 * message_record and chat_record. Each has an autoincrement id, a gid and a message_json text
 * column, plus a unique index on gid. createOpenHelper hands Room a delegate that creates, drops
 * and validates these tables. The identity hash written into room_master_table lets Room notice a
 * schema mismatch on open. Both DAOs are created lazily once per database object and cached, and
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.pribetia.message.sdk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.pribetia.message.sdk.db.dao.ChatRecordDao;
import com.pribetia.message.sdk.db.dao.ChatRecordDao_Impl;
import com.pribetia.message.sdk.db.dao.MessageRecordDao;
import com.pribetia.message.sdk.db.dao.MessageRecordDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class BztIMDatabase_Impl extends BztIMDatabase {
  /**
   * volatile so the lock-free fast path in messageRecordDao sees a fully built DAO.
   */
  private volatile MessageRecordDao _messageRecordDao;

  private volatile ChatRecordDao _chatRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is compared with the version stored in the file, and the hash strings are checked
    // against room_master_table when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` TEXT, `message_json` TEXT)");
        // The unique index allows at most one row per non-null gid in each table; SQLite still
        // permits several rows with a null gid.
        _db.execSQL("CREATE UNIQUE INDEX `index_message_record_gid` ON `message_record` (`gid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` TEXT, `message_json` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_chat_record_gid` ON `chat_record` (`gid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row holding the identity hash that
        // opening checks.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9ea1932f0456ede2dcedc0d6ab58fead\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; Room calls this during destructive migration and then
        // runs createAllTables again.
        _db.execSQL("DROP TABLE IF EXISTS `message_record`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs callbacks registered on the builder; the builder chain in getInstance registers
        // none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before callbacks run, so
        // both can use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column takes name, type, not-null flag and primary-key position, so id is a non-null key
        // at position 1 and gid and message_json are nullable non-key columns.
        final HashMap<String, TableInfo.Column> _columnsMessageRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsMessageRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessageRecord.put("gid", new TableInfo.Column("gid", "TEXT", false, 0));
        _columnsMessageRecord.put("message_json", new TableInfo.Column("message_json", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageRecord = new HashSet<TableInfo.Index>(1);
        _indicesMessageRecord.add(new TableInfo.Index("index_message_record_gid", true, Arrays.asList("gid")));
        final TableInfo _infoMessageRecord = new TableInfo("message_record", _columnsMessageRecord, _foreignKeysMessageRecord, _indicesMessageRecord);
        final TableInfo _existingMessageRecord = TableInfo.read(_db, "message_record");
        // Any difference from the file, such as a missing unique index, throws here, so a
        // migration that leaves the table in another shape fails on open rather than in later
        // queries.
        if (!_infoMessageRecord.equals(_existingMessageRecord)) {
          throw new IllegalStateException("Migration didn't properly handle message_record(com.pribetia.message.sdk.db.entity.MessageRecord).\n"
                  + " Expected:\n" + _infoMessageRecord + "\n"
                  + " Found:\n" + _existingMessageRecord);
        }
        // Same check for chat_record, which must match message_record's layout under its own table
        // and index names.
        final HashMap<String, TableInfo.Column> _columnsChatRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsChatRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatRecord.put("gid", new TableInfo.Column("gid", "TEXT", false, 0));
        _columnsChatRecord.put("message_json", new TableInfo.Column("message_json", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRecord = new HashSet<TableInfo.Index>(1);
        _indicesChatRecord.add(new TableInfo.Index("index_chat_record_gid", true, Arrays.asList("gid")));
        final TableInfo _infoChatRecord = new TableInfo("chat_record", _columnsChatRecord, _foreignKeysChatRecord, _indicesChatRecord);
        final TableInfo _existingChatRecord = TableInfo.read(_db, "chat_record");
        if (!_infoChatRecord.equals(_existingChatRecord)) {
          throw new IllegalStateException("Migration didn't properly handle chat_record(com.pribetia.message.sdk.db.entity.ChatRecord).\n"
                  + " Expected:\n" + _infoChatRecord + "\n"
                  + " Found:\n" + _existingChatRecord);
        }
      }
    }, "9ea1932f0456ede2dcedc0d6ab58fead", "d13a6cfcbdf34f5bf1020bb9660bc114");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are tracked, so observers of either one are notified when a write changes it.
    return new InvalidationTracker(this, "message_record","chat_record");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, which
    // getInstance does not.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `message_record`");
      _db.execSQL("DELETE FROM `chat_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint flushes the log and then VACUUM shrinks
      // the file. VACUUM cannot run inside a transaction, so it is skipped when this method is
      // called within an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageRecordDao messageRecordDao() {
    // Fast path without locking; the synchronized block checks again, so two threads never build
    // two DAOs for the same database.
    if (_messageRecordDao != null) {
      return _messageRecordDao;
    } else {
      synchronized(this) {
        if(_messageRecordDao == null) {
          _messageRecordDao = new MessageRecordDao_Impl(this);
        }
        return _messageRecordDao;
      }
    }
  }

  @Override
  public ChatRecordDao mChatRecordDao() {
    if (_chatRecordDao != null) {
      return _chatRecordDao;
    } else {
      synchronized(this) {
        if(_chatRecordDao == null) {
          _chatRecordDao = new ChatRecordDao_Impl(this);
        }
        return _chatRecordDao;
      }
    }
  }
}
