/*
 * Binds AnswerQuestionFragment's fields to views found in source. Clicks on three of them, the
 * expand/shrink checkbox, the save-submit text and the close text, go to the fragment's single
 * onViewClicked, which must tell them apart by the view passed in. Those three views are also kept
 * in fields so unbind can detach their listeners after clearing every bound field. unbind runs
 * once and throws if called again.
 */
package com.pribetia.live.views.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribetia.live.R;
import com.pribetia.live.views.widget.CircleProgressBar;

public class AnswerQuestionFragment_ViewBinding implements Unbinder {
  private AnswerQuestionFragment target;

  /**
   * These three view fields exist only so unbind can remove the click listeners set in the
   * constructor.
   */
  private View checkExpandShrinkView;

  private View tvSaveSubmitView;

  private View tvCloseView;

  public AnswerQuestionFragment_ViewBinding(final AnswerQuestionFragment target, View source) {
    this.target = target;

    View view;
    // The view is looked up once, then cast for the field and reused for the listener. The error
    // text names both the field and the method, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.check_expand_shrink, "field 'checkExpandShrink' and method 'onViewClicked'");
    target.checkExpandShrink = Utils.castView(view, R.id.check_expand_shrink, "field 'checkExpandShrink'", CheckBox.class);
    checkExpandShrinkView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it after the
    // first one, so a rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one step, and throws with the
    // field name if the id is missing or the type differs.
    target.circleProgressBar = Utils.findRequiredViewAsType(source, R.id.circleProgressBar, "field 'circleProgressBar'", CircleProgressBar.class);
    target.tvTimeTick = Utils.findRequiredViewAsType(source, R.id.tv_time_tick, "field 'tvTimeTick'", TextView.class);
    target.rlTimeTick = Utils.findRequiredViewAsType(source, R.id.rl_time_tick, "field 'rlTimeTick'", RelativeLayout.class);
    target.recyQueList = Utils.findRequiredViewAsType(source, R.id.recy_que_list, "field 'recyQueList'", RecyclerView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_save_submit, "field 'tvSaveSubmit' and method 'onViewClicked'");
    target.tvSaveSubmit = Utils.castView(view, R.id.tv_save_submit, "field 'tvSaveSubmit'", TextView.class);
    tvSaveSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llQueInfo = Utils.findRequiredViewAsType(source, R.id.ll_que_info, "field 'llQueInfo'", LinearLayout.class);
    target.recyRightAns = Utils.findRequiredViewAsType(source, R.id.recy_right_ans, "field 'recyRightAns'", RecyclerView.class);
    target.recyYourAns = Utils.findRequiredViewAsType(source, R.id.recy_your_ans, "field 'recyYourAns'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'tvClose' and method 'onViewClicked'");
    target.tvClose = Utils.castView(view, R.id.tv_close, "field 'tvClose'", TextView.class);
    tvCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llRightAns = Utils.findRequiredViewAsType(source, R.id.ll_right_ans, "field 'llRightAns'", LinearLayout.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    target.llBtnView = Utils.findRequiredViewAsType(source, R.id.ll_btn_view, "field 'llBtnView'", LinearLayout.class);
    target.llYourAns = Utils.findRequiredViewAsType(source, R.id.ll_your_ans, "field 'llYourAns'", LinearLayout.class);
    target.rlDyContain = Utils.findRequiredViewAsType(source, R.id.rl_dy_contain, "field 'rlDyContain'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AnswerQuestionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All bound fields are cleared first; the click listeners on the kept views are detached
    // afterwards.
    target.checkExpandShrink = null;
    target.circleProgressBar = null;
    target.tvTimeTick = null;
    target.rlTimeTick = null;
    target.recyQueList = null;
    target.tvRemark = null;
    target.tvSaveSubmit = null;
    target.llQueInfo = null;
    target.recyRightAns = null;
    target.recyYourAns = null;
    target.tvClose = null;
    target.llRightAns = null;
    target.rlRoot = null;
    target.llBtnView = null;
    target.llYourAns = null;
    target.rlDyContain = null;

    // Removing each listener drops its reference to the fragment, so views that outlive the
    // fragment no longer keep it reachable.
    checkExpandShrinkView.setOnClickListener(null);
    checkExpandShrinkView = null;
    tvSaveSubmitView.setOnClickListener(null);
    tvSaveSubmitView = null;
    tvCloseView.setOnClickListener(null);
    tvCloseView = null;
  }
}
