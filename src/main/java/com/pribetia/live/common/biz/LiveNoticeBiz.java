/*
 * Posts a room announcement. The constructor builds the notice service, and submitNotice sends
 * roomId and content, with the reply going to the given observer.
 */
package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LiveNoticeService;
import com.pribetia.live.model.CommonResponseEntity;

public class LiveNoticeBiz extends LiveBaseBiz {
    private Context context;

    private LiveNoticeService mLiveNoticeService;

    public LiveNoticeBiz(Context context) {
        this.context = context;
        mLiveNoticeService = createService(LiveNoticeService.class);
    }

    /**
     * 提交公告
     */
    public void submitNotice(long roomId,String content,BaseDisposableObserver<CommonResponseEntity> subscriber){
        // content is sent as given; nothing here checks for empty text.
        addRequest(BztHttp.getInstance().request(mLiveNoticeService.submitNotice(roomId , content) , subscriber));
    }

}
