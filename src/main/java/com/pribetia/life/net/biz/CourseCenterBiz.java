/*
 * Built once per instance on RetrofitFactory with EduplatBztBiz.BASE_URL, so every call shares the
 * factory's Gson conversion, timeouts and host redirect. Each public method is a one-line
 * pass-through that differs only in which service call it makes and the result type it returns.
 */
package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.CourseDetailInfoEntity;
import com.pribetia.life.net.entity.CourseVideoInfoEntity;
import com.pribetia.life.net.entity.CourseVideoListEntity;
import com.pribetia.life.net.entity.CourseVideoPlayCountEntity;
import com.pribetia.life.net.entity.PublishNoteEntity;
import com.pribetia.life.net.entity.SavePointLogEntity;
import com.pribetia.life.net.service.CourseCenterApiService;
import com.pribetia.life.utils.PreferencesUtils;

import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Course, resource, play-count, study-log and note requests of CourseCenterApiService on the
 * portal. Arguments are handed on in the order the service declares them, with the stored session
 * id added; results arrive on the main thread.
 */
public class CourseCenterBiz {

    private Context context;
    private CourseCenterApiService service;

    public CourseCenterBiz(Context context) {
        this.context = context;
        service = RetrofitFactory.getInstance().getRetrofit(EduplatBztBiz.BASE_URL).create(CourseCenterApiService.class);
    }

    /**
     * The account is read from preferences on every call, so a login change takes effect on the
     * next request without building a new CourseCenterBiz.
     */
    private String session() {
        return PreferencesUtils.getAccount(context);
    }

    public Observable<CourseDetailInfoEntity> requestCourseInfo(int courseType, String courseCode) {
        return EduplatBztBiz.onMain(service.requestCourseInfo(courseType, courseCode, session()));
    }

    public Observable<CourseVideoListEntity> requestCourseVideoList(String courseCode) {
        return EduplatBztBiz.onMain(service.requestCourseVideoList(courseCode, session()));
    }

    public Observable<CourseVideoInfoEntity> requestVideoInfo(String resCode) {
        return EduplatBztBiz.onMain(service.requestVideoInfo(resCode, session()));
    }

    public Observable<PublishNoteEntity> saveNote(String courseCode, String resCode, String noteContent,
                                                  String picturePaths, long noteDurationMS) {
        return EduplatBztBiz.onMain(service.saveNote(courseCode, resCode, noteContent, picturePaths, noteDurationMS, session()));
    }

    /**
     * Returns the raw ResponseBody, so the caller gets the reply without Gson parsing it into an
     * entity.
     */
    public Observable<ResponseBody> saveVideoPlayLog(String courseCode, String resCode, long lastLeaveTimePoint) {
        return EduplatBztBiz.onMain(service.saveVideoPlayLog(courseCode, resCode, lastLeaveTimePoint, session()));
    }

    public Observable<CourseVideoPlayCountEntity> addPlayCount(String courseCode, String resCode) {
        return EduplatBztBiz.onMain(service.addPlayCount(courseCode, resCode, session()));
    }

    /**
     * Sends a join and leave record for one resource: the two time strings, the long time points,
     * the play id and flagLeave go to the service unchanged, followed by the session.
     */
    public Observable<SavePointLogEntity> save(String courseCode, String resCode, String joinTime, long joinTimePoint,
                                               String leaveTime, long leaveTimePoint, String playOnlyId, int flagLeave) {
        return EduplatBztBiz.onMain(service.save(courseCode, resCode, joinTime, joinTimePoint, leaveTime,
                leaveTimePoint, playOnlyId, flagLeave, session()));
    }
}
