/*
 * Opens room 9001 as s2001 through LiveRoomFixture, adds a MembersListFragment for that room's
 * group, and waits until the user's own entry is listed. It then posts an online presence for a
 * second user to the server's presence route and waits for both the join toast and the new row.
 * names forces a measure and layout on each call, so only rows actually laid out are read.
 */
package com.pribetia.live.views.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.live.LiveRoomFixture;
import com.pribetia.live.R;
import com.pribetia.live.views.activity.BztLiveRoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The socket-fed member list a host can put in the room (no screen of the SDK shows it): the room's
 * online users, and a newcomer announced and listed when the server sees them come.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersListFragmentTest {

    /**
     * A fixture per test instance; tearDown closes it so the room and server do not leak into
     * other tests.
     */
    private final LiveRoomFixture room = new LiveRoomFixture();

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void theListShowsTheRoomAndANewcomerIsAnnouncedAndListed() throws Exception {
        BztLiveRoomActivity activity = room.open(9001, "s2001");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MembersListFragment.newInstance(9001, "@live_9001")).commitNow();
        RecyclerView list = activity.findViewById(R.id.recycler_member);
        // The user's own entry is listed under the name "学生s2001".
        LiveRoomFixture.await(() -> names(list).contains("学生s2001"));

        HttpURLConnection c = (HttpURLConnection) new URL(room.server.base() + "/stub/live/class/presence").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("roomId=9001&userCode=s2009&userName=" + URLEncoder.encode("赵六", "UTF-8")
                + "&userRole=20&flagOnline=1").getBytes(StandardCharsets.UTF_8));
        // A 200 reply means the server accepted the presence and will announce it to the room.
        assertTrue(c.getResponseCode() == 200);
        // Both checks must hold together: the join toast for the newcomer and their row in the
        // list.
        LiveRoomFixture.await(() -> "赵六加入直播房间".equals(LiveRoomFixture.toastText()) && names(list).contains("赵六"));
    }

    private static List<String> names(RecyclerView list) {
        // Only laid-out children are read, so the 2000 px height must fit every row; rows without
        // tv_name are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
