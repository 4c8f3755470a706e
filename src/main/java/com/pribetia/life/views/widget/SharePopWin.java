/*
 * Shows a bottom-anchored share popup that dims the host Activity window while it is open. It
 * offers two share buttons that call ShareNatObject.onShareNormal with the values from
 * ShareParams, plus a button that copies the url. Each button closes the popup through the
 * overridden dismiss, and so do outside touches. That dismiss restores the window's full opacity.
 * The context must be an Activity, because both dimming and restoring cast it to reach its window.
 */
package com.pribetia.life.views.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetia.life.R;
import com.pribetia.life.utils.ClipboardUtil;
import com.pribetia.wx.share.ShareNatObject;
import com.socks.library.KLog;

public class SharePopWin extends PopupWindow {

    private View view;
    /**
     * Cast to Activity in dismiss and backgroundAlphas, so any other Context type throws there.
     */
    private Context mContext;

    private ShareParams shareParams;

    // 屏幕的参数
    protected WindowManager.LayoutParams lp;

    public SharePopWin(Context context, ShareParams shareParams) {
        this.mContext = context;
        this.shareParams = shareParams;
        // Inflated without a parent; the width and height set below size the popup instead.
        view = LayoutInflater.from(context).inflate(R.layout.life_dialog_share_medal, null, false);
        setContentView(view);
        setAnimationStyle(R.style.popwindowStyle);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A non-null background, together with outside-touchable and focusable, lets a tap outside
        // the popup or the back key close it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        initViews();
    }

    private void initViews() {
        TextView share_medal_cancel = view.findViewById(R.id.tv_share_medal_cancel);
        ImageView iv_share_medal_wx = view.findViewById(R.id.iv_share_medal_wx);
        ImageView iv_share_medal_wx_friend = view.findViewById(R.id.iv_share_medal_wx_friend);
        ImageView iv_link = view.findViewById(R.id.iv_link);

        share_medal_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭
                dismiss();
            }
        });

        iv_share_medal_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same call as the friend button except for the sixth argument, which is 1 here
                // and 0 there. The launcher icon is passed as the image and the second text
                // argument is empty.
                ShareNatObject.getInstance(mContext).onShareNormal(shareParams.getTitle(), "", shareParams.getDesc(), shareParams.getUrl(), R.mipmap.life_ic_launcher, 1, 2 );
                dismiss();
            }
        });

        iv_share_medal_wx_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 好友
                KLog.e("分享 " + shareParams.getTitle(), "", shareParams.getDesc(), shareParams.getUrl());
                ShareNatObject.getInstance(mContext).onShareNormal(shareParams.getTitle(), "", shareParams.getDesc(), shareParams.getUrl(), R.mipmap.life_ic_launcher, 0, 2 );
                dismiss();
            }
        });

        // Copies only the url; the title and description are not used here.
        iv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 复制链接
                ClipboardUtil.copyToClipboard(mContext, shareParams.getUrl());
                Toast.makeText(mContext, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Every close path ends here. It restores full opacity on the host window that show
        // dimmed, and it sets a fade transition pair before the popup closes.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = 1f;
        ((Activity) mContext).getWindow().setAttributes(params);
        ((Activity) mContext).overridePendingTransition(R.anim.life_popwindow_fade_in,
                R.anim.life_popwindow_fade_out);
        super.dismiss();
    }

    public void show(View parent) {
        // Works as a toggle: when the popup is already showing, this call closes it instead.
        if (!isShowing()) {
            // The window is dimmed before the popup is placed; at 0.4 the host content shows at
            // 40% opacity behind it.
            backgroundAlphas(0.4f);
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            dismiss();
        }
    }

    public void backgroundAlphas(float alpha) {
        // Keeps the attributes object in lp and writes the same object back, so the alpha change
        // takes effect.
        lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Plain holder in which every field is null until its setter runs; the click handlers pass the
     * values on unchecked.
     */
    public static class ShareParams {
        String title;
        String desc;
        String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
