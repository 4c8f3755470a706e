/*
 * Drives a BztLiveRoomActivity opened by LiveRoomFixture for room 9001 as user s2001 through hand
 * raising, teacher answers, invites and mic streams. Tests act through views, posts to /stub
 * endpoints or room.teacherSends, then poll with waitFor until the result shows. Results are read
 * from LiveMicArea.shared (hands, mics, desk, devices), the activity's views and the last toast.
 * setUp grants audio and camera permissions and initialises LogUtil before the room opens, and
 * tearDown closes the room after each test.
 */
package com.pribetia.live.views.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pribetia.live.LiveRoomFixture;
import com.pribetia.live.R;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.opengl.camera.CameraView;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.netlibrary.NetworkManager;
import com.pribetia.stub.LiveMicArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Raising a hand in the live room 9001 as s2001, the teacher's answers and the mic's streams, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HandsUpMicTest {

    /**
     * Key for every LiveMicArea map lookup below; the posted bodies spell out roomId=9001
     * separately, so both must change together.
     */
    private static final long ROOM = 9001;
    private LiveRoomFixture room;
    private BztLiveRoomActivity activity;
    /**
     * A static shared instance, so its state outlives one test; the finally in the forbidden-hands
     * test exists for this reason.
     */
    private LiveMicArea mics;

    @Before
    public void setUp() throws Exception {
        // Granted on the application shadow before the room opens, so permission checks made once
        // the room starts pushing already see RECORD_AUDIO and CAMERA granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LogUtil.getInstance().init(); // as BztLiveEnterUtils does on entry
        room = new LiveRoomFixture();
        // Every helper below looks up "s2001", so this user code must match them.
        activity = room.open(ROOM, "s2001");
        mics = LiveMicArea.shared;
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void anAcceptedHandGoesOnMicPushesAndIsAnnouncedThenTheTeacherTakesItOff() throws Exception {
        goOnMic();
        assertEquals("上麦成功", LiveRoomFixture.toastText());
        assertTrue(pushTile() != null);
        // The announcement reaches the desk asynchronously; lastFromMe returns the newest MIC_LINE
        // from s2001, whose flagOn of 1 marks going on mic.
        waitFor(() -> lastFromMe("BZT:MESSAGE_CLASS_MIC_LINE") != null);
        assertEquals(1, lastFromMe("BZT:MESSAGE_CLASS_MIC_LINE").getAsJsonObject("content").get("flagOn").getAsInt());

        // The force-off list names s2001, so this client must drop its own seat.
        room.teacherSends("BZT:MESSAGE_CLASS_FORCE_OFF_MIC", "{\"userList\":[\"s2001\"]}");
        waitFor(() -> seat() == null);
        // The newest MIC_LINE from s2001 now carries flagOn 0, following the earlier one with
        // flagOn 1.
        waitFor(() -> lastFromMe("BZT:MESSAGE_CLASS_MIC_LINE").getAsJsonObject("content").get("flagOn").getAsInt() == 0);
        assertNull(pushTile());
    }

    @Test
    public void losingTheNetworkOnMicEndsThePushAndFreesTheSeat() throws Exception {
        goOnMic();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a disconnected wifi network so NetworkManager.netType reports
        // no connection.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // NetworkManager watches the Application of the first test that opened a room in this process,
        // so the change goes to the room as it hands it on.
        activity.onNetworkDisable(NetworkManager.netType(activity));
        // Waits for the network-lost toast and the push tile's removal together, then separately
        // for the seat in LiveMicArea to be released.
        waitFor(() -> "网络已断开".equals(LiveRoomFixture.toastText()) && pushTile() == null);
        waitFor(() -> seat() == null);
    }

    @Test
    public void aRefusedHandToastsAndLowersTheHand() throws Exception {
        raiseHand();
        // flagOn=0 is the teacher's refusal of the raised hand.
        room.post("/stub/live/mic/hand/answer", "roomId=9001&userCode=s2001&flagOn=0");
        waitFor(() -> "老师拒绝了你的举手".equals(LiveRoomFixture.toastText()));
        // The sector view that raiseHand requires to be VISIBLE goes back to GONE once the hand is
        // refused.
        assertEquals(View.GONE, activity.findViewById(R.id.view_sector_percent).getVisibility());
        assertNull(seat());
    }

    @Test
    public void theHandIsLoweredAfterSixtySecondsWithoutAnAnswer() throws Exception {
        raiseHand();
        // 59500 ms is just short of sixty seconds, so the hand must still be raised; the next 600
        // ms brings the total to 60100 ms, past the limit, and the hand is lowered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59500));
        assertTrue(raised());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> !raised());
        assertEquals(View.GONE, activity.findViewById(R.id.view_sector_percent).getVisibility());
    }

    @Test
    public void aPushViewDestroyedOffTheMicIsNotPausedWhenTheRoomIsLeft() {
        // A one-element array lets the anonymous subclass count calls from inside its override.
        int[] paused = {0};
        // Overrides onPause only to count calls; the view is never added to the room's layout.
        BztLivePushView dropped = new BztLivePushView(activity, 258, 194) {
            @Override
            public void onPause() {
                paused[0]++;
            }
        };
        // Destroyed before the room is left, so outLiveRoom must not pause it and the count stays
        // 0.
        dropped.onDestroy();
        activity.outLiveRoom();
        assertEquals(0, paused[0]);
    }

    @Test
    public void anotherUsersMicStreamGetsATileThatLeavesWithIt() throws Exception {
        // flagOn=1 puts s2002 on the mic; the wait also needs the server to have received a
        // request for s2002's flv stream, which shows this client pulled it.
        room.post("/stub/live/mic/guest", "roomId=9001&userCode=s2002&userName=%E5%AD%A6%E7%94%9F%E4%B9%99&flagOn=1");
        waitFor(() -> tile("s2002") != null && room.server.last("/stub/live/mic/9001/s2002.flv") != null);
        // The same post with flagOn=0 takes s2002 off, and its tile (tagged with the user code)
        // must leave ll_dynamic.
        room.post("/stub/live/mic/guest", "roomId=9001&userCode=s2002&userName=%E5%AD%A6%E7%94%9F%E4%B9%99&flagOn=0");
        waitFor(() -> tile("s2002") == null);
    }

    @Test
    public void anAcceptedInviteGoesOnMicWithItsUuidAndTheOwnTileTakesItOff() throws Exception {
        // The invite names s2001 and carries uuid inv-1; accepting it must reuse that uuid in the
        // connect request checked below.
        room.teacherSends("BZT:MESSAGE_CLASS_MIC_INVITE", "{\"userList\":[\"s2001\"],\"uuidList\":[\"inv-1\"],\"user\":{\"userCode\":\"t1001\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> seat() != null && seat().publishing && seat().announced);
        assertEquals("inv-1", room.server.last("/bzt/live/api/message/V2/mic/connect").param("uuid"));

        // A click on the own tile's camera surface opens a menu dialog; menuRow finds the row by
        // its text once the dialog shows.
        pushTile().findViewById(R.id.cameraPreview_surfaceView).performClick();
        waitFor(() -> menuRow("关闭上麦") != null);
        menuRow("关闭上麦").performClick();
        waitFor(() -> seat() == null);
        assertNull(pushTile());
    }

    @Test
    public void aRefusedInviteAnswersTheTeacher() throws Exception {
        // Refusing sends a MIC_INVITE_CALL from s2001 with flagOn 0 and leaves no seat.
        room.teacherSends("BZT:MESSAGE_CLASS_MIC_INVITE", "{\"userList\":[\"s2001\"],\"uuidList\":[\"inv-2\"],\"user\":{\"userCode\":\"t1001\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> lastFromMe("BZT:MESSAGE_CLASS_MIC_INVITE_CALL") != null);
        assertEquals(0, lastFromMe("BZT:MESSAGE_CLASS_MIC_INVITE_CALL").getAsJsonObject("content").get("flagOn").getAsInt());
        assertNull(seat());
    }

    @Test
    public void aRefusalAnswersTheInviteItRefuses() throws Exception {
        room.teacherSends("BZT:MESSAGE_CLASS_MIC_INVITE", "{\"userList\":[\"s2001\"],\"uuidList\":[\"inv-3\"],\"user\":{\"userCode\":\"t1001\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The invite/call request must carry the uuid of the invite being refused, inv-3 here.
        waitFor(() -> room.server.last("/bzt/live/api/message/V2/mic/invite/call") != null);
        assertEquals("inv-3", room.server.last("/bzt/live/api/message/V2/mic/invite/call").param("uuid"));
    }

    @Test
    public void aKickOfAnotherStudentLeavesThisOneOnMic() throws Exception {
        goOnMic();
        // flagAll 0 with only s2002 listed, so s2001 must not be removed.
        room.teacherSends("BZT:MESSAGE_USER_KICK", "{\"flagAll\":0,\"userList\":[\"s2002\"]}");
        // the next message shows the first one was handled
        room.teacherSends("BZT:MESSAGE_CLASS_CAMERA_IMG", "{\"cameraImgUrl\":\"/live/img/kick.png\"}");
        // Once the camera image URL from the second message is in the room info, the kick has been
        // handled, and the tile and seat must remain.
        waitFor(() -> "/live/img/kick.png".equals(LiveClassRoomManager.getInstance().getRoomInfoEntity().getData().getCameraImgUrl()));
        assertNotNull(pushTile());
        assertNotNull(seat());
    }

    @Test
    public void aCameraInviteAcceptedOnMicOpensTheCameraAndReportsTheDevice() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0 so the camera view has a device to open.
        ShadowCamera.addCameraInfo(0, front);
        goOnMic();
        room.teacherSends("BZT:MESSAGE_CLASS_INVITE_CAMERA", "{\"userList\":[\"s2001\"],\"flagOn\":1,\"user\":{\"userCode\":\"t1001\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> {
            // Device state is keyed "room/user"; cam 1 shows the accepted camera was reported.
            JsonObject device = mics.devices.get("9001/s2001");
            return device != null && device.get("cam").getAsInt() == 1;
        });
        assertTrue(((CameraView) pushTile().findViewById(R.id.cameraPreview_surfaceView)).isCameraOpen());
    }

    @Test
    public void aTeacherForbiddingHandsHidesTheButtonAndRefusesATap() throws Exception {
        // flagOn 0 forbids raising hands; the finally sends flagOn 1 again even when an assertion
        // fails.
        room.teacherSends("BZT:MESSAGE_CLASS_LINK_MIC", "{\"flagOn\":0}");
        try {
            waitFor(() -> activity.findViewById(R.id.rl_hand_up).getVisibility() == View.GONE
                    && "老师禁止举手".equals(LiveRoomFixture.toastText()));
            // performClick still reaches the hidden button, so the refusal toast must come from
            // the handler's own check, and no hand is recorded.
            activity.findViewById(R.id.rl_hand_up).performClick();
            waitFor(() -> "当前直播老师不允许举手".equals(LiveRoomFixture.toastText()));
            assertFalse(raised());
        } finally {
            room.teacherSends("BZT:MESSAGE_CLASS_LINK_MIC", "{\"flagOn\":1}"); // the stand-in keeps room settings across runs
        }
    }

    /**
     * Clicks the hand button, waits until LiveMicArea records the hand, then checks the success
     * toast and that the sector view shows; callers depend on this state.
     */
    private void raiseHand() {
        activity.findViewById(R.id.rl_hand_up).performClick();
        waitFor(this::raised);
        assertEquals("举手成功", LiveRoomFixture.toastText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_sector_percent).getVisibility());
    }

    private void goOnMic() throws Exception {
        raiseHand();
        // flagOn=1 accepts the hand; the wait needs the seat to be both publishing and announced,
        // not only present.
        room.post("/stub/live/mic/hand/answer", "roomId=9001&userCode=s2001&flagOn=1");
        waitFor(() -> seat() != null && seat().publishing && seat().announced);
    }

    /**
     * Reads under the LiveMicArea monitor; an empty default map makes a room with no hands yet
     * read as not raised.
     */
    private boolean raised() {
        synchronized (mics) {
            return mics.hands.getOrDefault(ROOM, Map.of()).containsKey("s2001");
        }
    }

    /**
     * Returns null when the room or s2001 has no entry, which the tests read as off the mic.
     */
    private LiveMicArea.Mic seat() {
        synchronized (mics) {
            return mics.mics.getOrDefault(ROOM, Map.of()).get("s2001");
        }
    }

    /**
     * Walks the room's desk messages in order and keeps overwriting the match, so the newest
     * message with the tag sent from s2001 wins; null when there is none.
     */
    private JsonObject lastFromMe(String tag) {
        JsonObject last = null;
        for (JsonObject m : mics.desk.getOrDefault(ROOM, List.of())) {
            if (m.get("tag").getAsString().equals(tag) && m.get("from").getAsString().equals("s2001")) {
                last = m;
            }
        }
        return last;
    }

    /**
     * Looks only at direct children of ll_dynamic and returns the first BztLivePushView, or null.
     */
    private View pushTile() {
        ViewGroup strip = activity.findViewById(R.id.ll_dynamic);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof BztLivePushView) {
                return strip.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns null while no dialog is showing so waitFor keeps polling; findViewsWithText matches
     * rows whose text contains the given text, ignoring case, and the first match is used.
     */
    private View menuRow(String text) {
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            return null;
        }
        ArrayList<View> rows = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Guest tiles are tagged with their user code, so a null result means no tile for that user.
     */
    private View tile(String userCode) {
        return ((ViewGroup) activity.findViewById(R.id.ll_dynamic)).findViewWithTag(userCode);
    }

    private void waitFor(BooleanSupplier condition) {
        LiveRoomFixture.await(condition);
    }
}
