/*
 * Implements the live-message callbacks mostly by logging. The device-info send results and
 * hand-up success write error-level KLog lines, several other callbacks do nothing, and
 * micConnectFail alone acts on its input. getLiveMsgPresenter builds a new LiveMsgPresenter on
 * each call and returns null when no Context was given.
 */
package com.pribetia.live.views.interface4view;

import android.content.Context;
import android.text.TextUtils;

import com.pribetia.live.common.interfaces.ILiveMsgListener;
import com.pribetia.live.common.presenter.LiveMsgPresenter;
import com.pribetia.live.constants.PushBuildConfig;
import com.pribetia.live.message.content.HandUpPushContent;
import com.google.gson.Gson;
import com.socks.library.KLog;

public class LiveMsgListenerImpl implements ILiveMsgListener {
  private Context mContext;
  private LiveMsgPresenter mLiveMsgPresenter;

  public LiveMsgListenerImpl(Context context) {
    this.mContext = context;
  }

  public LiveMsgPresenter getLiveMsgPresenter() {
    if (mContext == null) {
      return null;
    }
    mLiveMsgPresenter = new LiveMsgPresenter(mContext, new LiveMsgListenerImpl(mContext));
    return mLiveMsgPresenter;
  }

  @Override
  public void sendDeviceSuccess() {
    KLog.e("发送硬件信息成功");

  }

  @Override
  public void sendDeviceFail() {
    KLog.e("发送硬件信息失败");
  }

  @Override
  public void handUpSuc() {
    KLog.e("举手成功");
  }

  @Override
  public void handUpFail() {

  }

  @Override
  public void micInviteCallSuc() {

  }

  @Override
  public void micInviteCallFail() {

  }

  @Override
  public void micConnectSuc() {
  }

  /**
   * liveMsg is JSON for a HandUpPushContent; when its flagOn is 0, the PushBuildConfig singleton's
   * reTryOffMic flag is set to true. Empty input returns early, and any parse exception is caught
   * and printed, so nothing is thrown from this method.
   */
  @Override
  public void micConnectFail(String liveMsg, boolean isAdmin) {
    try {
      if (TextUtils.isEmpty(liveMsg)) {
        return;
      }
      Gson gson = new Gson();
      HandUpPushContent handUpPushContent = gson.fromJson(liveMsg, HandUpPushContent.class);
      if (handUpPushContent.getFlagOn() == 0) {
        PushBuildConfig.getInstance().setReTryOffMic(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
