/*
 * Binds the fragment's four @BindView fields: the constructor finds each required view in source
 * by id and casts it to the field's type, and unbind sets them to null again.
 */
package com.pribetia.live.views.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class ReLiveMemberListFragment_ViewBinding implements Unbinder {
  private ReLiveMemberListFragment target;

  public ReLiveMemberListFragment_ViewBinding(ReLiveMemberListFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has the wrong view type, and the message names
    // the field.
    target.tvOnlineCount = Utils.findRequiredViewAsType(source, R.id.tv_online_count, "field 'tvOnlineCount'", TextView.class);
    target.recyclerMember = Utils.findRequiredViewAsType(source, R.id.recycler_member, "field 'recyclerMember'", RecyclerView.class);
    target.llLoadingProgress = Utils.findRequiredViewAsType(source, R.id.ll_loading_progress, "field 'llLoadingProgress'", LinearLayout.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ReLiveMemberListFragment target = this.target;
    // Clearing target on the first call makes any second unbind throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOnlineCount = null;
    target.recyclerMember = null;
    target.llLoadingProgress = null;
    target.swipeRefresh = null;
  }
}
