package com.pribetia.message.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.pribetia.message.sdk.db.dao.ChatRecordDao;
import com.pribetia.message.sdk.db.entity.ChatRecord;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BztIMDatabaseTest {

    private final BztIMDatabase db = BztIMDatabase.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.closeDb();
    }

    private static ChatRecord record(String gid, String json) {
        ChatRecord r = new ChatRecord();
        r.setGid(gid);
        r.setMessageJson(json);
        return r;
    }

    @Test
    public void storesChatRecordsAndReadsThemBackInOrder() throws Exception {
        // Room refuses the main thread; the app reads and writes from RxJava's io threads.
        Executors.newSingleThreadExecutor().submit(this::roundTrip).get();
    }

    private Void roundTrip() {
        ChatRecordDao dao = db.mChatRecordDao();
        dao.insertMessage(record("g1", "{\"text\":\"hello\"}"));
        dao.insertMessage(record("g2", "{\"text\":\"second\"}"));
        dao.insertMessage(record("g3", "{\"text\":\"third\"}"));

        assertEquals("{\"text\":\"hello\"}", dao.getMessageByGid("g1").getMessageJson());
        int last = dao.selectLastId();
        assertEquals("g3", dao.getMessageById(last).getGid());
        ChatRecord[] newest = dao.getChatAfterIdDescend(0, 2);
        assertEquals("g3", newest[0].getGid());
        assertEquals("g2", newest[1].getGid());

        // a record with the same gid replaces the stored one
        dao.insertMessage(record("g1", "{\"text\":\"edited\"}"));
        assertEquals("{\"text\":\"edited\"}", dao.getMessageByGid("g1").getMessageJson());
        assertEquals(3, dao.getChatAfterCurrentId(0).length);

        assertEquals(3, dao.deleteAllMessage());
        assertNull(dao.getMessageByGid("g2"));
        return null;
    }
}
