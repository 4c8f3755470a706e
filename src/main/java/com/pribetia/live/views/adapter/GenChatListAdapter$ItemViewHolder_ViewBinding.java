/*
 * Fills a chat row holder's three view fields by id at construction and clears them on unbind.
 * findRequiredViewAsType fails when a view is missing or of the wrong type. A second unbind throws
 * IllegalStateException, because the held target is nulled the first time.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class GenChatListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private GenChatListAdapter.ItemViewHolder target;

  public GenChatListAdapter$ItemViewHolder_ViewBinding(GenChatListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // The quoted field name is used only in the message raised when the view cannot be bound.
    target.tvUser = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'tvUser'", TextView.class);
    target.tvChat = Utils.findRequiredViewAsType(source, R.id.tv_chat, "field 'tvChat'", TextView.class);
    target.llChat = Utils.findRequiredViewAsType(source, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GenChatListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUser = null;
    target.tvChat = null;
    target.llChat = null;
  }
}
