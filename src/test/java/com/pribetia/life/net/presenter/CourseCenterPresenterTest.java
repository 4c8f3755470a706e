/*
 * Tests CourseCenterPresenter's requests in the order the course video page makes them, against a
 * fresh StubServer and its CourseArea records. The test class implements four listeners and passes
 * itself to the presenter for each one. Every callback stores its entity or message in a field,
 * and WebPages.waitFor polls until the field changes. logIn runs token, then captcha, then login
 * through the inner Login class, which leaves a session that later requests carry. The second test
 * skips logIn to show what happens without a session.
 */
package com.pribetia.life.net.presenter;

import static com.pribetia.life.views.WebPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pribetia.life.net.entity.CaptchaEntity;
import com.pribetia.life.net.entity.CourseDetailInfoEntity;
import com.pribetia.life.net.entity.CourseVideoInfoEntity;
import com.pribetia.life.net.entity.CourseVideoListEntity;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.entity.LoginSucEntity;
import com.pribetia.life.net.entity.SavePointLogEntity;
import com.pribetia.life.net.listener.IGetApiTokenListener;
import com.pribetia.life.net.listener.IGetCourseInfoListener;
import com.pribetia.life.net.listener.IGetCourseVideoInfoListener;
import com.pribetia.life.net.listener.IGetCourseVideoListListener;
import com.pribetia.life.net.listener.ILoginListener;
import com.pribetia.life.net.listener.ISavePointListener;
import com.pribetia.life.utils.RSAUtil;
import com.pribetia.life.views.activity.BaseActivity;
import com.pribetia.stub.CourseArea;
import com.pribetia.stub.LoginArea;
import com.pribetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The course video job's requests as CourseVideoPlayActivity makes them through its presenter,
 * against the stand-in portal: the course, its resources with the requested one chosen, the
 * resource's paths, the play count, and the study logs and last position of a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCenterPresenterTest implements IGetCourseInfoListener, IGetCourseVideoListListener,
        IGetCourseVideoInfoListener, ISavePointListener {

    private StubServer server;
    private Activity activity;
    private CourseCenterPresenter presenter;
    /**
     * Shared by every failure callback, including Login's, so it holds the latest message.
     */
    private String failure;
    private CourseDetailInfoEntity course;
    private CourseVideoListEntity list;
    private CourseVideoListEntity.DataBean chosen;
    private CourseVideoInfoEntity video;
    private SavePointLogEntity saved;
    /**
     * Counts savePointFinish calls, so save can wait for a new reply even while saved still holds
     * an earlier one.
     */
    private int saves;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The presenters take an activity, and an empty BaseActivity serves as that context.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        presenter = new CourseCenterPresenter(activity, this, this, this, this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** LoginActivity's steps, which leave the session id in the preferences. */
    private void logIn() throws Exception {
        Login login = new Login();
        // Token success chains to getCaptcha inside Login, so waiting for captchaKey covers both
        // steps.
        new GetApiTokenPresenter(activity, login).getApiToken();
        waitFor(() -> login.captchaKey != null);
        // The password is encrypted with RSAUtil as the login page does, and the captcha answer is
        // the one LoginArea last issued.
        new LoginPresenter(activity, login, true).externalLogin("student01",
                RSAUtil.getHexEncrypt(activity, "Study@2024"), login.captchaKey, LoginArea.last().lastCaptcha());
        // done is set on success and on failure alike, so this returns either way, with failure
        // holding any message.
        waitFor(() -> login.done);
    }

    /**
     * Course, resource and times stay fixed; only the leave point, playOnlyId and flagLeave vary.
     */
    private void save(long leavePoint, String playOnlyId, int flagLeave) throws Exception {
        int before = saves;
        presenter.save("C1001", "R2002", "2024-05-01 09:00:00", 0, "2024-05-01 09:00:05", leavePoint, playOnlyId, flagLeave);
        // before is captured first, so only a reply to this call ends the wait.
        waitFor(() -> saves > before);
    }

    @Test
    public void loggedInUserGetsTheChosenVideoAndItsCountAndLogsArrive() throws Exception {
        logIn();
        presenter.getCourseInfo(1, "C1001");
        waitFor(() -> course != null);
        assertEquals("智能手机入门", course.getData().getCourseName());

        presenter.getCourseVideoList("C1001", "R2002");
        waitFor(() -> list != null);
        // The presenter marks the requested resource as chosen in the list and also hands it back
        // on its own.
        assertEquals("R2002", chosen.getResCode());
        assertTrue(chosen.isChoose());
        assertEquals(10, chosen.getResTypeL1());
        assertEquals(20, list.getData().get(2).getResTypeL1());

        presenter.getCourseVideoInfo(chosen.getResCode());
        waitFor(() -> video != null);
        // An empty high path and a relative low path. The duration is in milliseconds: 120000 is
        // 120 s.
        assertEquals("", video.getData().getHighPath());
        assertEquals("/videoView/course/c1001/r2002_low.mp4", video.getData().getLowPath());
        assertEquals(120000, video.getData().getDurationMS());

        presenter.addPlayCount("C1001", "R2002");
        // The play count is kept per course and resource, and one call makes it 1.
        waitFor(() -> CourseArea.last().count("C1001", "R2002") == 1);

        // The first save sends a client-made id, and the reply carries the playOnlyId to reuse.
        // The second save sends that id with flagLeave 1 and must get the same one back.
        save(5000, "client-uuid", 0);
        String playOnlyId = saved.getData().getPlayOnlyId();
        assertNotNull(playOnlyId);
        save(8000, playOnlyId, 1);
        assertEquals(playOnlyId, saved.getData().getPlayOnlyId());
        List<Map<String, String>> logs = CourseArea.last().logs();
        assertEquals(2, logs.size());
        Map<String, String> leave = logs.get(1);
        // The user id comes from the session that logIn left.
        assertEquals("u1001", leave.get("userId"));
        assertEquals("R2002", leave.get("resCode"));
        assertEquals("2024-05-01 09:00:00", leave.get("joinTime"));
        assertEquals("8000", leave.get("leaveTimePoint"));
        assertEquals(playOnlyId, leave.get("playOnlyId"));
        assertEquals("1", leave.get("flagLeave"));

        // A separate study record holding the last leave point.
        presenter.saveVideoPlayLog("C1001", "R2002", 8000);
        waitFor(() -> !CourseArea.last().studies().isEmpty());
        assertEquals("8000", CourseArea.last().studies().get(0).get("lastLeaveTimePoint"));
    }

    @Test
    public void withoutSessionNoLogIsKeptAndAnUnknownCourseFails() throws Exception {
        // Without a session, the reply still arrives but with null data, and no log is kept.
        save(5000, "client-uuid", 0);
        assertNull(saved.getData());
        assertTrue(CourseArea.last().logs().isEmpty());

        presenter.getCourseInfo(1, "C9999");
        waitFor(() -> failure != null);
        // The portal's message for an unknown course is passed through unchanged.
        assertEquals("课程不存在", failure);
    }

    @Override
    public void getCourseInfoSuccess(CourseDetailInfoEntity entity) {
        course = entity;
    }

    @Override
    public void getCourseInfoFailed(String msg) {
        failure = msg;
    }

    @Override
    public void getCourseInfoSuccess(CourseVideoListEntity entity, CourseVideoListEntity.DataBean choosed) {
        chosen = choosed;
        list = entity;
    }

    @Override
    public void getVideoListFailed(String msg) {
        failure = msg;
    }

    @Override
    public void getCourseVideoInfoSuccess(CourseVideoInfoEntity entity) {
        video = entity;
    }

    @Override
    public void getCourseVideoInfoFailed(String msg) {
        failure = msg;
    }

    @Override
    public void savePointFinish(SavePointLogEntity entity) {
        saved = entity;
        saves++;
    }

    /**
     * An inner class, so its callbacks can reach activity and failure on the test instance.
     */
    private class Login implements IGetApiTokenListener, ILoginListener {
        String captchaKey;
        boolean done;

        @Override
        public void getApiTokenSuccess(GetApiTokenEntity entity) {
            new LoginPresenter(activity, this, true).getCaptcha("");
        }

        @Override
        public void getApiTokenFailed(String msg) {
            failure = msg;
        }

        @Override
        public void onGetCaptchaSuc(CaptchaEntity entity) {
            captchaKey = entity.getData().getCaptchaKey();
        }

        @Override
        public void onLoginByUserId(LoginSucEntity entity) {
            done = true;
        }

        @Override
        public void onAepLoginFail(String msg) {
            failure = msg;
            done = true;
        }
    }
}
