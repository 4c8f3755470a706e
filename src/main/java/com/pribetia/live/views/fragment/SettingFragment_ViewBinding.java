/*
 * Binds thirteen views under a root view (switches, radio buttons, a RecyclerView, a TextView and
 * two LinearLayouts) to fields of a SettingFragment through ButterKnife helpers. Ten of them are
 * also wired to the fragment's onViewClicked handler. The constructor looks up each id and casts
 * the view to the field's widget type. For each clickable view it also keeps the view in a private
 * field so that unbind can later detach the listener. unbind undoes all of this once: it nulls the
 * fragment's fields and then clears each stored listener, and a second call throws. The fragment's
 * fields must be reachable from this package for the direct assignments to compile.
 */
package com.pribetia.live.views.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private SettingFragment target;

  /**
   * Kept only so that unbind can remove the click listener; the same holds for the other nine view
   * fields below.
   */
  private View micSwitchView;

  private View cameraSwitchView;

  private View beautySwitchView;

  private View rdSdtvView;

  private View rdHdtvView;

  private View rdDynamicView;

  private View rdSteadyView;

  private View allForbidSwitchView;

  private View forbidHandSwitchView;

  private View tvDlnaView;

  /**
   * source is the root searched for each id, and target receives the fields and handles the
   * clicks. Every lookup is required, so an id missing from the layout stops construction with an
   * exception whose message carries the description string, for example one naming 'micSwitch'.
   */
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler method, so an error message points at
    // what was being bound.
    view = Utils.findRequiredView(source, R.id.mic_switch_push, "field 'micSwitch' and method 'onViewClicked'");
    // castView checks that the found view is a Switch, so a different widget type under this id
    // fails here rather than later when the field is used.
    target.micSwitch = Utils.castView(view, R.id.mic_switch_push, "field 'micSwitch'", Switch.class);
    micSwitchView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession before passing v
    // on. All ten clickable views share this one handler, which receives the clicked view and so
    // can tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_switch_push, "field 'cameraSwitch' and method 'onViewClicked'");
    target.cameraSwitch = Utils.castView(view, R.id.camera_switch_push, "field 'cameraSwitch'", Switch.class);
    cameraSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.beauty_switch, "field 'beautySwitch' and method 'onViewClicked'");
    target.beautySwitch = Utils.castView(view, R.id.beauty_switch, "field 'beautySwitch'", Switch.class);
    beautySwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The four radio buttons are bound the same way as the switches, only cast to RadioButton.
    view = Utils.findRequiredView(source, R.id.rd_sdtv, "field 'rdSdtv' and method 'onViewClicked'");
    target.rdSdtv = Utils.castView(view, R.id.rd_sdtv, "field 'rdSdtv'", RadioButton.class);
    rdSdtvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_hdtv, "field 'rdHdtv' and method 'onViewClicked'");
    target.rdHdtv = Utils.castView(view, R.id.rd_hdtv, "field 'rdHdtv'", RadioButton.class);
    rdHdtvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_dynamic, "field 'rdDynamic' and method 'onViewClicked'");
    target.rdDynamic = Utils.castView(view, R.id.rd_dynamic, "field 'rdDynamic'", RadioButton.class);
    rdDynamicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_steady, "field 'rdSteady' and method 'onViewClicked'");
    target.rdSteady = Utils.castView(view, R.id.rd_steady, "field 'rdSteady'", RadioButton.class);
    rdSteadyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are looked up and cast in one call and are not kept here, since
    // unbind has no listener to remove from them.
    target.recyLines = Utils.findRequiredViewAsType(source, R.id.recy_lines, "field 'recyLines'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.all_forbid_switch, "field 'allForbidSwitch' and method 'onViewClicked'");
    target.allForbidSwitch = Utils.castView(view, R.id.all_forbid_switch, "field 'allForbidSwitch'", Switch.class);
    allForbidSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forbid_hand_switch, "field 'forbidHandSwitch' and method 'onViewClicked'");
    target.forbidHandSwitch = Utils.castView(view, R.id.forbid_hand_switch, "field 'forbidHandSwitch'", Switch.class);
    forbidHandSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llOptTeacherHelp = Utils.findRequiredViewAsType(source, R.id.ll_opt_teacher_help, "field 'llOptTeacherHelp'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_dlna, "field 'tvDlna' and method 'onViewClicked'");
    // This one is a TextView, yet it is wired to the same click handler as the switches.
    target.tvDlna = Utils.castView(view, R.id.tv_dlna, "field 'tvDlna'", TextView.class);
    tvDlnaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llLineSelect = Utils.findRequiredViewAsType(source, R.id.ll_line_select, "field 'llLineSelect'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the field can be cleared first; the check below makes a
    // second unbind throw instead of running again.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the views.
    target.micSwitch = null;
    target.cameraSwitch = null;
    target.beautySwitch = null;
    target.rdSdtv = null;
    target.rdHdtv = null;
    target.rdDynamic = null;
    target.rdSteady = null;
    target.recyLines = null;
    target.allForbidSwitch = null;
    target.forbidHandSwitch = null;
    target.llOptTeacherHelp = null;
    target.tvDlna = null;
    target.llLineSelect = null;

    // Each anonymous listener holds the fragment, so removing it stops the views from keeping the
    // fragment reachable; the stored view reference is then dropped too.
    micSwitchView.setOnClickListener(null);
    micSwitchView = null;
    cameraSwitchView.setOnClickListener(null);
    cameraSwitchView = null;
    beautySwitchView.setOnClickListener(null);
    beautySwitchView = null;
    rdSdtvView.setOnClickListener(null);
    rdSdtvView = null;
    rdHdtvView.setOnClickListener(null);
    rdHdtvView = null;
    rdDynamicView.setOnClickListener(null);
    rdDynamicView = null;
    rdSteadyView.setOnClickListener(null);
    rdSteadyView = null;
    allForbidSwitchView.setOnClickListener(null);
    allForbidSwitchView = null;
    forbidHandSwitchView.setOnClickListener(null);
    forbidHandSwitchView = null;
    tvDlnaView.setOnClickListener(null);
    tvDlnaView = null;
  }
}
