/*
 * Turns LoginBztBiz's Rx observables for live activity screens into calls on an
 * IExhibitionLiveListener, which BasePresenter holds by weak reference. The two fetch methods
 * return early when no view is attached and check again inside their callbacks, because the
 * response can arrive after the view has been collected. A response counts as success only when
 * its code is 1. For any other code the entity's message goes to the failure callback, and a null
 * entity gets a fixed text. The two log methods only write to KLog, and liveLogSave also updates
 * the play id stored in BaseApplication.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.life.constants.BaseApplication;
import com.pribetia.life.net.biz.LoginBztBiz;
import com.pribetia.life.net.entity.ActivityLiveListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.entity.CommonLiveLogResEntity;
import com.pribetia.life.net.entity.VideoPlayLogResEntity;
import com.pribetia.life.net.listener.IExhibitionLiveListener;
import com.socks.library.KLog;

import rx.Observer;

/**
 * 现场直播 活动Presenter层
 */
public class ActivityLivePresenter extends BasePresenter<IExhibitionLiveListener> {
    private Context context;
    /**
     * Created once in each constructor from the given context, and every request in this presenter
     * goes through it.
     */
    private LoginBztBiz loginBztBiz;

    /**
     * The listener passed to super is held weakly, so this presenter does not keep the view alive.
     */
    public ActivityLivePresenter(Context context, IExhibitionLiveListener iBaseAddView) {
        super(iBaseAddView);
        this.context = context;
        loginBztBiz = new LoginBztBiz(context);
    }

    /**
     * With no view attached, getView() returns null. activityLiveList, getActivityDetail and
     * addOrUpdateLivePlayLog then return without sending a request, and only liveLogSave still
     * does its work.
     */
    public ActivityLivePresenter(Context context) {
        this.context = context;
        loginBztBiz = new LoginBztBiz(context);
    }

    //获取活动直播回播直播列表
    public void activityLiveList(final String activityCode, final int pageSize, final String session) {
        // This guard avoids sending a request whose result has nowhere to go.
        if (getView() == null) {
            return;
        }
        loginBztBiz.activityLiveList(activityCode, pageSize, session)
                .subscribe(new Observer<ActivityLiveListEntity>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   // The error is logged before the view check, so it is recorded
                                   // even when the view is already gone.
                                   KLog.e(e.toString());
                                   if (getView() == null) {
                                       return;
                                   }
                                   // Throwable.toString gives the class name followed by the
                                   // message, and that full text is what the view receives.
                                   getView().onGetLiveFailed(e.toString());
                               }

                               @Override
                               public void onNext(ActivityLiveListEntity entity) {

                                   if (getView() == null) {
                                       return;
                                   }

                                   if (entity != null) {
                                       // Example: a response with code 0 and msg "x" leads to
                                       // onGetLiveFailed("x"); only code 1 reaches onGetLiveSuc.
                                       if (entity.getCode() == 1) {
                                           getView().onGetLiveSuc(entity);
                                       } else {
                                           getView().onGetLiveFailed(entity.getMsg());
                                       }
                                   } else {
                                       // A null entity has no message of its own, so a fixed text
                                       // takes its place.
                                       getView().onGetLiveFailed("获取活动失败");
                                   }
                               }
                           }
                );
    }

    /**
     * 获取活动详情-直播活动
     */
    public void getActivityDetail(String activityCode, String session) {
        if (getView() == null) {
            return;
        }
        // This uses the same biz call as AppraisalLivePresenter.activityList, and here the result
        // goes to the exhibition-detail callbacks.
        loginBztBiz.activityList(activityCode, session)
                .subscribe(new Observer<AppraisalDetailEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() == null) {
                            return;
                        }
                        getView().onGetExhibitionDetailFail(e.toString());
                    }

                    @Override
                    public void onNext(AppraisalDetailEntity appraisalDetailEntity) {
                        if (getView() == null) {
                            return;
                        }
                        // The null case returns first, so getCode below is never called on a null
                        // entity.
                        if (appraisalDetailEntity == null) {
                            getView().onGetExhibitionDetailFail("获取活动详情失败");
                            return;
                        }

                        if (appraisalDetailEntity.getCode() == 1) {
                            getView().onGetExhibitionDetailSuc(appraisalDetailEntity);
                        } else {
                            getView().onGetExhibitionDetailFail(appraisalDetailEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 新增或更新活动直播播放日志
     *
     * @param activityCode
     * @param activityDetailCode
     * @param playTime
     * @param session
     */
    public void addOrUpdateLivePlayLog(String activityCode, String activityDetailCode, String playTime, String session) {
        if (getView() == null) {
            return;
        }
        // The view is checked before sending, but neither callback uses it; the result only goes
        // to the log.
        loginBztBiz.addOrUpdateLivePlayLog(activityCode, activityDetailCode, playTime, session).subscribe(new Observer<VideoPlayLogResEntity>() {

            @Override
            public void onError(Throwable e) {
                KLog.e(e.toString());
            }

            @Override
            public void onNext(VideoPlayLogResEntity resEntity) {
                // Only the response code is logged, and nothing is forwarded to the view.
                KLog.e("日志保存  " + resEntity.getCode());
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Not guarded by getView(), so it runs even without a view. The biz call takes leaveTime
     * fourth, before joinTimePoint, unlike this signature.
     */
    public void liveLogSave(String activityCode, String activityDetailCode, String joinTime, int joinTimePoint, int leaveTimePoint, String playOnlyId, int flagLeave, String leaveTime, String session) {
        // The subscription runs whether or not a view is attached, so the stored play id can be
        // updated after the screen is gone.
        loginBztBiz.liveLogSave(activityCode, activityDetailCode, joinTime, leaveTime, joinTimePoint, leaveTimePoint, playOnlyId,
                flagLeave, session).subscribe(new Observer<CommonLiveLogResEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                KLog.e("保存日志失败 " + e.toString());
            }

            @Override
            public void onNext(CommonLiveLogResEntity entity) {
                // GsonUtils serialises the whole response to JSON for the log line.
                KLog.e("保存日志成功 " + GsonUtils.toJson(entity));
                // flagLeave 1 clears the stored playing id. Any other value stores playOnlyId. On
                // error the stored id stays as it was.
                if (flagLeave == 1) {
                    KLog.e("离开赋值0");
                    BaseApplication.setPlayOnlyId("");
                } else {
                    BaseApplication.setPlayOnlyId(playOnlyId);
                }
            }
        });
    }

}
