/*
 * Issues classroom requests through LiveMessageBiz and LiveRoomBiz, both registered with the
 * BaseRequestPresenter base in init. Each constructor sets one of three listeners, and the
 * listener-bound methods return early when their listener is null, so an instance only serves the
 * calls that match its constructor. In the listener methods, a failure is combined with its error
 * code, passed to the listener and then logged. The presence and background-status calls only log
 * success. checkIn and roomCheck act on shared singletons instead of a listener.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.http.base.BaseEntity;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LiveMessageBiz;
import com.pribetia.live.common.biz.LiveRoomBiz;
import com.pribetia.live.common.event.RollCallOperation;
import com.pribetia.live.common.interfaces.IHistoryMsgListener;
import com.pribetia.live.common.interfaces.ILiveMemberListener;
import com.pribetia.live.common.interfaces.IRoomInfoListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.ObservableManager;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.model.CheckInfoEntity;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.model.RoomCheckResEntity;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.util.ErrorMessageUtils;
import com.pribetia.live.util.LiveRoomOperationCheckManager;
import com.pribetia.message.sdk.util.ExceptionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveRoomPresenter extends BaseRequestPresenter {
    private Context mContext;
    /**
     * 历史消息回调
     */
    private IHistoryMsgListener mIHistoryMsgListener;

    /**
     * 房间内在线人数
     */
    private ILiveMemberListener mILiveMemberListener;

    /**
     * 获取房间信息
     */
    private IRoomInfoListener mIRoomInfoListener;

    /**
     * 服务，控制用户在课堂中的状态
     */
    private LiveRoomBiz mLiveRoomBiz;

    private LiveMessageBiz mLiveMessageBiz;


    /**
     * Each constructor fills only its own listener field before init. The other two stay null, and
     * the guards in getHistoryMsg, getLiveMember and getRoomInfo rely on that.
     */
    public LiveRoomPresenter(Context context, ILiveMemberListener listener) {
        mILiveMemberListener = listener;
        init(context);
    }

    public LiveRoomPresenter(Context context, IHistoryMsgListener listener) {
        mIHistoryMsgListener = listener;
        init(context);
    }

    /**
     * The parameter order is reversed relative to the other constructors; the listener type alone
     * already selects the overload.
     */
    public LiveRoomPresenter(IRoomInfoListener roomInfoListener, Context context) {
        mIRoomInfoListener = roomInfoListener;
        init(context);
    }

    /**
     * Creates both biz objects and registers them with the base class through addApi. Every
     * request method uses mLiveMessageBiz except changeAppBackgroundStatus, which uses
     * mLiveRoomBiz.
     */
    private void init(Context context) {
        mContext = context;
        mLiveMessageBiz = new LiveMessageBiz(mContext);
        mLiveRoomBiz = new LiveRoomBiz(mContext);
        addApi(mLiveMessageBiz);
        addApi(mLiveRoomBiz);
    }

    /**
     * 获取房间内历史消息
     *
     * @param roomId    课堂号
     * @param count     查询条数
     * @param userCode
     */
    public void getHistoryMsg(long roomId, int count, String userCode, int userRole) {
        // Returns without sending a request when this presenter was built for another listener.
        if (mIHistoryMsgListener == null) {
            return;
        }
        // count, userCode and userRole are passed through unchanged. The listener receives the
        // entity as returned by the server.
        mLiveMessageBiz.historyChatList(roomId, count, userCode, userRole, new LiveBaseDisposableObserver<ChatMsgListEntity>() {
            @Override
            public void onSuccess(ChatMsgListEntity chatMsgListEntity) {
                mIHistoryMsgListener.getHistoryMsgSuc(chatMsgListEntity);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                // The failure goes to the listener first, with the server message combined with
                // the code by formatErrorMsg; super.onError is not called.
                mIHistoryMsgListener.getHistoryMsgFail(ErrorMessageUtils.
                        formatErrorMsg(responseThrowable.code, responseThrowable.message));
                Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 课堂房间内在线成员列表（带班级信息）
     *
     * @param roomId 课堂号
     */
    public void getLiveMember(long roomId) {
        // Same guard as getHistoryMsg: no request is made without a member listener.
        if (mILiveMemberListener == null) {
            return;
        }
        mLiveMessageBiz.memberlist(roomId, new LiveBaseDisposableObserver<MemberListEntity>() {
            @Override
            public void onSuccess(MemberListEntity memberListEntity) {
                mILiveMemberListener.getLiveMemberSuc(memberListEntity);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                mILiveMemberListener.getLiveMemberFail(ErrorMessageUtils.
                        formatErrorMsg(responseThrowable.code, responseThrowable.message));
                Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 签到结束后，需要操作队列，清空队列中对应id
     *
     * @param roomId          课堂号
     * @param rollCallId      签到Id
     * @param userCode        参数
     */
    public void checkIn(long roomId, final int rollCallId, String userCode) {
        // The operator name comes from the UserInfoConfig singleton, not from the caller. No
        // listener is used, so this works with any constructor.
        mLiveMessageBiz.checkIn(roomId, rollCallId, UserInfoConfig.getInstance().getUserName(),
                userCode, new LiveBaseDisposableObserver<CheckInfoEntity>() {
                    @Override
                    public void onSuccess(CheckInfoEntity checkInfoEntity) {
                        // 签到操作后，出队列
                        LiveRoomOperationCheckManager.getInstance()
                                .dequeue(RollCallOperation.create(rollCallId, -1L));
                        ToastUtils.showShort(checkInfoEntity.getMsg());
                    }

                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                        // The message is rewritten in place before super.onError, so the base
                        // handler sees the code-formatted text instead of the raw server message.
                        responseThrowable.message = ErrorMessageUtils.
                                formatErrorMsg(responseThrowable.code, responseThrowable.message);
                        super.onError(responseThrowable);
                        Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                        logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
                    }
                });
    }

    /**
     * 获取课堂房间信息
     *
     * @param roomId 课堂号
     */
    public void getRoomInfo(long roomId) {
        // No request is made unless this presenter was built with an IRoomInfoListener.
        if (mIRoomInfoListener == null) {
            return;
        }
        mLiveMessageBiz.getRoomInfo(roomId, new LiveBaseDisposableObserver<RoomInfoEntity>() {
            @Override
            public void onSuccess(RoomInfoEntity roomInfoEntity) {
                mIRoomInfoListener.getRoomInfoSuc(roomInfoEntity);
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {
                mIRoomInfoListener.getRoomInfoFail(ErrorMessageUtils.
                        formatErrorMsg(responseThrowable.code, responseThrowable.message));
                Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                logger.error(ExceptionUtil.getExceptionMessage(responseThrowable));
            }
        });
    }

    /**
     * 记录当前进入用户状态
     *
     * @param roomId    课堂号
     * @param studentId 学生id
     */
    public void userOnline(long roomId, String studentId) {
        // Only success is overridden, so failures follow the base observer's default handling; the
        // reply code is logged at info level.
        mLiveMessageBiz.userOnline(roomId, studentId, new LiveBaseDisposableObserver<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                logger.info(String.format("userOnline result = %s", baseEntity.getCode()));
            }
        });
    }

    /**
     * 记录上线时间
     *
     * @param roomId    课堂号
     * @param studentId 学生id
     */
    public void confirmOnline(long roomId, String studentId) {
        // Same pattern as userOnline, logged under a confirmOnline tag.
        mLiveMessageBiz.confirmOnline(roomId, studentId, new LiveBaseDisposableObserver<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                logger.info(String.format("confirmOnline result = %s", baseEntity.getCode()));
            }
        });
    }

    /**
     * 进入房间的检查
     */
    public void roomCheck() {
        mLiveMessageBiz.roomCheck(new LiveBaseDisposableObserver<RoomCheckResEntity>() {
            @Override
            public void onSuccess(RoomCheckResEntity serverJsonEntity) {
                // Any code other than 1 counts as a failed entry check. Other components are first
                // told through liveOfflineClassDistribute. Then a dialog that cannot be cancelled
                // offers only a confirm button, which leaves the room through
                // LiveClassRoomManager.
                if (serverJsonEntity.getCode() != 1) {
                    ObservableManager.getInstance().notifyObserver("liveOfflineClassDistribute", "");
                    // The dialog is built from the Context stored by the constructor.
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content("参加码已失效，请退出重试")
                            .positiveText("确定")
                            .cancelable(false)
                            .onPositive((dialog, which) -> {
                                LiveClassRoomManager.getInstance().outLiveRoom();
                            })
                            .show();
                }
            }
        });
    }

    /**
     * 当用户进入课堂后，如果软件切换到后台需要告诉服务器
     *
     * @param roomId 课堂号
     * @param userId 用户ID
     * @param status 状态
     */
    public void changeAppBackgroundStatus(long roomId, String userId, int status) {
        mLiveRoomBiz.changeAppBackgroundStatus(roomId, userId, status, new LiveBaseDisposableObserver<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                Logger logger = LoggerFactory.getLogger(LiveRoomPresenter.class);
                logger.info(String.format("changeAppBackgroundStatus result = %s", baseEntity.getCode()));
            }

            // The empty override does not call super.onError, so a failed status update is neither
            // logged nor handled by the base observer.
            @Override
            public void onError(ExceptionHandle.ResponseThrowable responseThrowable) {

            }
        });
    }
}
