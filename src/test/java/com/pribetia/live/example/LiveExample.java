package com.pribetia.live.example;

import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videoplayer.player.VideoViewManager;

import com.pribetia.live.BztLiveSdk;
import com.pribetia.live.R;
import com.pribetia.live.common.UserProperty;
import com.pribetia.live.util.BztLiveEnterUtils;
import com.pribetia.live.views.activity.BztLiveBackActivity;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.interface4view.BztLiveExitCall;
import com.pribetia.live.views.interface4view.BztLiveRoomEventCall;
import com.pribetia.live.views.widget.LiveBackPlayView;
import com.pribetia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The live SDK's example host caller: `mvn -B test -Dtest=LiveExample`. As a host app does, it points
 * the SDK at the stand-in server, gives its partner id and app key and the message engine, then
 * enters the seeded room 9001 by room id as student s2001 and by the join code JC9001S, then the
 * playback of the ended room 9002. It prints what the server was asked and the screen each entry
 * starts (the live room screen twice, then the playback screen), and the playback's chat lines as
 * its position moves.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private int seen;

    @Test
    public void enterTheSeededRoomByIdAndByJoinCode() throws Exception {
        server = StubServer.start();
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            BztLiveSdk.initBaseUrl(server.base() + "/");
            BztLiveSdk.setPartnerInfo(1001, "k-1001-live");
            BztLiveSdk.setMessageEngineFactory(BztLiveSdk.MessageEngineEnum.TENCENT);
            System.out.println("live server: " + server.base() + ", partner 1001, Tencent engine");

            UserProperty user = new UserProperty();
            user.setUserName("学生甲");
            user.setUserCode("s2001");
            user.setUserRole(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            BztLiveEnterUtils.getInstance(host).enterBztLive(9001, user, 1001, "k-1001-live", new Exit(), new Events());
            report("enterBztLive(9001, s2001)");

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            BztLiveEnterUtils.getInstance(host).enterBztLiveByJoinCode("JC9001S", "访客", new Exit(), new Events());
            report("enterBztLiveByJoinCode(JC9001S)");

            // the playback of the ended room 9002, its chat following the position
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
            BztLiveEnterUtils.getInstance(host).enterPlayback(host, 9002, 20, 1001, "k-1001-live");
            Intent started = report("enterPlayback(9002)", BztLiveBackActivity.class, 9002);
            BztLiveBackActivity playback = Robolectric.buildActivity(BztLiveBackActivity.class, started).setup().get();
            LiveBackPlayView player = (LiveBackPlayView) ((ViewGroup) playback.findViewById(R.id.ll_main_video)).getChildAt(0);
            RecyclerView chat = playback.findViewById(R.id.recy_full_list);
            waitFor(player::isPlaying);
            for (int[] step : new int[][]{{30000, 1}, {70000, 3}}) {
                player.seekTo(step[0]);
                // the clock moves on as it plays; the screen refreshes the chat on even seconds
                waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    return chat.getAdapter().getItemCount() == step[1];
                });
                System.out.println("  at " + step[0] / 1000 + " s: " + step[1] + " chat line(s)");
            }
        } finally {
            server.stop();
        }
    }

    private void report(String call) throws InterruptedException {
        report(call, BztLiveRoomActivity.class, 9001);
    }

    private Intent report(String call, Class<?> screen, long roomId) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println(call + ":");
        for (StubServer.Request request : server.requests().subList(seen, server.requests().size())) {
            System.out.println("  asked " + request.path);
        }
        seen = server.requests().size();
        Intent room = started[0];
        System.out.println("  started " + room.getComponent().getShortClassName() + " roomId=" + room.getLongExtra("roomId", 0)
                + " groupId=" + room.getStringExtra("groupId") + " user_code=" + room.getStringExtra("user_code"));
        assertEquals(screen.getName(), room.getComponent().getClassName());
        assertEquals(roomId, room.getLongExtra("roomId", 0));
        return room;
    }

    /** The host's exit callbacks: it would go back to its own screen. */
    private static class Exit implements BztLiveExitCall {
        @Override
        public void onExitBztLive() {
            System.out.println("host: left the live room");
        }

        @Override
        public void onInRoom() {
            System.out.println("host: in the live room");
        }
    }

    /** The host's class events. */
    private static class Events implements BztLiveRoomEventCall {
        @Override
        public void onClassFlagOver() {
            System.out.println("host: class over");
        }

        @Override
        public void onClassFlagOn() {
            System.out.println("host: class on");
        }
    }
}
