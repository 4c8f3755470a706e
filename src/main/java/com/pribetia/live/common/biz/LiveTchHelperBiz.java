/*
 * Provides teacher-side room controls: setting the mic link status for a room, and muting or
 * unmuting chat for a set of users. Each request is sent with the caller's observer.
 */
package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LiveTchHelperService;
import com.pribetia.live.model.V2MessageAuthEntity;

public class LiveTchHelperBiz extends LiveBaseBiz {
    private Context context;

    /**
     * This initializer runs after LiveBaseBiz's constructor, so the interceptor list is already
     * filled when the service is created.
     */
    private LiveTchHelperService mLiveTchHelperService = createService(LiveTchHelperService.class);

    public LiveTchHelperBiz(Context context) {
    }

    /**
     * 全体静音
     */
    public void setMicLinkStatus(long roomId,int status,BaseDisposableObserver<V2MessageAuthEntity> subscriber){
        addRequest(BztHttp.getInstance().request(mLiveTchHelperService.setMicLinkStatus(roomId , status) , subscriber));
    }

    /**
     * 禁言
     */
    public void forbidChat(long roomId,int operateType,String operatorName,String toUsers,BaseDisposableObserver<V2MessageAuthEntity> subscriber){
        addRequest(BztHttp.getInstance().request(mLiveTchHelperService.forbidChat(roomId , operateType , operatorName , toUsers) , subscriber));
    }

    /**
     * 取消禁言
     */
    public void allowChat(long roomId,int operateType,String operatorName,String toUsers,BaseDisposableObserver<V2MessageAuthEntity> subscriber){
        // allowChat takes the same arguments as forbidChat. toUsers is one string naming the
        // users, passed on unchanged.
        addRequest(BztHttp.getInstance().request(mLiveTchHelperService.allowChat(roomId , operateType , operatorName , toUsers) , subscriber));
    }
}
