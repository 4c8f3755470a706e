/*
 * Loads topic content and exhibition detail for a live activity through LoginBztBiz and reports to
 * an IAlbumLiveListener that BasePresenter holds weakly. Both methods return early when no view is
 * attached and check again in every callback. Only a response code of 1 counts as success.
 * activityResRel passes the caller's isAlbum flag unchanged to the success callback, so the
 * listener gets back the flag that went with its request. In activityList, errors and a null
 * entity go to onGetAlbumLiveFailed, while a code other than 1 goes to onGetExhibitionFail.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;

import com.pribetia.life.net.biz.LoginBztBiz;
import com.pribetia.life.net.entity.AlbumDetailEntity;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.listener.IAlbumLiveListener;

import rx.Observer;

/**
 * 现场直播 专题
 */
public class AlbumLivePresenter extends BasePresenter<IAlbumLiveListener> {
    private Context context;
    private LoginBztBiz loginBztBiz;

    public AlbumLivePresenter(Context context, IAlbumLiveListener iBaseAddView) {
        super(iBaseAddView);
        this.context = context;
        // The biz is built once per presenter from the context given here.
        loginBztBiz = new LoginBztBiz(context);
    }

    /**
     * isAlbum is final so the anonymous observer can capture it and hand it back in onNext.
     */
    public void activityResRel(final String activityCode, String activityDetailCode, String session, final boolean isAlbum) {
        if (getView() == null) {
            return;
        }
        loginBztBiz.activityResRel(activityCode, activityDetailCode, session)
                .subscribe(new Observer<AlbumDetailListEntity>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   // The response may arrive after the view has been collected, so
                                   // the view is checked again before it is used.
                                   if (getView() == null) {
                                       return;
                                   }
                                   getView().onGetAlbumLiveFailed(e.toString());
                               }

                               @Override
                               public void onNext(AlbumDetailListEntity entity) {
                                   if (getView() == null) {
                                       return;
                                   }
                                   // Returning early on null keeps getCode from running on a
                                   // missing entity.
                                   if (entity == null) {
                                       getView().onGetAlbumLiveFailed("获取专题失败");
                                       return;
                                   }

                                   if (entity.getCode() == 1) {
                                       // Example: a call with isAlbum true and a response with
                                       // code 1 gives onGetAlbumLiveSuc(entity, true).
                                       getView().onGetAlbumLiveSuc(entity, isAlbum);
                                   } else {
                                       getView().onGetAlbumLiveFailed(entity.getMsg());
                                   }
                               }
                           }

                );
    }


    /**
     * exhibitionType goes to activityExhibition as its first argument, ahead of the activity codes
     * and the session.
     */
    public void activityList(int exhibitionType, String activityCode, String activityDetailCode, String session) {
        if (getView() == null) {
            return;
        }
        loginBztBiz.activityExhibition(exhibitionType, activityCode, activityDetailCode, session)
                .subscribe(new Observer<AlbumDetailEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() == null) {
                            return;
                        }
                        // Network errors here use the topic-list failure callback.
                        getView().onGetAlbumLiveFailed(e.toString());
                    }

                    @Override
                    public void onNext(AlbumDetailEntity entity) {
                        if (getView() == null) {
                            return;
                        }
                        // A null detail gets a fixed text and also goes through
                        // onGetAlbumLiveFailed.
                        if (entity == null) {
                            getView().onGetAlbumLiveFailed("获取专题详情失败");
                            return;
                        }

                        // Code 1 delivers the detail, and any other code passes the server message
                        // to onGetExhibitionFail.
                        if (entity.getCode() == 1) {
                            getView().onGetExhibitionSuc(entity);
                        } else {
                            getView().onGetExhibitionFail(entity.getMsg());
                        }
                    }
                });
    }
}
