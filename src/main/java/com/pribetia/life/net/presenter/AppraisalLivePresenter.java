/*
 * Drives an appraisal live screen through LoginBztBiz: it fetches the activity detail, fetches its
 * topic list and submits a vote, and reports each result to an IAppraisalLiveListener that
 * BasePresenter holds weakly. Each public method returns at once when no view is attached. Inside
 * the callbacks the view is used directly. A response code of 1 means success, any other code
 * passes the entity's message, and a null entity gets a fixed text.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;

import com.pribetia.life.net.biz.LoginBztBiz;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.entity.VoteEntity;
import com.pribetia.life.net.listener.IAppraisalLiveListener;
import com.socks.library.KLog;

import rx.Observer;

/**
 * 现场直播 评选
 */
public class AppraisalLivePresenter extends BasePresenter<IAppraisalLiveListener> {
    private Context context;
    private LoginBztBiz loginBztBiz;

    public AppraisalLivePresenter(Context context, IAppraisalLiveListener iBaseAddView) {
        super(iBaseAddView);
        this.context = context;
        // A single LoginBztBiz, created here, serves all three requests.
        loginBztBiz = new LoginBztBiz(context);
    }

    public void activityList(String activityCode, String session) {
        if (getView() == null) {
            return;
        }
        loginBztBiz.activityList(activityCode, session)
                .subscribe(new Observer<AppraisalDetailEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged first and then sent to the view as
                        // Throwable.toString text, which is the class name plus the message.
                        KLog.e(e.toString());
                        getView().onGetAppraisalFailed(e.toString());

                    }

                    @Override
                    public void onNext(AppraisalDetailEntity entity) {
                        // The null check comes first so that getCode is never called on a null
                        // entity.
                        if (entity == null) {
                            getView().onGetAppraisalFailed("获取评选详情失败");
                            return;
                        }

                        // Example: code 1 goes to onGetAppraisalSuc(entity), and code 2 with msg
                        // "m" goes to onGetAppraisalFailed("m").
                        if (entity.getCode() == 1) {
                            getView().onGetAppraisalSuc(entity);
                        } else {
                            getView().onGetAppraisalFailed(entity.getMsg());
                        }
                    }
                });
    }

    // 获取专题
    public void activityResRel(final String activityCode, String activityDetailCode, String session) {
        if (getView() == null) {
            return;
        }
        // This is the same biz call that AlbumLivePresenter uses, but here success goes to the
        // listener's one-argument onGetAlbumLiveSuc, with no isAlbum flag.
        loginBztBiz.activityResRel(activityCode, activityDetailCode, session)
                .subscribe(new Observer<AlbumDetailListEntity>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   KLog.e(e.toString());
                                   getView().onGetAlbumLiveFailed(e.toString());
                               }

                               @Override
                               public void onNext(AlbumDetailListEntity entity) {
                                   if (entity == null) {
                                       getView().onGetAlbumLiveFailed("获取专题失败");
                                       return;
                                   }
                                   if (entity.getCode() == 1) {
                                       getView().onGetAlbumLiveSuc(entity);
                                   } else {
                                       getView().onGetAlbumLiveFailed(entity.getMsg());
                                   }
                               }
                           }

                );
    }

    /**
     * 评选投票
     */
    public void activitySelection(final String activityCode, String activityDetailCode, int votedRule, String session) {
        if (getView() == null) {
            return;
        }
        // votedRule goes to the biz unchanged as an int, between the detail code and the session.
        loginBztBiz.activitySelection(activityCode, activityDetailCode, votedRule, session)
                .subscribe(new Observer<VoteEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onGetAlbumLiveFailed(e.toString());
                    }

                    @Override
                    public void onNext(VoteEntity voteEntity) {
                        // A null vote response is reported through voteFail with a fixed message.
                        if (voteEntity == null) {
                            getView().voteFail("投票失败，请重试");
                            return;
                        }
                        // Only code 1 counts as a successful vote, and any other code passes the
                        // server message to voteFail.
                        if (voteEntity.getCode() == 1) {
                            getView().voteSuc(voteEntity);
                        } else {
                            getView().voteFail(voteEntity.getMsg());
                        }
                    }
                });
    }
}
