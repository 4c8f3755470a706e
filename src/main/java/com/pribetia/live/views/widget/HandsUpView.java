/*
 * Sector-progress button that drives a student's raise-hand state. liveStuHandUp checks mic, room
 * status and permission; studentHandUp then sends the hand message and starts or stops a countdown
 * that ticks every 600 ms; resetHandsStatus and handInPushing stop the countdown and hide the
 * view. The raised-hand flag lives in PushBuildConfig, and liveStuHandUp reads it to decide
 * whether a tap raises or lowers the hand, so every path that ends the countdown also sets that
 * flag.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.common.interfaces.RoomInfoListenerImpl;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.manager.LiveHandsMicManager;
import com.pribetia.live.message.content.HandUpMsgContent;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.interface4view.LiveMsgListenerImpl;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

/**
 * 文件描述:举手view
 */
public class HandsUpView extends SectorProgressView {

    private Context mContext;

    public HandsUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Countdown progress in percent, kept between 0 and 100 and set back to 0 whenever the
     * countdown starts or stops.
     */
    private int mCurrentPro = 0;
    /**
     * Amount added to mCurrentPro on each 600 ms tick.
     */
    private int INCREASE_VALUE = 1;
    private Handler mUpHandler;
    private Runnable mHandRunnable;


    /**
     * Starts the countdown: the first run is posted with no delay, and each later run adds 1 and
     * reposts itself after 600 ms. Traced from 0: the run at k*600 ms sets the progress to k+1, so
     * it reaches 100 at 59.4 s, and the run at 60 s finds 100 and lowers the hand. The Handler is
     * built without a Looper, so it binds to the calling thread's looper. Each call replaces
     * mUpHandler and mHandRunnable.
     */
    public void handWaitPro() {
        mCurrentPro = 0;
        mUpHandler = new Handler();
        mHandRunnable = new Runnable() {
            @Override
            public void run() {
                // Timeout reached: the hand is lowered without a toast, which also sends the
                // hand-down message.
                if (mCurrentPro >= 100) {
                    mCurrentPro = 0;
                    mUpHandler.removeCallbacks(mHandRunnable);
                    studentHandUp(false, false);
                } else {
                    mCurrentPro = mCurrentPro + INCREASE_VALUE;
                    setPercent(mCurrentPro);
                    mUpHandler.postDelayed(this, 600);
                }
            }
        };
        mUpHandler.postDelayed(mHandRunnable, 0);
        setVisibility(VISIBLE);
    }

    /**
     * Raises (isActive true) or lowers the hand. It sends a HandUpMsgContent with flag 1 or 0 for
     * the current user, starts or resets the countdown, and stores the new state in
     * PushBuildConfig.
     */
    public void studentHandUp(boolean isActive, boolean isToast) {
        // The assistant-teacher role never sends a hand message and never touches the countdown or
        // flag; it goes straight to the mic-link check.
        if(UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER){
            //该角色不举手，直接连麦
            LiveHandsMicManager.getInstance().checkPrepareMicLink();
            return;
        }
        HandUpMsgContent handUpMsgContent = new HandUpMsgContent(UserInfoUtil.getInstance(mContext).getUser());
        handUpMsgContent.setFlagOn(isActive ? 1 : 0);
        new LiveMsgListenerImpl(mContext).getLiveMsgPresenter().handUp(handUpMsgContent);
        if (isToast)
            ToastUtils.showShort(isActive ? "\u4e3e\u624b\u6210\u529f" : "\u53d6\u6d88\u4e3e\u624b\u6210\u529f");
        // resetHandsStatus already clears the flag, so the call after this if/else is what
        // actually records a raised hand.
        if (isActive) {
            handWaitPro();
        } else {
            resetHandsStatus();
        }
        PushBuildConfig.getInstance().setHandUping(isActive);
    }


    public void liveStuHandUp() {
        // A user already on the mic can neither raise nor lower the hand; the method returns
        // before any state changes.
        if (PushBuildConfig.getInstance().isMic()) {
            ToastUtils.showShort("\u4f60\u5df2\u7ecf\u5728\u8fde\u9ea6\u4e2d");
            return;
        }
        //不用区分是连麦还是举手,统一设为-1
        LiveHandsMicManager.getInstance().setMicConnectId(-1);
        //举手状态
        if (PushBuildConfig.getInstance().isHandUping()) {
            //去取消举手
            studentHandUp(false, true);
        } else {
            // Raising is blocked only when mic linking is disallowed and the manager reports a
            // limited role; lowering a hand is always allowed.
            if (!PushBuildConfig.getInstance().isLinkMicAllow() && LiveHandsMicManager.getInstance().isLimitRole()) {
                ToastUtils.showShort("\u5f53\u524d\u76f4\u64ad\u8001\u5e08\u4e0d\u5141\u8bb8\u4e3e\u624b");
                return;
            }
            // Room info arrives asynchronously, and the hand is raised only if the room's status
            // is LIVING at that moment.
            LiveClassRoomManager.getInstance().getLiveRoomInfo(new RoomInfoListenerImpl.LiveRoomInfoCall() {
                @Override
                public void getRoomInfo(RoomInfoEntity roomInfoEntity) {
                    // With no room data the tap is dropped silently, with no toast.
                    if (roomInfoEntity.getData() == null) {
                        return;
                    }
                    if (roomInfoEntity.getData().getStatus() == Constants.LiveStatus.LIVING) {
                        //开始权限申请
                        SoulPermission.getInstance().checkAndRequestPermissions(
                                Permissions.build("android.permission.RECORD_AUDIO"),
                                new CheckRequestPermissionsListener() {
                                    // The flag is read again here rather than assumed false,
                                    // because it may have changed while the permission prompt was
                                    // open.
                                    @Override
                                    public void onAllPermissionOk(Permission[] allPermissions) {
                                        //直接取反当前举手状态
                                        studentHandUp(!PushBuildConfig.getInstance().isHandUping(), true);
                                    }

                                    @Override
                                    public void onPermissionDenied(Permission[] refusedPermissions) {
                                        ToastUtils.showShort("\u8fde\u9ea6\u9700\u8981\u5f00\u542f\u76f8\u5173\u6743\u9650");
                                    }
                                }
                        );
                    } else {
                        ToastUtils.showShort("\u5f00\u8bfe\u540e\u624d\u80fd\u4e3e\u624b");
                    }
                }
            });
        }
    }


    /**
     * Stops the countdown, zeroes the sector and hides the view, and clears the raised-hand flag.
     * The null check covers a view whose countdown was never started.
     */
    public void resetHandsStatus() {
        mCurrentPro = 0;
        PushBuildConfig.getInstance().setHandUping(false);
        setPercent(mCurrentPro);
        if (mUpHandler != null && mHandRunnable != null)
            mUpHandler.removeCallbacks(mHandRunnable);
        setVisibility(GONE);
    }


    /**
     * Same teardown as resetHandsStatus, but it leaves the raised-hand flag true, so a later tap
     * through liveStuHandUp will lower the hand rather than raise it.
     */
    public void handInPushing() {
        mCurrentPro = 0;
        PushBuildConfig.getInstance().setHandUping(true);
        setPercent(mCurrentPro);
        if (mUpHandler != null && mHandRunnable != null)
            mUpHandler.removeCallbacks(mHandRunnable);
        setVisibility(GONE);
    }
}
