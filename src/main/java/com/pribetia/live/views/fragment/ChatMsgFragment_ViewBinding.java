/*
 * Connects seven view fields of a ChatMsgFragment to views inside a root view, and later clears
 * them. The constructor looks each one up by id and type through ButterKnife's Utils, which throws
 * when a required view is absent or is of another class. unbind then nulls the same fields, and it
 * can do so only once.
 */
package com.pribetia.live.views.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class ChatMsgFragment_ViewBinding implements Unbinder {
  private ChatMsgFragment target;

  public ChatMsgFragment_ViewBinding(ChatMsgFragment target, View source) {
    this.target = target;

    target.recyFullList = Utils.findRequiredViewAsType(source, R.id.recy_full_list, "field 'recyFullList'", RecyclerView.class);
    target.tvPvChatObj = Utils.findRequiredViewAsType(source, R.id.tv_pv_chat_obj, "field 'tvPvChatObj'", TextView.class);
    target.ivPriChatClose = Utils.findRequiredViewAsType(source, R.id.iv_pri_chat_close, "field 'ivPriChatClose'", ImageView.class);
    target.rlPvChatObj = Utils.findRequiredViewAsType(source, R.id.rl_pv_chat_obj, "field 'rlPvChatObj'", RelativeLayout.class);
    target.rlChatContain = Utils.findRequiredViewAsType(source, R.id.rl_chat_contain, "field 'rlChatContain'", RelativeLayout.class);
    // rlChat only has to be some ViewGroup, so any layout container with this id will bind.
    target.rlChat = Utils.findRequiredViewAsType(source, R.id.rl_chat, "field 'rlChat'", ViewGroup.class);
    target.newMsgTipView = Utils.findRequiredViewAsType(source, R.id.cl_msg_tip, "field 'newMsgTipView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChatMsgFragment target = this.target;
    // target is cleared just below, so a second unbind call lands here and throws rather than
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyFullList = null;
    target.tvPvChatObj = null;
    target.ivPriChatClose = null;
    target.rlPvChatObj = null;
    target.rlChatContain = null;
    target.rlChat = null;
    target.newMsgTipView = null;
  }
}
