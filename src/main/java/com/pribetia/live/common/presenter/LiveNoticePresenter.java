/*
 * Sends a notice to the server through LiveNoticeBiz and reports the result to the listener passed
 * to the constructor. Success ignores the response body. Failure passes on a message built by
 * ErrorMessageUtils from the error code and text.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;

import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LiveNoticeBiz;
import com.pribetia.live.common.interfaces.ILiveNoticeListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.model.CommonResponseEntity;
import com.pribetia.live.util.ErrorMessageUtils;

public class LiveNoticePresenter {
    private LiveNoticeBiz mLiveNoticeBiz;
    private Context mContext;
    private ILiveNoticeListener mILiveNoticeListener;

    public LiveNoticePresenter(Context context, ILiveNoticeListener callBack){
        this.mContext = context;
        this.mILiveNoticeListener = callBack;
        mLiveNoticeBiz = new LiveNoticeBiz(this.mContext);
    }

    //提交公告
    public void submitNotice(long gid, String noticeContent) {
        // The listener is used without a null check, so the constructor must be given a non-null
        // callback.
        mLiveNoticeBiz.submitNotice(gid, noticeContent, new LiveBaseDisposableObserver<CommonResponseEntity>() {
            @Override
            public void onSuccess(CommonResponseEntity commonResponseEntity) {
                mILiveNoticeListener.onSubmitNoticeSuc();
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                mILiveNoticeListener.onSubmitNoticeFail(ErrorMessageUtils.formatErrorMsg(responseThrowable.code, responseThrowable.message));
            }

        });
    }
}
