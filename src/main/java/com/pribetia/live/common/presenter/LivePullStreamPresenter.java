/*
 * Requests live and mic-link stream data from LivePullStreamBiz and forwards the results to one of
 * two listeners. Each constructor sets only one listener. getPullStreamData depends on the
 * ILivePullListener constructor, and every mic method depends on the IMicHelpListener one; only
 * getMicPullStream and checkMicConnect check for a null listener first. Each request passes an
 * anonymous LiveBaseDisposableObserver whose onSuccess forwards the model and whose onError logs
 * the throwable through SLF4J. Most onError overrides call super.onError first, but
 * getPullStreamData and getMicPushStream skip it and handle the failure themselves.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LivePullStreamBiz;
import com.pribetia.live.common.interfaces.ILivePullListener;
import com.pribetia.live.common.interfaces.IMicHelpListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushCheckEntity;
import com.pribetia.live.model.MicPushStreamModel;
import com.pribetia.live.model.PullStreamModel;
import com.pribetia.live.util.ErrorMessageUtils;
import com.pribetia.message.sdk.util.ExceptionUtil;
import com.socks.library.KLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LivePullStreamPresenter {
    private Context mContext;
    // 直播拉流接口
    private ILivePullListener mILivePullListener;
    // 连麦拉流接口
    private IMicHelpListener mIMicHelpListener;
    /**
     * Shared by every request method and created once per presenter with the same Context.
     */
    private LivePullStreamBiz mLivePullStreamBiz;

    /**
     * Builds a presenter for the live pull path. mIMicHelpListener stays null, so only
     * getPullStreamData has a listener to report to.
     */
    public LivePullStreamPresenter(Context context, ILivePullListener pullListener) {
        mContext = context;
        mILivePullListener = pullListener;
        mLivePullStreamBiz = new LivePullStreamBiz(mContext);
    }

    /**
     * Builds a presenter for mic-link calls. mILivePullListener stays null, so getPullStreamData
     * has nowhere to deliver its result.
     */
    public LivePullStreamPresenter(Context context, IMicHelpListener listener) {
        mContext = context;
        mIMicHelpListener = listener;
        mLivePullStreamBiz = new LivePullStreamBiz(mContext);
    }


    /**
     * @param flagStream 当前拉流标识
     * @param roomId     课堂号
     * @param liveUserCode 学生ID
     * @param userCode
     */
    public void getPullStreamData(final int flagStream, long roomId, String liveUserCode, String userCode) {
        // flagStream is final so the callback can capture it. It is passed back unchanged beside
        // the PullStreamModel, which lets one listener serve several stream requests.
        mLivePullStreamBiz.getPullStreamData(roomId, liveUserCode, userCode, new LiveBaseDisposableObserver<PullStreamModel>() {
            @Override
            public void onSuccess(PullStreamModel bztMsgData) {
                mILivePullListener.onGetPullStreamSuc(flagStream, bztMsgData);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                // Only Constants.LiveClassStatusCode.LIVE_NO_LIVING gets special handling: a short
                // toast, then a broadcast with an empty payload on the liveOfflineClassDistribute
                // channel. Any other error is only logged, the listener hears nothing, and
                // super.onError is not called.
                if (responseThrowable.code == Constants.LiveClassStatusCode.LIVE_NO_LIVING) {
                    ToastUtils.showShort("下课了");
                    ObservableManager.getInstance().notifyObserver("liveOfflineClassDistribute", "");
                }
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * @param roomId       课堂号
     * @param roleType
     * @param userCode
     * @param userName
     * @param micConnectId
     */
    public void getMicPushStream(long roomId, int roleType, String userCode, String userName, int micConnectId) {
        // A success with null data is dropped, so the listener gets neither onMicPushSuc nor
        // onMicPushFail.
        mLivePullStreamBiz.getMicPushStream(roomId, roleType, userCode, userName, micConnectId, new LiveBaseDisposableObserver<MicPushStreamModel>() {
            @Override
            public void onSuccess(MicPushStreamModel micPushStreamModel) {
                if (micPushStreamModel.getData() != null) {
                    mIMicHelpListener.onMicPushSuc(micPushStreamModel);
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
                String errorMessage;
                // When the server sends no message, a fixed notice that the mic-link seats are
                // full is used instead. Either text is then combined with the error code by
                // ErrorMessageUtils.formatErrorMsg before it reaches onMicPushFail.
                if (TextUtils.isEmpty(responseThrowable.message)) {
                    errorMessage = "连麦人数已满，请稍后再试。";
                } else {
                    errorMessage = responseThrowable.message;
                }
                mIMicHelpListener.onMicPushFail(ErrorMessageUtils.formatErrorMsg(responseThrowable.code,
                        errorMessage));
            }
        });
    }

    /**
     * @param roomId 课堂号
     * @param userId 学生ID
     */
    public void getMicPullStream(long roomId, String userId) {
        // Stops a presenter built for live pulling from issuing the request at all; it logs
        // through KLog and returns.
        if (mIMicHelpListener == null) {
            KLog.e("mIMicHelpListener 为空");
            return;
        }
        mLivePullStreamBiz.getMicPullStream(roomId, userId, new LiveBaseDisposableObserver<MicPullStreamModel>() {
            @Override
            public void onSuccess(MicPullStreamModel micPullStreamModel) {
                // A response with null data is still reported through onGetMicPullFail with a
                // fixed message, so each completed request ends in one listener callback.
                if (micPullStreamModel.getData() != null) {
                    mIMicHelpListener.onGetMicPullList(micPullStreamModel);
                } else {
                    mIMicHelpListener.onGetMicPullFail("数据有误");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                // The base handler runs first. The listener is then told of the failure.
                super.onError(responseThrowable);
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
                // The raw message is passed on, without the error-code formatting used in
                // getMicPushStream.
                mIMicHelpListener.onGetMicPullFail(responseThrowable.message);
            }
        });
    }

    /**
     * @param roomId 课堂号
     */
    public void getMicConnectList(long roomId) {
        // Makes the same server call as checkMicConnect; only the listener callback differs.
        // Unlike checkMicConnect, this method has no null-listener guard.
        mLivePullStreamBiz.getMicConnectList(roomId, new LiveBaseDisposableObserver<MicConnectListModel>() {
            @Override
            public void onSuccess(MicConnectListModel micConnectListModel) {
                if (micConnectListModel.getData() != null) {
                    mIMicHelpListener.onGetMicConnectList(micConnectListModel);
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 测试连麦人数
     */
    public void checkMicConnect(long roomId) {
        if (mIMicHelpListener == null) {
            return;
        }
        // Shares the request with getMicConnectList but reports through onCheckMicConnectList.
        // Null data produces no callback.
        mLivePullStreamBiz.getMicConnectList(roomId, new LiveBaseDisposableObserver<MicConnectListModel>() {
            @Override
            public void onSuccess(MicConnectListModel micConnectListModel) {
                if (micConnectListModel.getData() != null) {
                    mIMicHelpListener.onCheckMicConnectList(micConnectListModel);
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 关闭连麦
     *
     * @param roomId 课堂号
     * @param userId 学生ID
     */
    public void closeMic(long roomId, String userId) {
        // The response model goes to onCloseLinkMic without the null-data check the other mic
        // methods use.
        mLivePullStreamBiz.closeMic(roomId, userId, new LiveBaseDisposableObserver<CloseMicResModel>() {
            @Override
            public void onSuccess(CloseMicResModel closeMicResModel) {
                mIMicHelpListener.onCloseLinkMic(closeMicResModel);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    public void reserveConnect(long roomId, String userId) {
        // The response body is not used: success does nothing, and failures go to the base handler
        // and are logged.
        mLivePullStreamBiz.reserveConnect(roomId, userId, new LiveBaseDisposableObserver<MicPushCheckEntity>() {
            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                super.onError(responseThrowable);
                Logger logger = LoggerFactory.getLogger(LivePullStreamPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }

            @Override
            public void onSuccess(MicPushCheckEntity micPushCheckEntity) {

            }
        });
    }
}
