/*
 * Exercises the app database's chat and message record DAOs on the Robolectric application. Each
 * test body runs on a single-thread executor while the test thread blocks on the future, so a
 * failed assertion comes back through get(). The first test inserts three chat records, reads them
 * back by gid, by the last id and as a newest-first page, replaces one by gid and then deletes
 * them all. The second stores a message record and a chat record under one generated gid, pages
 * forward from that chat row, and finds the message again by the gid. The database is closed after
 * every test.
 */
package com.pribetia.message.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.pribetia.message.sdk.db.dao.ChatRecordDao;
import com.pribetia.message.sdk.db.entity.ChatRecord;
import com.pribetia.message.sdk.db.entity.MessageRecord;
import com.pribetia.message.sdk.util.CommonUtils;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BztIMDatabaseTest {

    /**
     * Obtained from getInstance with the Robolectric application when each test instance is
     * created, and closed by close() after the test.
     */
    private final BztIMDatabase db = BztIMDatabase.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.closeDb();
    }

    /**
     * Builds an unsaved ChatRecord holding only a gid and JSON text. The id is left for the
     * database to assign, which selectLastId and getMessageById depend on below.
     */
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

    /**
     * Returns Void so that the method reference matches submit's Callable form, and get() then
     * rethrows an AssertionError wrapped in an ExecutionException.
     */
    private Void roundTrip() {
        ChatRecordDao dao = db.mChatRecordDao();
        dao.insertMessage(record("g1", "{\"text\":\"hello\"}"));
        dao.insertMessage(record("g2", "{\"text\":\"second\"}"));
        dao.insertMessage(record("g3", "{\"text\":\"third\"}"));

        assertEquals("{\"text\":\"hello\"}", dao.getMessageByGid("g1").getMessageJson());
        // The records went in as g1, g2, g3, so the highest id belongs to g3.
        int last = dao.selectLastId();
        assertEquals("g3", dao.getMessageById(last).getGid());
        // Called with (0, 2), the test expects the two newest rows, with g3 first.
        ChatRecord[] newest = dao.getChatAfterIdDescend(0, 2);
        assertEquals("g3", newest[0].getGid());
        assertEquals("g2", newest[1].getGid());

        // a record with the same gid replaces the stored one
        dao.insertMessage(record("g1", "{\"text\":\"edited\"}"));
        assertEquals("{\"text\":\"edited\"}", dao.getMessageByGid("g1").getMessageJson());
        // The replacement keeps the row count at three instead of adding a fourth row.
        assertEquals(3, dao.getChatAfterCurrentId(0).length);

        // The return value is the number of rows removed, which is all three records here.
        assertEquals(3, dao.deleteAllMessage());
        assertNull(dao.getMessageByGid("g2"));
        return null;
    }

    @Test
    public void aSentChatMessageIsStoredTwiceUnderOneGidAndFoundAgainByIt() throws Exception {
        Executors.newSingleThreadExecutor().submit(this::storeAsLiveChatManager).get();
    }

    private Void storeAsLiveChatManager() {
        // LiveChatManager: the message record and the chat record share a new gid
        MessageRecord message = new MessageRecord();
        message.setGid(CommonUtils.getGuid());
        // The message JSON nests an escaped JSON string. It is only compared verbatim later and is
        // never parsed here.
        message.setMessageJson("{\"messageJSON\":\"{\\\"content\\\":\\\"hi\\\"}\"}");
        db.messageRecordDao().insertMessage(message);
        ChatRecord chat = record(message.getGid(), "{\"gid\":\"" + message.getGid() + "\"}");
        db.mChatRecordDao().insertMessage(chat);
        // A second chat record with its own fresh gid and no matching message record; it is
        // inserted after the anchor, so its id is larger.
        ChatRecord later = record(CommonUtils.getGuid(), "{}");
        db.mChatRecordDao().insertMessage(later);

        // ChatMsgFragment: from the newest shown row, page on; a tapped row's message by its gid
        ChatRecord anchor = db.mChatRecordDao().getMessageByGid(message.getGid());
        // Paging forward from the anchor's id with a limit of 10 returns only the later record, so
        // the anchor row itself is not part of the page.
        ChatRecord[] page = db.mChatRecordDao().getChatAfterCurrentId(anchor.getId(), 10);
        assertEquals(1, page.length);
        assertEquals(later.getGid(), page[0].getGid());
        assertEquals(message.getMessageJson(), db.messageRecordDao().getMessageByUid(anchor.getGid()).getMessageJson());
        // The later chat record has no message record, so looking it up by its gid gives null.
        assertNull(db.messageRecordDao().getMessageByUid(later.getGid()));
        // Only the chat record DAO is asked to clear its rows here.
        db.mChatRecordDao().deleteAllMessage();
        return null;
    }
}
