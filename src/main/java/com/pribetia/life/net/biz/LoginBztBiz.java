/*
 * Builds one ApiService against EduplatBztBiz.BASE_URL and exposes its activity, album, vote and
 * live-log calls. Each call is handed on unchanged and wrapped by EduplatBztBiz.onMain, which runs
 * it on the IO scheduler and delivers the result on the main thread. Unlike
 * EduplatBztBiz.changePwdNoPhoneVerify, no method here reads the preferences: every call takes the
 * session from its caller as the last argument.
 */
package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.ActivityLiveListEntity;
import com.pribetia.life.net.entity.AlbumDetailEntity;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.entity.CommonLiveLogResEntity;
import com.pribetia.life.net.entity.VideoPlayCountResEntity;
import com.pribetia.life.net.entity.VideoPlayLogResEntity;
import com.pribetia.life.net.entity.VoteEntity;
import com.pribetia.life.net.service.ApiService;

import rx.Observable;

/**
 * Activity, album, vote and live-log requests of ApiService on the portal. Arguments are handed
 * on in the order the service declares them; results arrive on the main thread.
 */
public class LoginBztBiz {

    private Context context;
    private ApiService service;

    /**
     * There is no base-URL overload, so every instance uses the portal constant from
     * EduplatBztBiz.
     */
    public LoginBztBiz(Context context) {
        this.context = context;
        service = RetrofitFactory.getInstance().getRetrofit(EduplatBztBiz.BASE_URL).create(ApiService.class);
    }

    public Observable<ActivityLiveListEntity> activityLiveList(String activityCode, int pageSize, String session) {
        return EduplatBztBiz.onMain(service.activityLiveList(activityCode, pageSize, session));
    }

    public Observable<AppraisalDetailEntity> activityList(String activityCode, String session) {
        return EduplatBztBiz.onMain(service.activityList(activityCode, session));
    }

    public Observable<VideoPlayLogResEntity> addOrUpdateLivePlayLog(String activityCode, String activityDetailCode,
                                                                    String playTime, String session) {
        return EduplatBztBiz.onMain(service.addOrUpdateLivePlayLog(activityCode, activityDetailCode, playTime, session));
    }

    /**
     * The nine arguments must stay in the service's order. joinTime and leaveTime are Strings,
     * while joinTimePoint, leaveTimePoint and flagLeave are ints, so swapping two of the same type
     * still compiles but sends the wrong values.
     */
    public Observable<CommonLiveLogResEntity> liveLogSave(String activityCode, String activityDetailCode, String joinTime,
                                                          String leaveTime, int joinTimePoint, int leaveTimePoint,
                                                          String playOnlyId, int flagLeave, String session) {
        return EduplatBztBiz.onMain(service.liveLogSave(activityCode, activityDetailCode, joinTime, leaveTime,
                joinTimePoint, leaveTimePoint, playOnlyId, flagLeave, session));
    }

    public Observable<AlbumDetailListEntity> activityResRel(String activityCode, String activityDetailCode, String session) {
        return EduplatBztBiz.onMain(service.activityResRel(activityCode, activityDetailCode, session));
    }

    /**
     * exhibitionType comes first, before the activity code, whereas the other methods here all
     * begin with activityCode.
     */
    public Observable<AlbumDetailEntity> activityExhibition(int exhibitionType, String activityCode,
                                                            String activityDetailCode, String session) {
        return EduplatBztBiz.onMain(service.activityExhibition(exhibitionType, activityCode, activityDetailCode, session));
    }

    /**
     * votedRule is an int placed between the detail code and the session, and it is handed to the
     * service as given.
     */
    public Observable<VoteEntity> activitySelection(String activityCode, String activityDetailCode, int votedRule, String session) {
        return EduplatBztBiz.onMain(service.activitySelection(activityCode, activityDetailCode, votedRule, session));
    }

    public Observable<VideoPlayCountResEntity> videoPlayCountAdd(String activityCode, String activityDetailCode,
                                                                 String resCode, String session) {
        return EduplatBztBiz.onMain(service.videoPlayCountAdd(activityCode, activityDetailCode, resCode, session));
    }
}
