/*
 * ButterKnife binding for AnswerCardFragment. The constructor looks up the WebView, the spinner
 * and the title bar in source and assigns them to the fragment's fields, throwing if an id is
 * absent or has the wrong type. unbind nulls those fields again and can run only once.
 */
package com.pribetia.live.views.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;
import com.pribetia.live.util.commonWebView.ObserveWebView;
import com.pribetia.live.views.widget.BztTitleBar;
import com.pribetia.live.views.widget.LVCircularJump;

public class AnswerCardFragment_ViewBinding implements Unbinder {
  private AnswerCardFragment target;

  public AnswerCardFragment_ViewBinding(AnswerCardFragment target, View source) {
    this.target = target;

    target.webAnswerCard = Utils.findRequiredViewAsType(source, R.id.web_answer_card, "field 'webAnswerCard'", ObserveWebView.class);
    target.lvLoading = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'lvLoading'", LVCircularJump.class);
    target.titleBarWork = Utils.findRequiredViewAsType(source, R.id.title_bar_work, "field 'titleBarWork'", BztTitleBar.class);
  }

  @Override
  public void unbind() {
    AnswerCardFragment target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webAnswerCard = null;
    target.lvLoading = null;
    target.titleBarWork = null;
  }
}
