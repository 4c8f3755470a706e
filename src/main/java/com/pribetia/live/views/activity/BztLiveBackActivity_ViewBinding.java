/*
 * Binds the views of a BztLiveBackActivity layout to the activity's fields and sends clicks from
 * five image buttons (chat, member, zoom, more and back-close) to the activity's single
 * onViewClicked method; unbind undoes both. The one-argument constructor searches the window's
 * decor view, so it has to run after the activity has set its content view, or the required
 * lookups fail. unbind may run only once: it clears target first, and a second call throws. Views
 * such as the mic, camera, ask-answer and hand-up views are looked up here but get no click
 * listener in this binding.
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

public class BztLiveBackActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields the constructor fills in. unbind sets it to null, and that is how it
   * detects a repeated unbind.
   */
  private BztLiveBackActivity target;

  /**
   * The clickable views are kept here as well as in the activity's fields, so unbind can still
   * detach their listeners after the activity fields are already null.
   */
  private View ivChatView;

  private View ivMemberView;

  private View ivZoomView;

  private View ivMoreView;

  private View ivBackCloseView;

  public BztLiveBackActivity_ViewBinding(BztLiveBackActivity target) {
    // Uses the window's decor view as the lookup root, so the whole content hierarchy of the
    // activity is searched.
    this(target, target.getWindow().getDecorView());
  }

  public BztLiveBackActivity_ViewBinding(final BztLiveBackActivity target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException, naming the quoted field, when the id is
    // missing from the layout. A removed or renamed id therefore fails at bind time instead of
    // leaving a null field.
    target.mMainVideoView = Utils.findRequiredViewAsType(source, R.id.ll_main_video, "field 'mMainVideoView'", MultiVideoView.class);
    View view;
    // Clickable views are found first as a plain View, kept in a field of this class and then
    // cast. For that reason the description string names both the field and the onViewClicked
    // method for error messages.
    view = Utils.findRequiredView(source, R.id.iv_chat, "field 'ivChat' and method 'onViewClicked'");
    target.ivChat = Utils.castView(view, R.id.iv_chat, "field 'ivChat'", ImageView.class);
    ivChatView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled. It then passes the view to onViewClicked, which must tell the buttons apart by the
    // view it receives.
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
    // From here on the views only fill activity fields. Here the mic and camera views get no
    // listener, unlike in BztLiveRoomActivity_ViewBinding.
    target.ivPushMic = Utils.findRequiredViewAsType(source, R.id.iv_push_mic, "field 'ivPushMic'", MicAudioImageView.class);
    target.ivPushCamera = Utils.findRequiredViewAsType(source, R.id.iv_push_camera, "field 'ivPushCamera'", CameraImageView.class);
    target.rlBottomOpt = Utils.findRequiredViewAsType(source, R.id.rl_bottom_opt, "field 'rlBottomOpt'", RelativeLayout.class);
    target.rlRightOption = Utils.findRequiredViewAsType(source, R.id.rl_right_option, "field 'rlRightOption'", RelativeLayout.class);
    target.mMultiVideoView = Utils.findRequiredViewAsType(source, R.id.ll_dynamic, "field 'mMultiVideoView'", MultiVideoView.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_view, "field 'horizontalScrollView'", HorizontalScrollView.class);
    target.rlDynamic = Utils.findRequiredViewAsType(source, R.id.rl_dynamic, "field 'rlDynamic'", RelativeLayout.class);
    target.rlLive = Utils.findRequiredViewAsType(source, R.id.rl_live, "field 'rlLive'", RelativeLayout.class);
    target.ivAskAnswer = Utils.findRequiredViewAsType(source, R.id.iv_ask_answer, "field 'ivAskAnswer'", ImageView.class);
    target.rlSubContain = Utils.findRequiredViewAsType(source, R.id.rl_sub_contain, "field 'rlSubContain'", RelativeLayout.class);
    target.mHandsUpView = Utils.findRequiredViewAsType(source, R.id.view_sector_percent, "field 'mHandsUpView'", HandsUpView.class);
    target.rlHandUp = Utils.findRequiredViewAsType(source, R.id.rl_hand_up, "field 'rlHandUp'", RelativeLayout.class);
    target.ivHandUp = Utils.findRequiredViewAsType(source, R.id.iv_hand_up, "field 'ivHandUp'", HandUpImageView.class);
    target.llRightTopMenu = Utils.findRequiredViewAsType(source, R.id.ll_right_top_menu, "field 'llRightTopMenu'", CustomMenuBtnLayout.class);
    target.ivWhiteboard = Utils.findRequiredViewAsType(source, R.id.iv_whiteboard, "field 'ivWhiteboard'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing the field, so the fields below can still be nulled
    // after this.target is set to null.
    BztLiveBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field releases the activity's hold on the views after unbind. Any
    // activity code that reads these fields afterwards sees null.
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
    target.ivWhiteboard = null;

    // Removing each listener also drops the reference to the activity that the anonymous listener
    // holds through the view.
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
  }
}
