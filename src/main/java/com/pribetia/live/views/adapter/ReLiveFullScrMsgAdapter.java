/*
 * Renders replayed chat messages as rows of styled text, with a picture for non-text messages.
 * convert builds one SpannableStringBuilder in stages: the sender label, an optional private-chat
 * marker and recipient, then the text content or a single space for a picture. subString records
 * the text already styled, so each stage's colour and size spans cover only its new characters.
 * Colours depend on whether LiveScreenManager reports landscape, and the font size depends on
 * whether the device is a tablet. Pictures are sized from their stored dimensions and loaded
 * through Glide while a spinner tracks the load.
 */
package com.pribetia.live.views.adapter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.manager.LiveScreenManager;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.util.BztImageLoader;
import com.pribetia.live.util.DisplayUtil;
import com.pribetia.live.util.HandleUrlUtils;
import com.pribetia.live.util.SpanStringUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.activity.ImgPreviewActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.socks.library.KLog;

import java.util.List;

public class ReLiveFullScrMsgAdapter extends BaseQuickAdapter<ChatMsgListEntity.ChatMessage, ReLiveFullScrMsgAdapter.ItemViewHolder> {
    /**
     * Font size in dp for every span. Each bind resets it to 16 on tablets and 14 otherwise, so
     * the initial 14 is only a default.
     */
    private int commonFontSize =14;
    public ReLiveFullScrMsgAdapter(List<ChatMsgListEntity.ChatMessage> data) {
        super(data);
        // Assigned after super so rows inflate the replay chat layout.
        mLayoutResId = R.layout.bzt_live_item_relive_chat;
    }

    @Override
    protected void convert(ItemViewHolder helper, ChatMsgListEntity.ChatMessage item) {
        helper.tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if(DeviceUtils.isTablet()){
            commonFontSize = 16;
        }else{
            commonFontSize = 14;
        }

        try {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            // Holds the text styled so far. Each later stage starts its spans at
            // subString.length() and then refreshes it. It is set in both sender branches before
            // any use.
            String subString = null;
            // Messages without a user skip all content binding; only the container background
            // below is updated.
            if (item.getUser() != null) {
                // The sender is the current user when its code equals UserInfoConfig's code,
                // ignoring case. Such rows show the label 我 in the assist colour instead of a
                // name.
                if (!TextUtils.isEmpty(item.getUser().getUserCode()) && item.getUser().getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                    sb.append("我").append(" ");
                    int index = 0; //"我"
                    // Colour spans use EXCLUSIVE_INCLUSIVE, so they grow over text later appended
                    // at their end, and each later stage lays its own colour span over its range.
                    // Size spans use INCLUSIVE_EXCLUSIVE and do not grow this way.
                    sb.setSpan(new ForegroundColorSpan( mContext.getResources().getColor(R.color.bzt_live_color_assist_1)) ,index, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true), index, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    subString =  sb.toString();
                } else {
                    // An empty user name yields a single space. Otherwise the name is followed by
                    // whatever role description UserInfoUtil returns for the role.
                    sb.append(TextUtils.isEmpty(item.getUser().getUserName()) ? " " : item.getUser().getUserName() + UserInfoUtil.getInstance(mContext).getUserRoleDescExceptStudent(item.getUser().getUserRole()));
                    int index = 0; //用户名+title
                    sb.setSpan(new ForegroundColorSpan( mContext.getResources().getColor(R.color.bzt_live_color_main)) ,index, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true) , index, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    subString =  sb.toString();
                }

                // Private messages add the marker 私聊 in the body colour, then the recipient. The
                // recipient is shown as 我 in the assist colour when it is the current user;
                // otherwise its name and role appear in the main colour.
                if(item.getFlagPrivateChat() == 1){
                    sb.append(" 私聊 ");
                    if(LiveScreenManager.getInstance().isLandscape()){
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_white)), subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }else{
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_333333)), subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // Example: a two-character sender name with an empty role description leaves
                    // subString at length 2. The marker " 私聊 " then occupies indices 2 to 6, and
                    // subString becomes length 6.
                    sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true) , subString.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    subString  = sb.toString();
                    if (!TextUtils.isEmpty(item.getToUser().getUserCode()) && item.getToUser().getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                        sb.append(" 我");
                        sb.setSpan(new ForegroundColorSpan( mContext.getResources().getColor(R.color.bzt_live_color_assist_1)) ,subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true) , subString.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        subString  = sb.toString();
                    }else{
                        // An empty recipient name appends only the leading space. Otherwise the
                        // name and role are followed by a trailing space.
                        sb.append(" ").append(TextUtils.isEmpty(item.getToUser().getUserName()) ? "" : String.format("%s%s", item.getToUser().getUserName(), UserInfoUtil.getInstance(mContext).getUserRoleDescExceptStudent(item.getToUser().getUserRole())) + " ");

                        sb.setSpan(new ForegroundColorSpan( mContext.getResources().getColor(R.color.bzt_live_color_main)) ,subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true) , subString.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        subString  = sb.toString();
                    }
                }

                // Hidden here for every row with a user; only the picture branch can show it
                // again, for failed messages.
                helper.ivResend.setVisibility(View.GONE);
                if (item.getType() == Constants.ChatContentType.TYPE_TEXT) {
                    // The content comes from a TextMessageEntity parsed from the message JSON. A
                    // leading space separates it from the labels.
                    String content = " " + GsonUtils.fromJson(item.getMessageJSON(), ChatMessageContent.TextMessageEntity.class).getContent();
                    sb.append(content);
                    // The builder goes to SpanStringUtils.getEmotionContent after the content is
                    // appended and before the body colour and size spans are laid over that
                    // content.
                    SpanStringUtils.getEmotionContent(mContext, helper.tvChat,content, sb);
                    if(LiveScreenManager.getInstance().isLandscape()){
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_white)), subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }else{
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_333333)), subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true) , subString.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    helper.tvChat.setText(sb);
                    // Text rows hide the picture wrapper, which a previous picture binding may
                    // have shown on this reused holder.
                    helper.rlImgLoading.setVisibility(View.GONE);
                } else {
                    // Picture rows append only a space, so the text view carries just the labels.
                    sb.append(" ");
                    SpanStringUtils.getEmotionContent(mContext, helper.tvChat," ", sb);
                    if(LiveScreenManager.getInstance().isLandscape()){
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_white)), subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }else{
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bzt_live_color_333333)), subString.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    sb.setSpan(new AbsoluteSizeSpan(commonFontSize, true) , subString.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    helper.tvChat.setText(sb);
                    if (!TextUtils.isEmpty(item.getMessageJSON())) {
                        // The JSON is parsed as a PicMessageEntity. A null result or an empty path
                        // falls to the branch that shows the failure drawable.
                        ChatMessageContent.PicMessageEntity picMessageEntity = GsonUtils.fromJson(item.getMessageJSON(), ChatMessageContent.PicMessageEntity.class);
                        if(picMessageEntity != null && !TextUtils.isEmpty(picMessageEntity.getPath())){
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) helper.ivChat.getLayoutParams();
                            // Width is fixed at 110 dp converted to pixels, and the height keeps
                            // the picture's aspect ratio.
                            lp.width = DisplayUtil.dip2px(mContext,110.0F);
                            // Example: at 3 px per dp the width is 330 px. An 800 by 600 picture
                            // gives 600 / 800 * 330 = 247.5, and cutting "247.5" at its last dot
                            // gives 247. A zero width or height can yield Infinity or NaN here,
                            // but the check below then takes the 89 dp branch before the text is
                            // cut.
                            String height = String.valueOf(picMessageEntity.getHeight()/(float)picMessageEntity.getWidth() * lp.width);
                            if(!TextUtils.isEmpty(height) && picMessageEntity.getWidth()!=0 && picMessageEntity.getHeight()!=0){
                                String heightInteger = height.substring(0,height.lastIndexOf("."));
                                if(!TextUtils.isEmpty(heightInteger)){
                                    lp.height = Integer.valueOf(heightInteger);
                                }else{
                                    lp.height = DisplayUtil.dip2px(mContext,89.0F);
                                }
                            }else{
                                lp.height = DisplayUtil.dip2px(mContext,89.0F);
                            }

                            helper.ivChat.setLayoutParams(lp);

                            // HandleUrlUtils.commonChatImg turns the stored path into the load
                            // URL; the preview on click uses the same call.
                            String imgUrl = HandleUrlUtils.commonChatImg(picMessageEntity.getPath());
                            RequestOptions requestOptions = new RequestOptions().error(R.drawable.bzt_live_icon_chat_img_fail).placeholder(R.drawable.bzt_live_icon_loadfail);
                            if( imgUrl.startsWith("http")){
                                imgUrl =  HandleUrlUtils.commonChatImg(picMessageEntity.getPath());
                            }

                            // Pictures sent by the current user hide the spinner. Pictures from
                            // others show it until Glide reports the load result.
                            if (!TextUtils.isEmpty(item.getUser().getUserCode()) && item.getUser().getUserCode().equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                                helper.progressBarLoading.setVisibility(View.GONE);
                            }else{
                                helper.progressBarLoading.setVisibility(View.VISIBLE);
                            }
                            // Both callbacks hide the spinner and return false, so Glide still
                            // places the loaded picture or the error drawable in ivChat.
                            Glide.with(mContext).load(imgUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    helper.progressBarLoading.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    helper.progressBarLoading.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(helper.ivChat);


                            // Tapping the picture opens ImgPreviewActivity with the picture URL.
                            helper.ivChat.setOnClickListener(view -> {
                                //开启一个大图查看的Activity
                                ImgPreviewActivity.start(mContext, HandleUrlUtils.commonChatImg(picMessageEntity.getPath()));
                            });
                        } else {
                            helper.progressBarLoading.setVisibility(View.GONE);
                            // Clearing the listener stops a reused row from opening an earlier
                            // message's picture.
                            helper.ivChat.setOnClickListener(null);
                            // BztImageLoader gets the failure drawable as both placeholder and
                            // error, and an empty string to load.
                            new BztImageLoader.Builder(mContext).error(R.drawable.bzt_live_icon_chat_img_fail).placeHolder(R.drawable.bzt_live_icon_chat_img_fail).into(helper.ivChat).build().load("");
                        }
                    } else {
                        helper.progressBarLoading.setVisibility(View.GONE);
                        helper.ivChat.setOnClickListener(null);
                        new BztImageLoader.Builder(mContext).error(R.drawable.bzt_live_icon_chat_img_fail).placeHolder(R.drawable.bzt_live_icon_chat_img_fail).into(helper.ivChat).build().load("");
                    }
                    // The picture wrapper is shown for every non-text message, including ones
                    // whose picture could not be resolved.
                    helper.rlImgLoading.setVisibility(View.VISIBLE);
                    // Registers the resend icon and the text as child-click targets, so taps on
                    // them reach the adapter's item-child click listener.
                    helper.addOnClickListener(R.id.iv_resend);
                    helper.addOnClickListener(R.id.tv_chat);

                    // The resend icon is shown only when the message is marked as failed.
                    if(item.isStatusFail()){
                        helper.ivResend.setVisibility(View.VISIBLE);
                    }else{
                        helper.ivResend.setVisibility(View.GONE);
                    }
                }
            }

            // The container background follows orientation at bind time. Rows already bound keep
            // theirs until they are rebound.
            if(LiveScreenManager.getInstance().isLandscape()){
                helper.llContain.setBackground(mContext.getResources().getDrawable(R.drawable.bzt_live_shape_chat_landscape));
            }else{
                helper.llContain.setBackground(mContext.getResources().getDrawable(R.drawable.bzt_live_shape_chat_portrait));
            }
        } catch (Exception e) {
            // Any exception raised while building the row is printed and logged through KLog. The
            // row keeps whatever was set before the failure.
            e.printStackTrace();
            KLog.e(e.toString());
        }
    }


    public class ItemViewHolder extends BaseViewHolder {

        @BindView(R2.id.tv_chat)
        TextView tvChat;
        @BindView(R2.id.iv_chat)
        ImageView ivChat;
        @BindView(R2.id.iv_resend)
        ImageView ivResend;
        @BindView(R2.id.ll_contain)
        LinearLayout llContain;
        @BindView(R2.id.progress_bar_loading)
        ProgressBar progressBarLoading;
        @BindView(R2.id.rl_img_loading)
        RelativeLayout rlImgLoading;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the six view fields through
            // ReLiveFullScrMsgAdapter$ItemViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);

        }

    }
}
