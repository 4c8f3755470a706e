/*
 * Implements BztLiveDatabase on top of Room. It supplies the schema at version 1, checks an
 * existing database against that schema, tracks changes to the two tables, and creates each DAO
 * once. createOpenHelper builds a RoomOpenHelper whose delegate creates the tables, drops them,
 * and validates them. The delegate's onOpen stores the opened database and starts the invalidation
 * tracker. The DAO getters share this instance with every DAO they create.
 */
package com.pribetia.live.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.pribetia.live.db.dao.LiveChatMessageDao;
import com.pribetia.live.db.dao.LiveChatMessageDao_Impl;
import com.pribetia.live.db.dao.LiveUserStatusRecordDao;
import com.pribetia.live.db.dao.LiveUserStatusRecordDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BztLiveDatabase_Impl extends BztLiveDatabase {
    // The field is volatile so the unlocked read in the getter sees a fully constructed DAO
    // written by another thread.
    private volatile LiveChatMessageDao _liveChatMessageDao;

    private volatile LiveUserStatusRecordDao _liveUserStatusRecordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. The first hash string is the same value written
        // into room_master_table by createAllTables, and RoomOpenHelper compares it with the
        // stored one when opening.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `live_chat_msg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `room_id` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `message_json` TEXT)");
                // A unique index on (timestamp, message_json) means two chat rows with the same
                // relative time and identical JSON cannot coexist. What a duplicate insert does
                // depends on the DAO's conflict strategy.
                _db.execSQL("CREATE UNIQUE INDEX `index_live_chat_msg_timestamp_message_json` ON `live_chat_msg` (`timestamp`, `message_json`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `live_user_status_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `room_id` INTEGER NOT NULL, `device_type` INTEGER NOT NULL, `operate_time` INTEGER NOT NULL, `operate_type` INTEGER NOT NULL, `userRole` INTEGER NOT NULL, `userName` TEXT, `userCode` TEXT, `avatar` TEXT)");
                // A unique index on (operate_time, operate_type, userCode). SQLite treats NULLs as
                // distinct in unique indexes, so rows with a null userCode never collide with each
                // other.
                _db.execSQL("CREATE UNIQUE INDEX `index_live_user_status_record_operate_time_operate_type_userCode` ON `live_user_status_record` (`operate_time`, `operate_type`, `userCode`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 combined with INSERT OR REPLACE keeps room_master_table at a
                // single row holding the current identity hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"17ab9fac786c324fa13c39c072f5bd33\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `live_chat_msg`");
                _db.execSQL("DROP TABLE IF EXISTS `live_user_status_record`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks registered on the database builder. Each receives
                // the new database after the tables exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker is initialized before user
                // onOpen callbacks run, so those callbacks can already query and observe tables.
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
                // The expected schema for live_chat_msg is written out here. In each Column, true
                // means NOT NULL, and the last number is the primary-key position: 1 for id, 0 for
                // all other columns.
                final HashMap<String, TableInfo.Column> _columnsLiveChatMsg = new HashMap<String, TableInfo.Column>(4);
                _columnsLiveChatMsg.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsLiveChatMsg.put("room_id", new TableInfo.Column("room_id", "INTEGER", true, 0));
                _columnsLiveChatMsg.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                _columnsLiveChatMsg.put("message_json", new TableInfo.Column("message_json", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLiveChatMsg = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLiveChatMsg = new HashSet<TableInfo.Index>(1);
                _indicesLiveChatMsg.add(new TableInfo.Index("index_live_chat_msg_timestamp_message_json", true, Arrays.asList("timestamp", "message_json")));
                final TableInfo _infoLiveChatMsg = new TableInfo("live_chat_msg", _columnsLiveChatMsg, _foreignKeysLiveChatMsg, _indicesLiveChatMsg);
                // The actual schema is read from the database. Any difference in columns, types,
                // nullability or indexes throws with both descriptions, rather than opening a
                // mismatched database.
                final TableInfo _existingLiveChatMsg = TableInfo.read(_db, "live_chat_msg");
                if (!_infoLiveChatMsg.equals(_existingLiveChatMsg)) {
                    throw new IllegalStateException("Migration didn't properly handle live_chat_msg(com.pribetia.live.db.entity.LiveChatMessage).\n"
                            + " Expected:\n" + _infoLiveChatMsg + "\n"
                            + " Found:\n" + _existingLiveChatMsg);
                }
                // The same check for the nine columns and the three-column unique index of
                // live_user_status_record.
                final HashMap<String, TableInfo.Column> _columnsLiveUserStatusRecord = new HashMap<String, TableInfo.Column>(9);
                _columnsLiveUserStatusRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsLiveUserStatusRecord.put("room_id", new TableInfo.Column("room_id", "INTEGER", true, 0));
                _columnsLiveUserStatusRecord.put("device_type", new TableInfo.Column("device_type", "INTEGER", true, 0));
                _columnsLiveUserStatusRecord.put("operate_time", new TableInfo.Column("operate_time", "INTEGER", true, 0));
                _columnsLiveUserStatusRecord.put("operate_type", new TableInfo.Column("operate_type", "INTEGER", true, 0));
                _columnsLiveUserStatusRecord.put("userRole", new TableInfo.Column("userRole", "INTEGER", true, 0));
                _columnsLiveUserStatusRecord.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
                _columnsLiveUserStatusRecord.put("userCode", new TableInfo.Column("userCode", "TEXT", false, 0));
                _columnsLiveUserStatusRecord.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLiveUserStatusRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLiveUserStatusRecord = new HashSet<TableInfo.Index>(1);
                _indicesLiveUserStatusRecord.add(new TableInfo.Index("index_live_user_status_record_operate_time_operate_type_userCode", true, Arrays.asList("operate_time", "operate_type", "userCode")));
                final TableInfo _infoLiveUserStatusRecord = new TableInfo("live_user_status_record", _columnsLiveUserStatusRecord, _foreignKeysLiveUserStatusRecord, _indicesLiveUserStatusRecord);
                final TableInfo _existingLiveUserStatusRecord = TableInfo.read(_db, "live_user_status_record");
                if (!_infoLiveUserStatusRecord.equals(_existingLiveUserStatusRecord)) {
                    throw new IllegalStateException("Migration didn't properly handle live_user_status_record(com.pribetia.live.db.entity.LiveUserStatusRecord).\n"
                            + " Expected:\n" + _infoLiveUserStatusRecord + "\n"
                            + " Found:\n" + _existingLiveUserStatusRecord);
                }
            }
        }, "17ab9fac786c324fa13c39c072f5bd33", "f615dbad80abbd7d9bc44f2c2c72ee4f");
        // The open helper is created under the configured database name, with the RoomOpenHelper
        // as its callback, so the create, open and validate hooks above run through it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker watches both entity tables by name. A table left out here would never notify
        // observers of its changes.
        return new InvalidationTracker(this, "live_chat_msg","live_user_status_record");
    }

    @Override
    public void clearAllTables() {
        // This throws if called on the main thread, because the deletes and the VACUUM below
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `live_chat_msg`");
            _db.execSQL("DELETE FROM `live_user_status_record`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint flushes the deletes into the main file. VACUUM then runs only
            // when no outer transaction is open, since SQLite cannot vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LiveChatMessageDao liveChatMessageDao() {
        // This is double-checked locking. The fast path returns without a lock, and the re-check
        // inside synchronized(this) ensures only one LiveChatMessageDao_Impl is ever created.
        if (_liveChatMessageDao != null) {
            return _liveChatMessageDao;
        } else {
            synchronized(this) {
                if(_liveChatMessageDao == null) {
                    _liveChatMessageDao = new LiveChatMessageDao_Impl(this);
                }
                return _liveChatMessageDao;
            }
        }
    }

    @Override
    public LiveUserStatusRecordDao liveUserStatusRecordDao() {
        // The same lazy, once-only creation as liveChatMessageDao, applied to the user status
        // record DAO.
        if (_liveUserStatusRecordDao != null) {
            return _liveUserStatusRecordDao;
        } else {
            synchronized(this) {
                if(_liveUserStatusRecordDao == null) {
                    _liveUserStatusRecordDao = new LiveUserStatusRecordDao_Impl(this);
                }
                return _liveUserStatusRecordDao;
            }
        }
    }
}
