/*
 * Connects ReLiveFullScrMsgAdapter.ItemViewHolder to the six views of a chat row: text, picture,
 * resend icon, container, loading spinner and picture wrapper. The constructor resolves each view
 * by id from the source view and casts it to the field's type. A view that is absent or of another
 * type fails with the quoted field description. unbind nulls all six fields and detaches the
 * holder, so the views are no longer held once the row is discarded.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class ReLiveFullScrMsgAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ReLiveFullScrMsgAdapter.ItemViewHolder target;

    public ReLiveFullScrMsgAdapter$ItemViewHolder_ViewBinding(ReLiveFullScrMsgAdapter.ItemViewHolder target,
            View source) {
        this.target = target;

        target.tvChat = Utils.findRequiredViewAsType(source, R.id.tv_chat, "field 'tvChat'", TextView.class);
        target.ivChat = Utils.findRequiredViewAsType(source, R.id.iv_chat, "field 'ivChat'", ImageView.class);
        target.ivResend = Utils.findRequiredViewAsType(source, R.id.iv_resend, "field 'ivResend'", ImageView.class);
        target.llContain = Utils.findRequiredViewAsType(source, R.id.ll_contain, "field 'llContain'", LinearLayout.class);
        target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progress_bar_loading, "field 'progressBarLoading'", ProgressBar.class);
        target.rlImgLoading = Utils.findRequiredViewAsType(source, R.id.rl_img_loading, "field 'rlImgLoading'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ReLiveFullScrMsgAdapter.ItemViewHolder target = this.target;
        // Guards against a second unbind: target is already null by then, so this throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvChat = null;
        target.ivChat = null;
        target.ivResend = null;
        target.llContain = null;
        target.progressBarLoading = null;
        target.rlImgLoading = null;
    }
}
