/*
 * Turns the entry checks into listener callbacks. Chat-room authentication (by room or by join
 * code) and the SDK version check go through a LiveChatBiz and report to the verify listener. The
 * entry settings fetch and the join-code lookup go through a LiveRoomBiz and report to their own
 * listeners. Each public method starts one asynchronous request and returns at once; its
 * LiveBaseDisposableObserver later calls a success or a failure method. The presenter keeps no
 * result state, so callers order the checks themselves by reacting to the callbacks.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;

import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LiveChatBiz;
import com.pribetia.live.common.biz.LiveRoomBiz;
import com.pribetia.live.common.interfaces.IEnterLiveCheckListener;
import com.pribetia.live.common.interfaces.IJoinCodeCheckListener;
import com.pribetia.live.common.interfaces.ILiveVerifyListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.model.LiveAuthModel;
import com.pribetia.live.model.LiveEnterRoomCheckEntity;
import com.pribetia.live.model.RoomJoinCodeDetailEntity;
import com.pribetia.live.model.VersionCheckEntity;
import com.pribetia.live.util.ErrorMessageUtils;

//直播入口页面及验证信息获取
public class LiveVerifyPresenter {

    //直播间信息获取
    private LiveChatBiz mLiveChatBiz;
    //直播间信息获取
    private LiveRoomBiz mLiveRoomBiz;
    /**
     * Receives the results of authenticate, joinCodeAuthentication and versionCheck.
     */
    private ILiveVerifyListener mILiveVerifyListener;
    /**
     * Receives only the result of getEnterLiveCheckInfo.
     */
    private IEnterLiveCheckListener mEnterLiveCheckListener;
    /**
     * Receives only joinCodeDetail results; when it is null, joinCodeDetail sends no request.
     */
    private IJoinCodeCheckListener mIJoinCodeCheckListener;
    private Context mContext;

    /**
     * Both biz objects are built from the same context, since mContext is assigned before the
     * second one is made. Listeners are stored as given, with no null checks.
     */
    public LiveVerifyPresenter(Context context, ILiveVerifyListener listener, IEnterLiveCheckListener checkListener, IJoinCodeCheckListener joinCodeCheckListener) {
        mContext = context;
        mLiveChatBiz = new LiveChatBiz(context);
        mLiveRoomBiz = new LiveRoomBiz(mContext);
        mILiveVerifyListener = listener;
        mEnterLiveCheckListener = checkListener;
        mIJoinCodeCheckListener = joinCodeCheckListener;
    }

    /**
     * chat/authentication接口鉴权聊天室
     *
     * @param roomId
     * @param liveUserCode
     * @param role
     * @param deviceType
     * @param userName
     * @param avatar
     * @param data
     */
    public void authenticate(long roomId, String liveUserCode, int role, int deviceType, String userName, String avatar,String data) {
        // On success the LiveAuthModel goes unchanged to authSuc; on error ErrorMessageUtils
        // merges the code and message into one text for onFailed.
        mLiveChatBiz.authenticate(roomId, liveUserCode, role, deviceType, userName, avatar,data, new LiveBaseDisposableObserver<LiveAuthModel>() {
            @Override
            public void onSuccess(LiveAuthModel liveAuthModel) {
                mILiveVerifyListener.authSuc(liveAuthModel);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable th) {
                mILiveVerifyListener.onFailed(ErrorMessageUtils.formatErrorMsg(th.code, th.message));
            }
        });
    }

    /**
     * 参加码加入教室鉴权
     *
     * @param deviceType
     * @param userName
     * @param avatar
     */
    public void joinCodeAuthentication(int deviceType, String userName, String avatar) {
        // Unlike authenticate, this sends no room id or user code. Its results go to the join-code
        // pair of callbacks rather than to authSuc/onFailed, so the listener can tell which entry
        // path finished.
        mLiveChatBiz.joinCodeAuthentication(deviceType, userName, avatar, new LiveBaseDisposableObserver<LiveAuthModel>() {
            @Override
            public void onSuccess(LiveAuthModel liveAuthModel) {
                mILiveVerifyListener.onJoinCodeAuthSuc(liveAuthModel);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable th) {
                mILiveVerifyListener.onJoinCodeAuthFail(ErrorMessageUtils.formatErrorMsg(th.code, th.message));
            }
        });
    }

    /**
     * SDK版本号验证
     *
     * @param SDKVersion
     * @param deviceType
     */
    public void versionCheck(String SDKVersion, int deviceType) {

        mLiveChatBiz.versionCheck(SDKVersion, deviceType, new LiveBaseDisposableObserver<VersionCheckEntity>() {
            @Override
            public void onSuccess(VersionCheckEntity versionCheckEntity) {
                // isData() is the server's verdict: true means the version is accepted. Example:
                // data false arrives as a normal success response, yet it is reported through
                // versionCheckFail with the fixed update prompt.
                if (versionCheckEntity.isData()) {
                    mILiveVerifyListener.versionCheckSuc();
                } else {
                    mILiveVerifyListener.versionCheckFail("SDK版本过低，请更新程序后再试或联系开发者。");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable th) {
                // Only this observer runs the base onError before its own handling. It passes
                // th.message as is, without the code that the other error paths format in.
                super.onError(th);
                mILiveVerifyListener.versionCheckFail(th.message);
            }
        });
    }

    /**
     * 获取直播配置信息
     */
    public void getEnterLiveCheckInfo() {
        // A failed request or refused response goes to getCheckInfoFail too, so entry goes on to
        // the version check, where a refusal shows with its retry.
        mLiveRoomBiz.getEnterLiveCheckInfo(new LiveBaseDisposableObserver<LiveEnterRoomCheckEntity>() {
            @Override
            public void onSuccess(LiveEnterRoomCheckEntity liveEnterRoomCheckEntity) {
                // A response counts only with code 1 and non-null data. Example: code 1 with null
                // data, or any other code, reaches getCheckInfoFail with a fixed text rather than
                // the server's message.
                if (liveEnterRoomCheckEntity.getCode() == 1 && liveEnterRoomCheckEntity.getData() != null) {
                    mEnterLiveCheckListener.getCheckInfoSuc(liveEnterRoomCheckEntity);
                } else {
                    mEnterLiveCheckListener.getCheckInfoFail("获取直播信息失败");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable th) {
                mEnterLiveCheckListener.getCheckInfoFail(ErrorMessageUtils.formatErrorMsg(th.code, th.message));
            }
        });
    }

    /**
     * 参加码直播间信息调取
     *
     * @param joinCode : 参加码
     */
    public void joinCodeDetail(String joinCode) {
        // Every outcome of this request reports only to the join-code listener, so without one
        // nothing is sent.
        if (mIJoinCodeCheckListener == null) return;
        mLiveRoomBiz.joinCodeDetail(joinCode, new LiveBaseDisposableObserver<RoomJoinCodeDetailEntity>() {
            @Override
            public void onSuccess(RoomJoinCodeDetailEntity roomJoinCodeDetailEntity) {
                // Same rule as the entry check: code 1 and non-null data succeed, and anything
                // else gets a fixed failure text.
                if (roomJoinCodeDetailEntity.getCode() == 1 && roomJoinCodeDetailEntity.getData() != null) {
                    mIJoinCodeCheckListener.onCheckJoinCodeSuc(roomJoinCodeDetailEntity);
                } else {
                    mIJoinCodeCheckListener.onCheckJoinCodeFail("获取参加码信息失败");
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable th) {
                mIJoinCodeCheckListener.onCheckJoinCodeFail(ErrorMessageUtils.formatErrorMsg(th.code, th.message));
            }
        });
    }
}
