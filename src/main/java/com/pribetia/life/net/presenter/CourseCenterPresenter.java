/*
 * Wraps the CourseCenterBiz request observables for course details, video lists, video details,
 * notes, play logs, play counts and point saves. It subscribes to each one and turns the entity it
 * emits into a callback on a listener interface. Each method starts its request and returns at
 * once; results arrive later through the anonymous Observer. Which listeners exist depends on the
 * constructor: the five-listener constructor serves the course, video and save calls, and the note
 * constructor serves saveNote. For most replies success means code 1 with non-null data; otherwise
 * the entity's msg goes to the failure callback, or a fixed default message when msg is empty.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.life.net.biz.CourseCenterBiz;
import com.pribetia.life.net.entity.CourseDetailInfoEntity;
import com.pribetia.life.net.entity.CourseVideoInfoEntity;
import com.pribetia.life.net.entity.CourseVideoListEntity;
import com.pribetia.life.net.entity.CourseVideoPlayCountEntity;
import com.pribetia.life.net.entity.PublishNoteEntity;
import com.pribetia.life.net.entity.SavePointLogEntity;
import com.pribetia.life.net.listener.IGetCourseInfoListener;
import com.pribetia.life.net.listener.IGetCourseVideoInfoListener;
import com.pribetia.life.net.listener.IGetCourseVideoListListener;
import com.pribetia.life.net.listener.ISaveNoteListener;
import com.pribetia.life.net.listener.ISavePointListener;

import okhttp3.ResponseBody;

import rx.Observer;

public class CourseCenterPresenter {

    private CourseCenterBiz biz;
    private Context context;
    private IGetCourseInfoListener iGetCourseInfoListener;
    private IGetCourseVideoInfoListener iGetCourseVideoInfoListener;
    private IGetCourseVideoListListener iGetCourseVideoListListener;
    private ISavePointListener iSavePointListener;

    private ISaveNoteListener iSaveNoteListener;

    /**
     * Both public constructors call this, so every instance gets a CourseCenterBiz bound to the
     * same context, while all listeners stay null until the caller sets them.
     */
    private CourseCenterPresenter(Context context) {
        this.context = context;
        biz = new CourseCenterBiz(context);
    }

    /**
     * Leaves iSaveNoteListener null, so saveNote is not meant for an instance built this way.
     */
    public CourseCenterPresenter(Context context, IGetCourseInfoListener iGetCourseInfoListener, IGetCourseVideoListListener iGetCourseVideoListListener, IGetCourseVideoInfoListener iGetCourseVideoInfoListener, ISavePointListener iSavePointListener) {
        this(context);
        this.iSavePointListener = iSavePointListener;
        this.iGetCourseVideoInfoListener = iGetCourseVideoInfoListener;
        this.iGetCourseInfoListener = iGetCourseInfoListener;
        this.iGetCourseVideoListListener = iGetCourseVideoListListener;

    }

    /**
     * Sets only the note listener; the course, video and point methods use listeners that stay
     * null on this instance.
     */
    public CourseCenterPresenter(Context context, ISaveNoteListener listener) {
        this(context);
        iSaveNoteListener = listener;
    }

    /**
     * Uses iGetCourseInfoListener. A transport error and a null entity both report the fixed
     * default message, while a reply whose code is not 1 or whose data is null reports its own
     * msg; for example, code 0 with an empty msg falls back to the default.
     */
    public void getCourseInfo(int courseType, String courseCode) {
        biz.requestCourseInfo(courseType, courseCode).subscribe(new Observer<CourseDetailInfoEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iGetCourseInfoListener.getCourseInfoFailed("获取课程详情失败");
            }

            @Override
            public void onNext(CourseDetailInfoEntity courseDetailInfoEntity) {
                String defaultMsg = "获取课程详情失败";
                if (courseDetailInfoEntity != null) {
                    if (courseDetailInfoEntity.getCode() == 1 && courseDetailInfoEntity.getData() != null) {
                        iGetCourseInfoListener.getCourseInfoSuccess(courseDetailInfoEntity);
                    } else {
                        String msg = TextUtils.isEmpty(courseDetailInfoEntity.getMsg()) ? defaultMsg : courseDetailInfoEntity.getMsg();
                        iGetCourseInfoListener.getCourseInfoFailed(msg);
                    }
                } else {
                    iGetCourseInfoListener.getCourseInfoFailed(defaultMsg);
                }
            }
        });
    }

    /**
     * resCode is not sent to the server; it only picks which returned entry gets marked as chosen.
     * Example: entries with resCodes A, B and C and a resCode of B mark B, stop at that first
     * match, and pass B as the second callback argument; with no match the second argument is
     * null. TextUtils.equals treats two nulls as equal, so a null resCode selects the first entry
     * whose resCode is null.
     */
    public void getCourseVideoList(String courseCode, String resCode) {
        biz.requestCourseVideoList(courseCode).subscribe(new Observer<CourseVideoListEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iGetCourseVideoListListener.getVideoListFailed("获取视频列表失败");
            }

            @Override
            public void onNext(CourseVideoListEntity courseVideoListEntity) {
                String defaultMsg = "获取视频列表失败";
                if (courseVideoListEntity != null) {
                    if (courseVideoListEntity.getCode() == 1 && courseVideoListEntity.getData() != null) {
                        CourseVideoListEntity.DataBean videoDataBean = null;
                        for (CourseVideoListEntity.DataBean data : courseVideoListEntity.getData()) {
                            if (TextUtils.equals(resCode, data.getResCode())) {
                                videoDataBean = data;
                                // Sets the flag on the entry inside the returned entity, so the
                                // listener receives the whole list with the chosen entry already
                                // marked.
                                data.setChoose(true);
                                break;
                            }
                        }
                        iGetCourseVideoListListener.getCourseInfoSuccess(courseVideoListEntity, videoDataBean);
                    } else {
                        String msg = TextUtils.isEmpty(courseVideoListEntity.getMsg()) ? defaultMsg : courseVideoListEntity.getMsg();
                        iGetCourseVideoListListener.getVideoListFailed(msg);
                    }
                } else {
                    iGetCourseVideoListListener.getVideoListFailed(defaultMsg);
                }
            }
        });
    }

    /**
     * Follows the same rule as getCourseInfo, with code 1 and non-null data meaning success, and
     * reports through iGetCourseVideoInfoListener.
     */
    public void getCourseVideoInfo(String resCode) {
        biz.requestVideoInfo(resCode).subscribe(new Observer<CourseVideoInfoEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iGetCourseVideoInfoListener.getCourseVideoInfoFailed("获取视频详情失败");
            }

            @Override
            public void onNext(CourseVideoInfoEntity courseVideoInfoEntity) {
                String defaultMsg = "获取视频详情失败";
                if (courseVideoInfoEntity != null) {
                    if (courseVideoInfoEntity.getCode() == 1 && courseVideoInfoEntity.getData() != null) {
                        iGetCourseVideoInfoListener.getCourseVideoInfoSuccess(courseVideoInfoEntity);
                    } else {
                        String msg = TextUtils.isEmpty(courseVideoInfoEntity.getMsg()) ? defaultMsg : courseVideoInfoEntity.getMsg();
                        iGetCourseVideoInfoListener.getCourseVideoInfoFailed(msg);
                    }
                } else {
                    iGetCourseVideoInfoListener.getCourseVideoInfoFailed(defaultMsg);
                }
            }
        });
    }

    /**
     * Unlike the other requests, success here needs only code 1 and never inspects the data field.
     * It relies on the listener set by the note constructor.
     */
    public void saveNote(String courseId, String resCode, String extra, String note, long playSecond) {
        biz.saveNote(courseId, resCode, note, extra, playSecond).subscribe(new Observer<PublishNoteEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iSaveNoteListener.saveNoteFailed("保存笔记失败");
            }

            @Override
            public void onNext(PublishNoteEntity publishNoteEntity) {
                String defaultMsg = "保存笔记失败";
                if (publishNoteEntity != null) {
                    if (publishNoteEntity.getCode() == 1) {
                        iSaveNoteListener.saveNoteSuccess(publishNoteEntity);
                    } else {
                        String msg = TextUtils.isEmpty(publishNoteEntity.getMsg()) ? defaultMsg : publishNoteEntity.getMsg();
                        iSaveNoteListener.saveNoteFailed(msg);
                    }
                } else {
                    iSaveNoteListener.saveNoteFailed("保存笔记失败");
                }
            }
        });
    }

    /**
     * Fire-and-forget: subscribing starts the request, and the raw body, the completion and any
     * error are all discarded without a callback.
     */
    public void saveVideoPlayLog(String courseId, String resCode, long playSecond) {
        biz.saveVideoPlayLog(courseId, resCode, playSecond).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ResponseBody saveVideoPlayEntity) {

            }
        });
    }

    /**
     * Fire-and-forget like saveVideoPlayLog; the returned play-count entity is never read.
     */
    public void addPlayCount(String resCode, String resVersion) {
        biz.addPlayCount(resCode, resVersion).subscribe(new Observer<CourseVideoPlayCountEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CourseVideoPlayCountEntity courseVideoPlayCountEntity) {

            }
        });
    }

    /**
     * Passes all eight arguments straight to biz.save. The listener gets the entity as received,
     * with no code check, or null on error, so a null argument is the only way failure reaches it.
     */
    public void save(String id, String resCode, String resVersion, long time, String extra, long beginTime, String lrcId, int subjectId) {
        biz.save(id, resCode, resVersion, time, extra, beginTime, lrcId, subjectId).subscribe(new Observer<SavePointLogEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iSavePointListener.savePointFinish(null);
            }

            @Override
            public void onNext(SavePointLogEntity savePointLogEntity) {
                iSavePointListener.savePointFinish(savePointLogEntity);
            }
        });
    }

}
