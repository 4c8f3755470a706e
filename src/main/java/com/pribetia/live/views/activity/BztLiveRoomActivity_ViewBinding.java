/*
 * Binds a BztLiveRoomActivity layout to the activity's view fields and sends clicks from ten views
 * to the activity's single onViewClicked method; unbind undoes both. Unlike the playback binding,
 * the mic, camera, ask-answer and hand-up views are clickable here too. The whiteboard view only
 * gets a listener and fills no activity field. The one-argument constructor must run after the
 * activity has set its content view. unbind may run only once, and a second call throws because
 * target has already been cleared.
 */
package com.pribetia.live.views.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribetia.live.R;
import com.pribetia.live.views.widget.CameraImageView;
import com.pribetia.live.views.widget.CustomMenuBtnLayout;
import com.pribetia.live.views.widget.HandUpImageView;
import com.pribetia.live.views.widget.HandsUpView;
import com.pribetia.live.views.widget.MicAudioImageView;
import com.pribetia.live.views.widget.MultiVideoView;

public class BztLiveRoomActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and a later unbind call detects that and
   * throws.
   */
  private BztLiveRoomActivity target;

  /**
   * Each clickable view is held in its own field here so unbind can remove its listener
   * independently of the activity's fields, which are nulled first.
   */
  private View ivChatView;

  private View ivMemberView;

  private View ivZoomView;

  private View ivMoreView;

  private View ivBackCloseView;

  private View ivPushMicView;

  private View ivPushCameraView;

  private View ivAskAnswerView;

  private View rlHandUpView;

  private View ivWhiteboardView;

  public BztLiveRoomActivity_ViewBinding(BztLiveRoomActivity target) {
    // The decor view root means every view in the activity's window is searched for the ids below.
    this(target, target.getWindow().getDecorView());
  }

  public BztLiveRoomActivity_ViewBinding(final BztLiveRoomActivity target, View source) {
    this.target = target;

    // A missing id makes this throw IllegalStateException that names the quoted field, so a layout
    // change is caught when the binding is created.
    target.mMainVideoView = Utils.findRequiredViewAsType(source, R.id.ll_main_video, "field 'mMainVideoView'", MultiVideoView.class);
    View view;
    // Clickable views are found as a plain View, saved for unbind and then cast to the field's
    // type. The description names both the field and onViewClicked so an error message identifies
    // either use.
    view = Utils.findRequiredView(source, R.id.iv_chat, "field 'ivChat' and method 'onViewClicked'");
    target.ivChat = Utils.castView(view, R.id.iv_chat, "field 'ivChat'", ImageView.class);
    ivChatView = view;
    // All the listeners forward to the same onViewClicked, which must branch on the view it
    // receives. The debouncing listener drops a click that arrives while an earlier one is still
    // being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_member, "field 'ivMember' and method 'onViewClicked'");
    target.ivMember = Utils.castView(view, R.id.iv_member, "field 'ivMember'", ImageView.class);
    ivMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_zoom, "field 'ivZoom' and method 'onViewClicked'");
    target.ivZoom = Utils.castView(view, R.id.iv_zoom, "field 'ivZoom'", ImageView.class);
    ivZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'onViewClicked'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlChat = Utils.findRequiredViewAsType(source, R.id.rl_chat, "field 'rlChat'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back_close, "field 'ivBackClose' and method 'onViewClicked'");
    target.ivBackClose = Utils.castView(view, R.id.iv_back_close, "field 'ivBackClose'", ImageView.class);
    ivBackCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The mic and camera widgets are cast to their custom types and also made clickable. castView
    // throws if the layout holds a different view class under these ids.
    view = Utils.findRequiredView(source, R.id.iv_push_mic, "field 'ivPushMic' and method 'onViewClicked'");
    target.ivPushMic = Utils.castView(view, R.id.iv_push_mic, "field 'ivPushMic'", MicAudioImageView.class);
    ivPushMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_push_camera, "field 'ivPushCamera' and method 'onViewClicked'");
    target.ivPushCamera = Utils.castView(view, R.id.iv_push_camera, "field 'ivPushCamera'", CameraImageView.class);
    ivPushCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlBottomOpt = Utils.findRequiredViewAsType(source, R.id.rl_bottom_opt, "field 'rlBottomOpt'", RelativeLayout.class);
    target.rlRightOption = Utils.findRequiredViewAsType(source, R.id.rl_right_option, "field 'rlRightOption'", RelativeLayout.class);
    target.mMultiVideoView = Utils.findRequiredViewAsType(source, R.id.ll_dynamic, "field 'mMultiVideoView'", MultiVideoView.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_view, "field 'horizontalScrollView'", HorizontalScrollView.class);
    target.rlDynamic = Utils.findRequiredViewAsType(source, R.id.rl_dynamic, "field 'rlDynamic'", RelativeLayout.class);
    target.rlLive = Utils.findRequiredViewAsType(source, R.id.rl_live, "field 'rlLive'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_ask_answer, "field 'ivAskAnswer' and method 'onViewClicked'");
    target.ivAskAnswer = Utils.castView(view, R.id.iv_ask_answer, "field 'ivAskAnswer'", ImageView.class);
    ivAskAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlSubContain = Utils.findRequiredViewAsType(source, R.id.rl_sub_contain, "field 'rlSubContain'", RelativeLayout.class);
    target.mHandsUpView = Utils.findRequiredViewAsType(source, R.id.view_sector_percent, "field 'mHandsUpView'", HandsUpView.class);
    // The click goes to the hand-up container instead of the ivHandUp image inside it, so a tap
    // anywhere in rl_hand_up reaches onViewClicked while ivHandUp stays a plain field.
    view = Utils.findRequiredView(source, R.id.rl_hand_up, "field 'rlHandUp' and method 'onViewClicked'");
    target.rlHandUp = Utils.castView(view, R.id.rl_hand_up, "field 'rlHandUp'", RelativeLayout.class);
    rlHandUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivHandUp = Utils.findRequiredViewAsType(source, R.id.iv_hand_up, "field 'ivHandUp'", HandUpImageView.class);
    target.llRightTopMenu = Utils.findRequiredViewAsType(source, R.id.ll_right_top_menu, "field 'llRightTopMenu'", CustomMenuBtnLayout.class);
    // Only the listener is bound: the description names just the method, and no activity field
    // receives this view, so unbind has no whiteboard field to clear.
    view = Utils.findRequiredView(source, R.id.iv_whiteboard, "method 'onViewClicked'");
    ivWhiteboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing it, so the field resets below still have the
    // activity to work on.
    BztLiveRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these resets the activity no longer holds any bound view; any activity code that reads
    // these fields later gets null.
    target.mMainVideoView = null;
    target.ivChat = null;
    target.ivMember = null;
    target.ivZoom = null;
    target.ivMore = null;
    target.rlChat = null;
    target.ivBackClose = null;
    target.ivPushMic = null;
    target.ivPushCamera = null;
    target.rlBottomOpt = null;
    target.rlRightOption = null;
    target.mMultiVideoView = null;
    target.horizontalScrollView = null;
    target.rlDynamic = null;
    target.rlLive = null;
    target.ivAskAnswer = null;
    target.rlSubContain = null;
    target.mHandsUpView = null;
    target.rlHandUp = null;
    target.ivHandUp = null;
    target.llRightTopMenu = null;

    // Each of the ten stored views has its listener removed and its reference dropped. This list
    // must match the listeners set in the constructor, or a view would keep calling into an
    // unbound activity.
    ivChatView.setOnClickListener(null);
    ivChatView = null;
    ivMemberView.setOnClickListener(null);
    ivMemberView = null;
    ivZoomView.setOnClickListener(null);
    ivZoomView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    ivBackCloseView.setOnClickListener(null);
    ivBackCloseView = null;
    ivPushMicView.setOnClickListener(null);
    ivPushMicView = null;
    ivPushCameraView.setOnClickListener(null);
    ivPushCameraView = null;
    ivAskAnswerView.setOnClickListener(null);
    ivAskAnswerView = null;
    rlHandUpView.setOnClickListener(null);
    rlHandUpView = null;
    ivWhiteboardView.setOnClickListener(null);
    ivWhiteboardView = null;
  }
}
