/*
 * Reports one play of an activity video to the server and tells the view only when it worked.
 * Transport errors are only logged. Responses whose code is not 1 are ignored, so the view gets no
 * failure callback.
 */
package com.pribetia.life.net.presenter;

import android.content.Context;

import com.pribetia.life.net.biz.LoginBztBiz;
import com.pribetia.life.net.entity.VideoPlayCountResEntity;
import com.pribetia.life.net.listener.IVideoPlayCountListener;
import com.socks.library.KLog;

import rx.Observer;

/**
 * 视频播放次数统计
 */

public class VideoDetailLivePresenter extends BasePresenter<IVideoPlayCountListener> {

    private LoginBztBiz loginBztBiz;
    private Context context;

    public VideoDetailLivePresenter(Context context, IVideoPlayCountListener view) {
        super(view);
        this.context = context;
        // Built with LoginBztBiz's one-argument constructor, so its default host applies.
        loginBztBiz = new LoginBztBiz(context);
    }

    /**
     * session is forwarded as the fourth argument along with the three codes.
     */
    public void videoPlayCountAdd(String activityCode, String activityDetailCode, String resCode, String session) {
        if (getView() == null) {
            return;
        }

        loginBztBiz.videoPlayCountAdd(activityCode, activityDetailCode, resCode, session).subscribe(new Observer<VideoPlayCountResEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The error is logged and the view is not told.
                KLog.e(e.toString());
            }

            @Override
            public void onNext(VideoPlayCountResEntity entity) {
                // Only a non-null entity with code 1 triggers onAddOneSuc. Every other response is
                // silent.
                if (entity != null && entity.getCode() == 1) {
                    getView().onAddOneSuc();
                }
            }

        });
    }
}
