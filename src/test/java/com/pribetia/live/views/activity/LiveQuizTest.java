/*
 * Exercises the live room's quiz flows under Robolectric: the answer-machine quiz in
 * AnswerQuestionFragment's dialog, the rush-answer dialogs, and the answer card's web page in
 * AnswerCardFragment. Each test opens room 9001 as user s2001 through LiveRoomFixture, has the
 * teacher send a room message with teacherSends, waits with await for the fragment or dialog, then
 * clicks through it and checks what the server kept in LiveQuizArea.shared (graded answers,
 * rushes, winners). Helpers look up fragments in the room's fragment manager, find the latest
 * shown dialog of a type, and lay a dialog out by hand so its option rows exist to be clicked. A
 * second student's rush is posted to the server directly over HTTP.
 */
package com.pribetia.live.views.activity;

import static com.pribetia.live.LiveRoomFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.live.LiveRoomFixture;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribetia.live.R;
import com.pribetia.live.util.BztLiveEnterUtils;
import com.pribetia.live.views.adapter.AnswerOptionListAdapter;
import com.pribetia.live.views.Dialog.RushAnswerDialog;
import com.pribetia.live.views.Dialog.RushAnswerResultDialog;
import com.pribetia.live.views.fragment.AnswerCardFragment;
import com.pribetia.live.views.fragment.AnswerQuestionFragment;
import com.pribetia.stub.LiveQuizArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The room's quiz, answer card and rush answer, each started by the teacher through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizTest {

    /**
     * Owns the app, the server and the room's controller; setUp opens the room through it and
     * tearDown closes it.
     */
    private final LiveRoomFixture fixture = new LiveRoomFixture();
    /**
     * The room opened in setUp; fragment() searches its support fragment manager.
     */
    private BztLiveRoomActivity room;

    @Before
    public void setUp() throws Exception {
        // the entry's own setup (logging among it), as BztLiveEnterUtils does before the room opens
        Utils.init(fixture.app);
        BztLiveEnterUtils.getInstance(fixture.app);
        // Room 9001 and user code s2001: the grading key, the rush records and the answer card URL
        // in the tests all depend on both.
        room = fixture.open(9001, "s2001");
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void aQuizAnsweredRightIsKeptRightAndShowsTheRightAnswer() throws Exception {
        Dialog quiz = startQuiz("QS-ZIDY");
        assertEquals("函数 y=2x+1 的斜率是？", ((TextView) quiz.findViewById(R.id.tv_remark)).getText().toString());
        // QS-ZIDY shows four options; choosing index 1 is later graded with flagRight 1.
        assertEquals(4, options(quiz).getChildCount());
        assertEquals("2", option(quiz, 1).getText().toString());
        // shrink to the bar and expand again
        CheckBox toggle = quiz.findViewById(R.id.check_expand_shrink);
        // Collapsing hides the question info and relabels the toggle.
        toggle.performClick();
        assertEquals("点击展开", toggle.getText().toString());
        assertEquals(View.GONE, quiz.findViewById(R.id.ll_que_info).getVisibility());
        // Runs the collapse's posted work before expanding again.
        shadowOf(Looper.getMainLooper()).idle();
        toggle.performClick();
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_que_info).getVisibility());
        option(quiz, 1).performClick();
        submit(quiz);

        // flags waits until the server has graded this student's submission.
        assertEquals(1, flags("QS-ZIDY").get(0).get("flagRight"));
        await(() -> "提交成功".equals(LiveRoomFixture.toastText()));
        // After a successful submit, this set reveals the right answer and hides the question
        // info.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_right_ans).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.ll_que_info).getVisibility());
        // the answers are locked now: a new row bound to the chosen option shows it chosen
        AnswerOptionListAdapter adapter = (AnswerOptionListAdapter) options(quiz).getAdapter();
        // A freshly created holder, not the on-screen row, is bound, so the check shows the
        // adapter keeps the choice in its data and not only in the existing view.
        BaseViewHolder row = adapter.createViewHolder(options(quiz), adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertTrue(((CheckBox) row.getView(R.id.item_check)).isChecked());
    }

    @Test
    public void aSubmitAnsweredWithoutDataIsOnlyAFailure() throws Exception {
        Dialog quiz = startQuiz("QS-ZIDY");
        // The submit route now replies with code 1 but no data; the client shows the message with
        // a code appended, as a failure, and leaves the question open.
        fixture.server.route("/bzt/live/api/message/V2/questionset/submit", request -> StubServer.Reply.json("{\"code\":1,\"msg\":\"成功\"}"));
        option(quiz, 1).performClick();
        submit(quiz);
        await(() -> "成功(300100002)".equals(LiveRoomFixture.toastText()));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_que_info).getVisibility());
    }

    @Test
    public void severalChoicesInAnyOrderAreRightAndTrueFalseKeepsOnlyTheLastChoice() throws Exception {
        Dialog quiz = startQuiz("QS-DUOX");
        // Options 4, 0 and 2 chosen out of order are still graded right.
        option(quiz, 4).performClick();
        option(quiz, 0).performClick();
        option(quiz, 2).performClick();
        submit(quiz);
        assertEquals(1, flags("QS-DUOX").get(0).get("flagRight"));
        // this set shows no answers: the question closes once submitted
        await(() -> fragment(AnswerQuestionFragment.class) == null);

        // QS-PAND is true/false: clicking option 0 and then option 1 leaves only option 1 chosen.
        quiz = startQuiz("QS-PAND");
        assertEquals("正确", option(quiz, 0).getText().toString());
        option(quiz, 0).performClick();
        option(quiz, 1).performClick();
        // Lays out again so the rows reflect the second click before option 0 is read.
        layout(quiz);
        assertFalse(option(quiz, 0).isChecked());
        submit(quiz);
        Map<String, Object> wrong = flags("QS-PAND").get(0);
        // The submitted answer is kept as a JSON string of chosen indexes, here only [1], which is
        // graded wrong.
        assertEquals("{\"answer\":[1]}", wrong.get("answer"));
        assertEquals(0, wrong.get("flagRight"));
    }

    @Test
    public void theCountdownEndsTheQuizAndTheStopShowsTheAnswers() throws Exception {
        Dialog quiz = startQuiz("QS-DUOX");
        // Six seconds of looper clock run out QS-DUOX's countdown: the fragment is gone, the
        // dialog closed, and no graded entry exists for this student.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(fragment(AnswerQuestionFragment.class));
        assertFalse(quiz.isShowing());
        assertNull(LiveQuizArea.shared.graded.get("QS-DUOX/s2001"));

        // the teacher's stop ends a set that shows its answers by showing them
        quiz = startQuiz("QS-ZIDY");
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWERMACHINE_STOP", "{}");
        // An effectively final copy for the lambda, since quiz was reassigned.
        Dialog stopped = quiz;
        await(() -> stopped.findViewById(R.id.ll_right_ans).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, quiz.findViewById(R.id.ll_que_info).getVisibility());
        // The dialog stays open, now showing the answers.
        assertTrue(quiz.isShowing());
    }

    @Test
    public void aQuizArrivingInTheBackgroundIsShownOnReturnWithTheTimeLeft() throws Exception {
        // Pausing and stopping the room puts it in the background before the start message
        // arrives.
        fixture.controller.pause().stop();
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWERMACHINE_START", "{\"questionsetCode\":\"QS-ZIDY\"}");
        // The client fetches the set even in the background.
        await(() -> fixture.server.last("/bzt/live/api/questionset/get/questionset") != null);
        long answered = System.currentTimeMillis() + 1000; // the set's answer reaches the room meanwhile
        await(() -> System.currentTimeMillis() > answered);
        // Twelve seconds of looper clock in the background still show no quiz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(fragment(AnswerQuestionFragment.class));

        fixture.controller.start().resume();
        Dialog quiz = shown();
        // tv_time_tick shows whole seconds left; the bounds check the count went on from the start
        // message rather than restarting on return.
        long left = Long.parseLong(((TextView) quiz.findViewById(R.id.tv_time_tick)).getText().toString());
        assertTrue("left " + left, left > 14 && left <= 18);
    }

    @Test
    public void aQuizArrivingInTheBackgroundReplacesTheOpenOneOnReturn() throws Exception {
        Dialog first = startQuiz("QS-DUOX");
        fixture.controller.pause().stop();
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWERMACHINE_START", "{\"questionsetCode\":\"QS-PAND\"}");
        // last() gives the latest request to that path; its questionsetCode shows the second set
        // was fetched.
        await(() -> "QS-PAND".equals(fixture.server.last("/bzt/live/api/questionset/get/questionset").param("questionsetCode")));
        long answered = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > answered);

        fixture.controller.start().resume();
        // Waits for a dialog other than the first, so the open quiz was replaced on return.
        await(() -> fragment(AnswerQuestionFragment.class) != null && fragment(AnswerQuestionFragment.class).getDialog() != null
                && fragment(AnswerQuestionFragment.class).getDialog() != first);
        Dialog quiz = shown();
        assertEquals("0 是自然数。", ((TextView) quiz.findViewById(R.id.tv_remark)).getText().toString());
    }

    @Test
    public void answersShownOnTheTeachersStopStayShownOnExpandingAgain() throws Exception {
        Dialog quiz = startQuiz("QS-ZIDY");
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWERMACHINE_STOP", "{}");
        await(() -> quiz.findViewById(R.id.ll_right_ans).getVisibility() == View.VISIBLE);
        // Two seconds pass between the reveal and the collapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CheckBox toggle = quiz.findViewById(R.id.check_expand_shrink);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toggle.performClick();
        // Expanding again keeps the answers shown and the question info hidden.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_right_ans).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.ll_que_info).getVisibility());
    }

    @Test
    public void theFirstToRushWinsAndGoesOnMicWhileALaterRushDoesNot() throws Exception {
        // Round r1 with a time of 10.
        fixture.teacherSends("BZT:MESSAGE_CLASS_RUSH_ANSWER", "{\"time\":10,\"uuid\":\"r1\"}");
        await(() -> lastShown(RushAnswerDialog.class) != null);
        // After three seconds of looper clock the rush is running and its button enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog rush = lastShown(RushAnswerDialog.class);
        TextView button = rush.findViewById(R.id.tv_quick_start);
        assertEquals("抢答中", ((TextView) rush.findViewById(R.id.tv_quick_time)).getText().toString());
        assertTrue(button.isEnabled());
        // Rushes as s2001; the server records s2001 as r1's winner.
        button.performClick();

        await(() -> lastShown(RushAnswerResultDialog.class) != null);
        Dialog result = lastShown(RushAnswerResultDialog.class);
        // The result dialog names the winner, and the rush dialog has closed.
        assertEquals("学生s2001", ((TextView) result.findViewById(R.id.tv_rush_answer_result_username)).getText().toString());
        assertFalse(rush.isShowing());
        assertEquals("s2001", LiveQuizArea.shared.winners.get("r1"));
        // a later rush of the round is kept, but the winner stays
        rushAsAnotherStudent("r1", "s2002", "学生乙");
        assertEquals(List.of("s2001", "s2002"), LiveQuizArea.shared.rushes.get("r1"));
        assertEquals("s2001", LiveQuizArea.shared.winners.get("r1"));
        // the winner's result closes by itself and the winner goes on mic: first the microphone
        // permission, here not given (a granted one starts a push that outlives the room)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(result.isShowing());
        // Waits for the permission prompt shown as a MaterialDialog on going on mic.
        await(() -> lastShown(MaterialDialog.class) != null);
        assertTrue(((MaterialDialog) lastShown(MaterialDialog.class)).getContentView().getText().toString().contains("录音权限"));
        // Dismissed so it does not stay open over the next rounds.
        lastShown(MaterialDialog.class).dismiss();

        // another student is first in the next round: the student's rush closes on the result
        fixture.teacherSends("BZT:MESSAGE_CLASS_RUSH_ANSWER", "{\"time\":10,\"uuid\":\"r2\"}");
        // The new round opens a new rush dialog instance.
        await(() -> lastShown(RushAnswerDialog.class) != rush);
        Dialog second = lastShown(RushAnswerDialog.class);
        // s2002 is first in r2; the result names that student and this student's rush dialog
        // closes.
        rushAsAnotherStudent("r2", "s2002", "学生乙");
        await(() -> lastShown(RushAnswerResultDialog.class) != result);
        assertEquals("学生乙", ((TextView) lastShown(RushAnswerResultDialog.class).findViewById(R.id.tv_rush_answer_result_username)).getText().toString());
        assertFalse(second.isShowing());

        // nobody rushes: the rush closes after its time
        fixture.teacherSends("BZT:MESSAGE_CLASS_RUSH_ANSWER", "{\"time\":5,\"uuid\":\"r3\"}");
        await(() -> lastShown(RushAnswerDialog.class) != second);
        Dialog third = lastShown(RushAnswerDialog.class);
        // Round r3 has a time of 5, so five seconds of looper clock close it with no rush.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(third.isShowing());
    }

    /** The last dialog of this type shown, even if it has closed since. */
    private static Dialog lastShown(Class<? extends Dialog> type) {
        // Walks from the newest shown dialog back to the oldest; null when none is of the type.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    @Test
    public void theAnswerCardsSubmitClosesThePage() throws Exception {
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWER_SHEET_START", "{\"testCode\":\"HW1\",\"testId\":7}");
        await(() -> fragment(AnswerCardFragment.class) != null && fragment(AnswerCardFragment.class).getDialog() != null);
        Dialog card = fragment(AnswerCardFragment.class).getDialog();
        WebView page = card.findViewById(R.id.web_answer_card);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL joins the base URL with the card's testCode and testId, the room id and the user
        // code.
        assertTrue(url, url.startsWith("http://live.example//client4phone/doHomework.html#/?testCode=HW1&testId=7&roomId=9001&userCode=s2001"));
        // Shadow WebViews load no pages, so the client's onPageFinished is called by hand; the
        // submit label is checked after it.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        TextView submit = card.findViewById(R.id.tv_title_bar_right);
        assertEquals("提交", submit.getText().toString());
        submit.performClick();
        // The submit button runs submitHomework('1') in the page.
        assertEquals("javascript:submitHomework('1')", shadowOf(page).getLastLoadedUrl());

        // the page hands the card in and calls the app back
        ((AnswerCardFragment.JsInterface) shadowOf(page).getJavascriptInterface("android")).submitSuccess();
        await(() -> fragment(AnswerCardFragment.class) == null);
    }

    @Test
    public void theCardsStopSubmitsItAndShowAnswerOpensTheResultPage() throws Exception {
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWER_SHEET_START", "{\"testCode\":\"HW1\",\"testId\":7}");
        await(() -> fragment(AnswerCardFragment.class) != null && fragment(AnswerCardFragment.class).getDialog() != null);
        WebView page = fragment(AnswerCardFragment.class).getDialog().findViewById(R.id.web_answer_card);
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWER_SHEET_STOP", "{}");
        // The teacher's stop submits through submitHomework() with no argument, unlike the
        // button's '1'.
        await(() -> "javascript:submitHomework()".equals(shadowOf(page).getLastLoadedUrl()));

        fixture.teacherSends("BZT:MESSAGE_CLASS_SHOW_ANSWER", "{\"testCode\":\"HW1\",\"testId\":7}");
        // Waits for a different web view, so the show-answer message opened a fresh card.
        await(() -> fragment(AnswerCardFragment.class) != null && fragment(AnswerCardFragment.class).getDialog() != null
                && fragment(AnswerCardFragment.class).getDialog().findViewById(R.id.web_answer_card) != page);
        Dialog result = fragment(AnswerCardFragment.class).getDialog();
        WebView resultPage = result.findViewById(R.id.web_answer_card);
        String url = shadowOf(resultPage).getLastLoadedUrl();
        assertTrue(url, url.contains("/client4phone/doHomework.html#/previewResult?testCode=HW1&testId=7"));
        shadowOf(resultPage).getWebViewClient().onPageFinished(resultPage, url);
        // The result page has no submit button.
        assertEquals(View.GONE, result.findViewById(R.id.tv_title_bar_right).getVisibility());
        // "关闭" closes the card, not the room
        result.findViewById(R.id.tv_title_bar_left).performClick();
        await(() -> fragment(AnswerCardFragment.class) == null);
        assertFalse(room.isFinishing());
    }

    /** The teacher starts a quiz; returns its question once shown and laid out. */
    private Dialog startQuiz(String setCode) throws Exception {
        // The JSON is built by concatenation; the set codes used here contain no quotes.
        fixture.teacherSends("BZT:MESSAGE_CLASS_ANSWERMACHINE_START", "{\"questionsetCode\":\"" + setCode + "\"}");
        return shown();
    }

    private Dialog shown() {
        // Both must exist: a DialogFragment's dialog is null until it is created.
        await(() -> fragment(AnswerQuestionFragment.class) != null && fragment(AnswerQuestionFragment.class).getDialog() != null);
        Dialog quiz = fragment(AnswerQuestionFragment.class).getDialog();
        layout(quiz);
        return quiz;
    }

    private void submit(Dialog quiz) {
        quiz.findViewById(R.id.tv_save_submit).performClick();
    }

    /** The graded answers the server kept for this student. */
    private List<Map<String, Object>> flags(String setCode) {
        // Keyed "setCode/userCode"; waits because grading is recorded only when the client's
        // submit reaches the server.
        await(() -> LiveQuizArea.shared.graded.containsKey(setCode + "/s2001"));
        return LiveQuizArea.shared.graded.get(setCode + "/s2001");
    }

    private void rushAsAnotherStudent(String uuid, String userCode, String userName) throws Exception {
        // Only the user name is URL-encoded; the other values are plain ASCII codes.
        post("/stub/live/quiz/rush", "roomId=9001&uuid=" + uuid + "&userCode=" + userCode + "&userName="
                + URLEncoder.encode(userName, "UTF-8"));
    }

    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(fixture.server.base() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the reply completes the request; the reply must contain code 1, meaning the
        // server accepted the rush.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1"));
    }

    private static RecyclerView options(Dialog quiz) {
        return quiz.findViewById(R.id.recy_que_list);
    }

    private static CheckBox option(Dialog quiz, int index) {
        // getChildAt counts laid-out rows, so an index matches an item position only while the
        // list is not scrolled.
        layout(quiz);
        return (CheckBox) options(quiz).getChildAt(index);
    }

    private static void layout(Dialog dialog) {
        // Runs pending work, then measures the decor view at exactly 1080 px wide and at most 1920
        // px tall and lays it out at its measured height, so the RecyclerView creates its rows.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the type in the room's fragment manager, or null.
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
