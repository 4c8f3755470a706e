/*
 * Tests playback replay from BztLiveDatabase. The room's chat and user-status record addresses are
 * read from the live_playback seed and downloaded into the database, which converts live times
 * into positions within the recorded spans. Database queries run on one background thread while
 * the main looper is idled, and until() repeats a query until the asynchronous import shows up.
 * Member lists are read through PlaybackUserStatusPresenter, the way the playback screen gets
 * them, and a room whose chat log is missing must leave no rows.
 */
package com.pribetia.live.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.db.entity.LiveChatMessage;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.presenter.PlaybackUserStatusPresenter;
import com.pribetia.live.views.interface4view.IUserStatusView;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/** Playback replay: the room's chat and user logs downloaded from its records into the live database, read up to a position. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackReplayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every database query runs on this one thread, so the test thread is left free to idle the
     * main looper and to wait.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Utils.init(app);
        x.Ext.init(app);
        server = StubServer.start();
        BztLiveSdk.initBaseUrl("http://live.example/");
    }

    @After
    public void tearDown() {
        // Stops the query thread first, so no query is still running when the server goes down.
        io.shutdownNow();
        server.stop();
    }

    @Test
    public void logsAreStoredInRecordingTimeAndReplayedUpToThePosition() throws Exception {
        JsonObject room = StubServer.seed("live_playback").getAsJsonArray("rooms").get(0).getAsJsonObject();
        List<String> spans = new ArrayList<>();
        // The recorded spans of the room, passed to both imports to map live times onto the
        // recording.
        room.getAsJsonArray("liveRecordList").forEach(s -> spans.add(s.getAsString()));
        String chatUrl = null, userUrl = null;
        for (JsonElement r : room.getAsJsonArray("records")) {
            int type = r.getAsJsonObject().get("recordType").getAsInt();
            // as the playback screen builds it: base URL and record address
            String url = LiveSettingConfig.getInstance().getBaseUrl() + r.getAsJsonObject().get("recordAddress").getAsString();
            // Record type 10 is taken as the chat log and 20 as the user log; other types are
            // ignored.
            if (type == 10) chatUrl = url;
            if (type == 20) userUrl = url;
        }
        BztLiveDatabase db = BztLiveDatabase.getInstance(app);
        // Both imports return before the data is stored, so the reads below poll with until().
        db.saveLiveMessageDataFromFile(app, 9002, chatUrl, spans);
        db.saveLiveUserStatusRecordFromFile(app, 9002, userUrl, spans);

        List<LiveChatMessage> all = until(() -> db.liveChatMessageDao().getLiveChatMessageList(9002, -1, Long.MAX_VALUE),
                list -> list.size() == 3);
        // live times become times in the recording: 10 s and 50 s into the first span, the third
        // line 10 s into the second span, which follows the first one after its 60 s
        assertEquals(10000, all.get(0).getTimestamp());
        assertEquals(50000, all.get(1).getTimestamp());
        assertTrue(all.get(2).getTimestamp() > 60000 && all.get(2).getTimestamp() < 80000);
        ChatMessageContent first = new Gson().fromJson(all.get(0).getMessageJson(), ChatMessageContent.class);
        assertEquals("学生甲", first.getUser().getUserName());

        // The upper bound is a playback position: messages at 10 s, 50 s and about 70 s give one
        // row up to 30000, two up to 60000 and all three up to 80000.
        assertEquals(1, call(() -> db.liveChatMessageDao().getLiveChatMessageList(9002, -1, 30000)).size());
        assertEquals(2, call(() -> db.liveChatMessageDao().getLiveChatMessageList(9002, -1, 60000)).size());
        assertEquals(3, call(() -> db.liveChatMessageDao().getLiveChatMessageList(9002, -1, 80000)).size());

        until(() -> db.liveUserStatusRecordDao().getLiveUserList(9002, Long.MAX_VALUE), list -> !list.isEmpty());
        // members online at each position: s2003 leaves at 40 s; s2005 comes while nothing was
        // streamed, so at the end of the first span; s2004 comes in the second span
        assertEquals("[s2002, s2003]", members(9002, 30000));
        assertEquals("[s2002]", members(9002, 45000));
        assertEquals("[s2002, s2005]", members(9002, 60000));
        assertEquals("[s2002, s2005, s2004]", members(9002, 70000));

        // a room whose chat log is missing on the server
        db.saveLiveMessageDataFromFile(app, 9099, LiveSettingConfig.getInstance().getBaseUrl() + "/live/record/9099/chat.json", spans);
        // First waits until the server has been asked for the missing file, then idles 500 ms so
        // the failed download is handled before the checks.
        until(() -> server.requests().stream().anyMatch(r -> r.path.equals("/live/record/9099/chat.json")), found -> found);
        idle(500);
        assertTrue(call(() -> db.liveChatMessageDao().getLiveChatMessageList(9099, -1, Long.MAX_VALUE)).isEmpty());
        // With no user log imported for room 9099, the member list at any position is empty.
        assertEquals("[]", members(9099, 70000));
    }

    /** The member list PlaybackUserStatusPresenter hands the view for a position. */
    private String members(long roomId, long position) throws Exception {
        List<String> codes = new ArrayList<>();
        // A one-element array, so the anonymous view can set the flag the enclosing method reads.
        boolean[] done = {false};
        new PlaybackUserStatusPresenter(app, new IUserStatusView() {
            @Override
            public void onGetPlaybackUserList(long startTime, List<LiveUserStatusRecord> list) {
                for (LiveUserStatusRecord record : list) codes.add(record.getUserCode());
                done[0] = true;
            }

            @Override
            public void onGetPlaybackUserListFail() {
                done[0] = true;
            }
        }).getPlaybackUserList(roomId, position);
        long deadline = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < deadline) idle(20);
        // Fails if neither callback came; a failure callback gives an empty list.
        assertTrue(done[0]);
        return codes.toString();
    }

    private <T> T call(Callable<T> query) throws Exception {
        // Blocks until the query thread returns the result, and rethrows any query exception
        // wrapped by the executor.
        return io.submit(query).get();
    }

    /**
     * Re-runs the query about every 50 ms for up to fifteen seconds until the predicate holds,
     * then asserts it with the last value in the failure message.
     */
    private <T> T until(Callable<T> query, Predicate<T> ready) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        T value = call(query);
        while (!ready.test(value) && System.currentTimeMillis() < deadline) {
            idle(50);
            value = call(query);
        }
        assertTrue("not ready in time: " + value, ready.test(value));
        return value;
    }

    /**
     * Idles before and after sleeping, so tasks posted to the main looper while the test slept
     * also run.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
