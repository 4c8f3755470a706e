/*
 * Binds chat messages to rows through ItemViewHolder, whose fields ButterKnife fills in its
 * constructor. Each row shows the sender's name with a full-width colon, colored assist_1 when the
 * sender's code matches the current user's code ignoring case, and blue otherwise. Text messages
 * show their content through SpanStringUtils.getEmotionContent.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.util.SpanStringUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GenChatListAdapter extends BaseQuickAdapter<ChatMessageContent, GenChatListAdapter.ItemViewHolder> {

    public GenChatListAdapter(List<ChatMessageContent> items) {
        super(items);
        mLayoutResId = R.layout.bzt_live_item_live_chat;
    }

    @Override
    protected void convert(ItemViewHolder helper, ChatMessageContent item) {
        // The sender and its user code must be non-null, or binding throws NullPointerException.
        helper.tvUser.setText(item.getUser().getUserName() + "：");
        if (item.getUser().getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
            helper.tvUser.setTextColor(mContext.getResources().getColor(R.color.bzt_live_color_assist_1));
        } else {
            helper.tvUser.setTextColor(mContext.getResources().getColor(R.color.bzt_live_color_3C87F4));
        }
        // Text messages show their text with emotions; other types leave the line empty.
        String content = item.getType() == Constants.ChatContentType.TYPE_TEXT
                ? GsonUtils.fromJson(item.getMessageJSON(), ChatMessageContent.TextMessageEntity.class).getContent() : "";
        helper.tvChat.setText(SpanStringUtils.getEmotionContent(mContext, helper.tvChat, content));
    }


    /**
     * ButterKnife.bind fills the annotated fields when the holder is built, so they are ready
     * before convert reads them.
     */
    public class ItemViewHolder extends BaseViewHolder {
        @BindView(R2.id.tv_user)
        TextView tvUser;
        @BindView(R2.id.tv_chat)
        TextView tvChat;
        @BindView(R2.id.ll_chat)
        LinearLayout llChat;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
