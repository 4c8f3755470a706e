/*
 * Renders chat rows of three kinds (ordinary, recalled and system) into two layouts, building each
 * line as a SpannableStringBuilder in which a speaker prefix gets one color and the body another.
 * convert picks the path by view type. Recalled and system rows go through showSystemHint with
 * text chosen by getRecallMessageDesc or taken from the message's system text. Ordinary rows build
 * the sender and private-chat target prefix, then either text or an image loaded through Glide at
 * a fixed width. Span ranges start at the lengths of earlier prefix strings, so the order of
 * appends matters, and colors and backgrounds follow the landscape state at bind time.
 */
package com.pribetia.live.views.adapter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pribetia.live.R;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.util.BztImageLoader;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.HandleUrlUtils;
import com.pribetia.live.util.SpanStringUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.activity.BztLiveRoomActivity;
import com.pribetia.live.views.activity.ImgPreviewActivity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<ChatMsgListEntity.ChatMessage, BaseViewHolder> {
    /**
     * Size in dp, because every AbsoluteSizeSpan here passes true for dip. It is reset on each
     * convert to 16 on tablets and 14 otherwise.
     */
    private int commonFontSize = 14;
    public ChatMessageAdapter(List<ChatMsgListEntity.ChatMessage> data) {
        super(data);
        // Recalled and system messages share one layout and differ only in how their text is
        // chosen.
        addItemType(ChatMsgListEntity.ChatMessage.MessageType.COMMON, R.layout.bzt_live_item_chat_message);
        addItemType(ChatMsgListEntity.ChatMessage.MessageType.RECALL, R.layout.bzt_live_item_chat_system_message);
        addItemType(ChatMsgListEntity.ChatMessage.MessageType.SYSTEM, R.layout.bzt_live_item_chat_system_message);

    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMsgListEntity.ChatMessage item) {
        commonFontSize = DeviceUtils.isTablet() ? 16 : 14;
        // A view type other than these three leaves the row unbound.
        switch (helper.getItemViewType()) {
            case ChatMsgListEntity.ChatMessage.MessageType.COMMON:
                convertCommonMessage(helper, item);
                break;
            case ChatMsgListEntity.ChatMessage.MessageType.RECALL:
                convertRecallMessage(helper, item);
                break;
            case ChatMsgListEntity.ChatMessage.MessageType.SYSTEM:
                convertSystemMessage(helper, item);
                break;
        }
    }

    /**
     * 处理撤回消息
     *
     * @param helper
     * @param item
     */
    private void convertRecallMessage(BaseViewHolder helper, ChatMsgListEntity.ChatMessage item) {
        showSystemHint(helper,getRecallMessageDesc(item));
    }

    /**
     * 处理系统消息
     *
     * @param helper
     * @param item
     */
    private void convertSystemMessage(BaseViewHolder helper, ChatMsgListEntity.ChatMessage item) {
        showSystemHint(helper,getSystemMessageDesc(item));
    }

    /**
     * 展示系统消息
     *
     * @param helper
     * @param r
     */
    private void showSystemHint(BaseViewHolder helper,String r) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // This prefix is three characters long, which is why the body spans below start at offset
        // 3.
        builder.append("系统 ");
        // The end of this color span is inclusive, so it stretches over the body appended next.
        // The body's own color span is set later and lies over that text.
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_main)), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Exclusive at the end, so appended text does not grow it, and the body needs its own size
        // span.
        builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(r == null ? "" : r);
        // The body is white in landscape and dark grey otherwise, matching the two row backgrounds
        // below.
        builder.setSpan(new ForegroundColorSpan(LiveScreenManager.getInstance().isLandscape() ? mContext.getResources().getColor(R.color.bzt_live_color_white) : mContext.getResources().getColor(R.color.bzt_live_color_333333)), 3, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), 3, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        helper.setText(R.id.tv_chat_system, builder);
        if (LiveScreenManager.getInstance().isLandscape()) {
            helper.setBackgroundRes(R.id.ll_contain_system, R.drawable.bzt_live_shape_chat_landscape);
        } else {
            helper.setBackgroundRes(R.id.ll_contain_system, R.drawable.bzt_live_shape_chat_portrait);
        }
    }

    /**
     * 获取撤回消息的描述
     *
     * @param message
     * @return
     */

    private String getRecallMessageDesc(ChatMsgListEntity.ChatMessage message) {
        // Checks run in order: if the recaller is the current user, the row reads that you
        // recalled a message. Otherwise, if the sender is the current user, it reads that your
        // message was recalled. Otherwise a named recaller gives name, role suffix and "recalled a
        // message". Failing all three, null is returned and the row shows only the prefix.
        if (message == null) {
            return null;
        }
        if (message.getRecallUser() != null
                && !TextUtils.isEmpty(message.getRecallUser().getUserCode())
                && message.getRecallUser().getUserCode().equals(UserInfoConfig.getInstance().getUserCode())) {//被撤回的人是我自己，自己撤回的！
            return "你已撤回了一条消息";
        } else if (message.getUser() != null
                && !TextUtils.isEmpty(message.getUser().getUserCode())
                && message.getUser().getUserCode().equals(UserInfoConfig.getInstance().getUserCode())) {
            return "你有一条消息被撤回";
        } else if (message.getRecallUser()!=null&&!TextUtils.isEmpty(message.getRecallUser().getUserName())){//撤回人不是自己
            return String.format("%s%s%s", message.getRecallUser().getUserName(), UserInfoUtil.getInstance(mContext).getUserRoleDescExceptStudent(message.getRecallUser().getUserRole()), "撤回了一条消息");
        }else{
            return null;
        }

    }

    /**
     * 获取系统消息的描述
     *
     * @param message
     * @return
     */

    private String getSystemMessageDesc(ChatMsgListEntity.ChatMessage message) {
        if (message == null) {
            return null;
        }
            // May be null; showSystemHint then appends an empty string.
            return message.getSystemMessage();

    }

    /**
     * 处理普通聊天消息
     *
     * @param message
     */
    private void convertCommonMessage(BaseViewHolder helper, ChatMsgListEntity.ChatMessage message) {
        // Any exception while building the row is printed, which can leave the row only partly
        // bound.
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            BaseContent.User user = message.getUser();
            // A placeholder with empty fields stands in for a missing sender so the checks below
            // need no null tests.
            if (user == null) {
                user = new BaseContent.User();
                user.setAvatar("");
                user.setUserCode("");
                user.setUserName("");
            }
            // Holds the text built so far; its length is where the next span begins.
            String temUserInfo;
            // The current user's own messages are labelled "我 " ("me") in the assist_1 color
            // instead of by name.
            if (!TextUtils.isEmpty(user.getUserCode()) && user.getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                builder.append("我 ");
                builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_assist_1)), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                temUserInfo = builder.toString();
            } else {
                // The ternary covers name plus role together: an empty name gives a single space
                // with no role suffix.
                builder.append(TextUtils.isEmpty(user.getUserName()) ? " " : user.getUserName() + UserInfoUtil.getInstance(mContext).getUserRoleDescExceptStudent(user.getUserRole()));
                builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_main)), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                temUserInfo = builder.toString();
            }
            /**
             * 私聊
             */
            if (message.getFlagPrivateChat() == 1) {
                builder.append(" 私聊 ");
                builder.setSpan(new ForegroundColorSpan(LiveScreenManager.getInstance().isLandscape() ? mContext.getResources().getColor(R.color.bzt_live_color_white) : mContext.getResources().getColor(R.color.bzt_live_color_333333)), temUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), temUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                String toUserInfo = builder.toString();
                // The current user as target is shown as " 我"; anyone else is shown as name, role
                // and a trailing space, or a lone space when the name is empty.
                if (!TextUtils.isEmpty(message.getToUser().getUserCode()) && message.getToUser().getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                    builder.append(" 我");
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_assist_1)), toUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), toUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    temUserInfo = builder.toString();
                } else {
                    builder.append(" " + (TextUtils.isEmpty(message.getToUser().getUserName()) ? "" : String.format("%s%s", message.getToUser().getUserName(), UserInfoUtil.getInstance(mContext).getUserRoleDescExceptStudent(message.getToUser().getUserRole())) + " "));
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_main)), toUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), toUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    temUserInfo = builder.toString();
                }
            }
            /**
             * 文字
             */
            if (message.getType() == Constants.ChatContentType.TYPE_TEXT) {//文字
                // The text is read from the message's JSON. The leading space separates it from
                // the header, and its spans run from the end of the header to the end of the line.
                ChatMessageContent.TextMessageEntity entity = GsonUtils.fromJson(message.getMessageJSON(), ChatMessageContent.TextMessageEntity.class);
                String text_temp = " " + entity.getContent();
                builder.append(text_temp);
                SpanStringUtils.getEmotionContent(mContext, (TextView) helper.getView(R.id.tv_chat), text_temp, builder);
                builder.setSpan(new ForegroundColorSpan(LiveScreenManager.getInstance().isLandscape() ? mContext.getResources().getColor(R.color.bzt_live_color_white) : mContext.getResources().getColor(R.color.bzt_live_color_333333)), temUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), temUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.tv_chat, builder);
                // Text rows hide the image area that picTypeChat shows, so a recycled row loses
                // any earlier image.
                helper.setGone(R.id.rl_img_loading, false);
            } else { /**
             * 图片
             */
                picTypeChat(helper, message, builder, temUserInfo);
            }
            if (LiveScreenManager.getInstance().isLandscape()) {
                helper.setBackgroundRes(R.id.ll_contain, R.drawable.bzt_live_shape_chat_landscape);
            } else {
                helper.setBackgroundRes(R.id.ll_contain, R.drawable.bzt_live_shape_chat_portrait);
            }
            // The resend icon is shown only for failed sends, and its click goes to the adapter's
            // child click listener.
            if (message.isStatusFail()) {
                helper.setGone(R.id.iv_resend, true);
            } else {
                helper.setGone(R.id.iv_resend, false);
            }
            helper.addOnClickListener(R.id.iv_resend);
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Shows the failure icon as both placeholder and error image and hides the spinner.
     * The image size and preview click are reset so a recycled row keeps nothing from before.
     */
    private void errorDefaultImg(BaseViewHolder helper) {
        helper.setGone(R.id.progress_bar_loading, false);
        ImageView imageView = helper.getView(R.id.iv_chat);
        // Clearing cancels any Glide request still bound to this view, so a late result for a
        // recycled row cannot replace the failure icon.
        Glide.with(mContext).clear(imageView);
        imageView.setOnClickListener(null);
        RelativeLayout.LayoutParams defaultParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The same 110 by 89 dp box is used when an image's size is unknown.
        defaultParams.width = DisplayUtil.dip2px(mContext, 110);
        defaultParams.height = DisplayUtil.dip2px(mContext, 89);
        imageView.setLayoutParams(defaultParams);
        new BztImageLoader.Builder(mContext).
                error(R.drawable.bzt_live_icon_chat_img_fail)
                .placeHolder(R.drawable.bzt_live_icon_chat_img_fail)
                .into((ImageView) helper.getView(R.id.iv_chat))
                .build()
                .load("");
    }

    /**
     * Builds the body of an image row: a one-space text body, then an image box 110 dp wide with
     * height from the image's aspect ratio, loaded through Glide and opening a preview on click. A
     * missing JSON or path shows the failure icon instead.
     */
    private void picTypeChat(BaseViewHolder helper, ChatMsgListEntity.ChatMessage message, SpannableStringBuilder builder, String temUserInfo) {
        // Both branches yield a single space, so the body text is always " ".
        String text_temp = TextUtils.isEmpty(" ") ? " " : " ";
        builder.append(text_temp);
        SpanStringUtils.getEmotionContent(mContext, (TextView) helper.getView(R.id.tv_chat), text_temp, builder);
        builder.setSpan(new ForegroundColorSpan(LiveScreenManager.getInstance().isLandscape() ? mContext.getResources().getColor(R.color.bzt_live_color_white) : mContext.getResources().getColor(R.color.bzt_live_color_333333)), temUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(commonFontSize, true), temUserInfo.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_chat, builder);

        if (!TextUtils.isEmpty(message.getMessageJSON())) {
            ChatMessageContent.PicMessageEntity entity = GsonUtils.fromJson(message.getMessageJSON(), ChatMessageContent.PicMessageEntity.class);
            if (entity != null && !TextUtils.isEmpty(entity.getPath())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helper.getView(R.id.iv_chat).getLayoutParams();
                layoutParams.width = DisplayUtil.dip2px(mContext, 110);//要求固定110
                // Scales height to the fixed width as a float string. Example: a 400x300 image at
                // 220 px wide gives 300/400*220 = "165.0", which becomes 165 below.
                String params_height = String.valueOf(((float) entity.getHeight() / entity.getWidth()) * layoutParams.width);
                //要求按照比例关系去计算高度
                if (!TextUtils.isEmpty(params_height) && entity.getWidth() != 0 && entity.getHeight() != 0) {
                    // Keeps the digits before the decimal point, dropping the fraction.
                    String params_height_temp = params_height.substring(0, params_height.lastIndexOf("."));
                    if (!TextUtils.isEmpty(params_height_temp)) {
                        layoutParams.height = Integer.valueOf(params_height_temp);
                    } else {
                        layoutParams.height = DisplayUtil.dip2px(mContext, 89);//要求固定89
                    }

                } else {
                    layoutParams.height = DisplayUtil.dip2px(mContext, 89);//要求固定89
                }
                helper.getView(R.id.iv_chat).setLayoutParams(layoutParams);
                String url = HandleUrlUtils.commonChatImg(entity.getPath());
                // 加载网络图片
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.bzt_live_icon_chat_img_fail)
                        .placeholder(R.drawable.bzt_live_icon_loadfail);
                // The sender's own images hide the spinner at once; others show it until Glide
                // reports success or failure.
                if (message.getUser() != null && !TextUtils.isEmpty(message.getUser().getUserCode()) && message.getUser().getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                    helper.setGone(R.id.progress_bar_loading, false);
                } else {
                    helper.setGone(R.id.progress_bar_loading, true);
                }
                // Both callbacks return false, so Glide still sets the loaded or error drawable
                // after the spinner is hidden.
                Glide.with(mContext).load(url).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        helper.setGone(R.id.progress_bar_loading, false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        helper.setGone(R.id.progress_bar_loading, false);
                        return false;
                    }


                }).into((ImageView) helper.getView(R.id.iv_chat));

                helper.getView(R.id.iv_chat).setOnClickListener(view -> {
                    BztLiveRoomActivity.ignoreBackgroundStopAndResume = true;
                    // The preview receives the same converted URL that was loaded into the row.
                    ImgPreviewActivity.start(mContext, HandleUrlUtils.commonChatImg(entity.getPath()));
                });
            } else {
                errorDefaultImg(helper);
            }

        } else {
            errorDefaultImg(helper);
        }
        // The image area is shown for every image row, including the failure case. Taps on the
        // text and long presses on the image go to the adapter's listeners.
        helper.setGone(R.id.rl_img_loading, true);
        helper.addOnClickListener(R.id.tv_chat);
        helper.addOnLongClickListener(R.id.iv_chat);
    }

}
