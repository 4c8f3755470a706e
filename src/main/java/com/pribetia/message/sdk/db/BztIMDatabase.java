/*
 * Provides one shared Room database for the SDK's local message and chat records, built lazily
 * from the application context with double-checked locking. fallbackToDestructiveMigration makes
 * Room drop and recreate the tables when the schema version changes without a migration, which
 * loses stored rows. closeDb closes the shared instance and clears it, so the next getInstance
 * opens a new one.
 */
package com.pribetia.message.sdk.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.pribetia.message.sdk.db.dao.ChatRecordDao;
import com.pribetia.message.sdk.db.dao.MessageRecordDao;

public abstract class BztIMDatabase extends RoomDatabase {

    private static final String DB_NAME = "bzt-message-sdk.db";

    private static volatile BztIMDatabase INSTANCE;

    public static BztIMDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BztIMDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), BztIMDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Acts on the static INSTANCE rather than on the receiver, and takes the same lock as
     * getInstance, so a close cannot interleave with creation.
     */
    public void closeDb() {
        synchronized (BztIMDatabase.class) {
            if (INSTANCE != null) {
                INSTANCE.close();
                INSTANCE = null;
            }
        }
    }

    public abstract MessageRecordDao messageRecordDao();

    public abstract ChatRecordDao mChatRecordDao();

}
