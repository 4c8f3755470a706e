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
    private LoginBztBiz loginBztBiz;

    /**
     * The view is held weakly by BasePresenter, so it can be collected while requests are pending.
     */
    public ActivityLivePresenter(Context context, IExhibitionLiveListener iBaseAddView) {
        super(iBaseAddView);
        this.context = context;
        loginBztBiz = new LoginBztBiz(context);
    }

    /**
     * With no view attached, every method that checks getView() returns at once. Only liveLogSave
     * still sends its request.
     */
    public ActivityLivePresenter(Context context) {
        this.context = context;
        loginBztBiz = new LoginBztBiz(context);
    }

    //获取活动直播回播直播列表
    public void activityLiveList(final String userId, final int page, final String keyword) {
        // Skip the request when no view is attached, e.g. when built with the context-only
        // constructor.
        if (getView() == null) {
            return;
        }
        loginBztBiz.activityLiveList(userId, page, keyword)
                .subscribe(new Observer<ActivityLiveListEntity>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   KLog.e(e.toString());
                                   if (getView() == null) {
                                       return;
                                   }
                                   getView().onGetLiveFailed(e.toString());
                               }

                               @Override
                               public void onNext(ActivityLiveListEntity entity) {

                                   // The view may have been collected while the request was in
                                   // flight.
                                   if (getView() == null) {
                                       return;
                                   }

                                   if (entity != null) {
                                       // A code of 1 marks success. Any other code forwards the
                                       // server's message.
                                       if (entity.getCode() == 1) {
                                           getView().onGetLiveSuc(entity);
                                       } else {
                                           getView().onGetLiveFailed(entity.getMsg());
                                       }
                                   } else {
                                       // A null body has no server message, so a fixed text is
                                       // used.
                                       getView().onGetLiveFailed("获取活动失败");
                                   }
                               }
                           }
                );
    }

    /**
     * 获取活动详情-直播活动
     */
    public void getActivityDetail(String activityid, String userId) {
        if (getView() == null) {
            return;
        }
        loginBztBiz.activityList(activityid, userId)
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
                        // A null body is reported with a fixed text before the code is read.
                        if (appraisalDetailEntity == null) {
                            getView().onGetExhibitionDetailFail("获取活动详情失败");
                            return;
                        }

                        // Code 1 is success. Otherwise the server's message goes to the failure
                        // callback.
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
     * @param onlylid    资源ID
     * @param userid     用户id
     * @param onlyid     资源唯一标识
     * @param playPeriod 播放状态
     */
    public void addOrUpdateLivePlayLog(String onlylid, String userid, String onlyid, String playPeriod) {
        if (getView() == null) {
            return;
        }
        // The outcome is only logged. The view gets no callback either way.
        loginBztBiz.addOrUpdateLivePlayLog(onlylid, userid, onlyid, playPeriod).subscribe(new Observer<VideoPlayLogResEntity>() {

            @Override
            public void onError(Throwable e) {
                KLog.e(e.toString());
            }

            @Override
            public void onNext(VideoPlayLogResEntity resEntity) {
                KLog.e("日志保存  " + resEntity.getCode());
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Not guarded by getView(), so it runs even without a view. The biz call takes processStatus
     * fourth, before videoTotalTime, unlike this signature.
     */
    public void liveLogSave(String onlyLID, String onlyLOGID, String userID, int videoTotalTime, int watchPeriod, String onlyid, int playPeriod, String processStatus, String deviceID) {
        loginBztBiz.liveLogSave(onlyLID, onlyLOGID, userID, processStatus, videoTotalTime, watchPeriod, onlyid,
                playPeriod, deviceID).subscribe(new Observer<CommonLiveLogResEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                KLog.e("保存日志失败 " + e.toString());
            }

            @Override
            public void onNext(CommonLiveLogResEntity entity) {
                KLog.e("保存日志成功 " + GsonUtils.toJson(entity));
                // playPeriod 1 clears the stored playing id. Any other value stores onlyid. On
                // error the stored id stays as it was.
                if (playPeriod == 1) {
                    KLog.e("离开赋值0");
                    BaseApplication.setPlayOnlyId("");
                } else {
                    BaseApplication.setPlayOnlyId(onlyid);
                }
            }
        });
    }

}
