/*
 * Connects ReLiveRoomMemberAdapter.ItemViewHolder to its head image, name and role views. The
 * constructor resolves each by id from the source view and stores it on the holder, failing with
 * the quoted field description if a view is missing or mistyped. unbind nulls the three fields and
 * detaches the holder.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class ReLiveRoomMemberAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private ReLiveRoomMemberAdapter.ItemViewHolder target;

    public ReLiveRoomMemberAdapter$ItemViewHolder_ViewBinding(ReLiveRoomMemberAdapter.ItemViewHolder target,
            View source) {
        this.target = target;

        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvRole = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'tvRole'", TextView.class);
    }

    @Override
    public void unbind() {
        ReLiveRoomMemberAdapter.ItemViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivHead = null;
        target.tvName = null;
        target.tvRole = null;
    }
}
