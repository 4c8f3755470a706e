/*
 * Connects LiveRoomMemberAdapter.ItemViewHolder to its row views. The constructor resolves the
 * head image and name text by id from the source view and stores them on the holder; unbind nulls
 * both and detaches the holder. A missing or mistyped view fails with the quoted field
 * description.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class LiveRoomMemberAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private LiveRoomMemberAdapter.ItemViewHolder target;

    public LiveRoomMemberAdapter$ItemViewHolder_ViewBinding(LiveRoomMemberAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        LiveRoomMemberAdapter.ItemViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivHead = null;
        target.tvName = null;
    }
}
