/*
 * Sends the user's network description for a room to the server through LiveReportBiz and logs the
 * reply as JSON via KLog. Errors are left to LiveBaseDisposableObserver's own onError, since none
 * is overridden here.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;

import com.pribetia.live.common.biz.LiveReportBiz;
import com.pribetia.live.common.interfaces.ILiveReportListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.model.CommonResponseEntity;
import com.google.gson.Gson;
import com.socks.library.KLog;

public class LiveReportPresenter {
    private Context mContext;
    private LiveReportBiz mLiveReportBiz;
    private ILiveReportListener mILiveReportListener;

    public LiveReportPresenter(Context context, ILiveReportListener reportListener) {
        mContext = context;
        mILiveReportListener = reportListener;
        mLiveReportBiz = new LiveReportBiz(mContext);
    }

    public void saveUserNetwork(long roomId, String userId, String network) {
        mLiveReportBiz.saveUserNetwork(roomId, userId, network, new LiveBaseDisposableObserver<CommonResponseEntity>() {
            @Override
            public void onSuccess(CommonResponseEntity commonResponseEntity) {
                // A new Gson is built for each response only to serialize it into the error-level
                // KLog line.
                KLog.e(new Gson().toJson(commonResponseEntity));
            }
        });

    }
}
