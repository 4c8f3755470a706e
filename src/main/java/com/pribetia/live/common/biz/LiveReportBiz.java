/*
 * Reports a user's network state for a room through a report service created in the constructor.
 */
package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LiveReportService;
import com.pribetia.live.model.CommonResponseEntity;

public class LiveReportBiz extends LiveBaseBiz {
    private Context context;
    private LiveReportService service;

    public LiveReportBiz(Context context) {
        this.context = context;
        service = createService(LiveReportService.class);
    }

    /**
     * 用户网络状态上报接口
     * @param roomId
     * @param userCode
     * @param state
     * @param subscriber
     */
    public void saveUserNetwork(long roomId, String userCode,String state, BaseDisposableObserver<CommonResponseEntity> subscriber){
        // state is a free-form string passed straight through with roomId and userCode; no format
        // is enforced here.
        addRequest(BztHttp.getInstance().request(service.saveUserNetwork(roomId, userCode,state), subscriber));
    }

}
