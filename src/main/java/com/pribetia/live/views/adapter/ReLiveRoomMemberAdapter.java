/*
 * Binds replay-room member records to rows showing a circular avatar, the user name and, for three
 * staff roles, a role label. convert fills each ItemViewHolder, whose view fields ButterKnife sets
 * through the companion _ViewBinding class.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.db.entity.LiveUserStatusRecord;
import com.pribetia.live.util.BztImageLoader;
import com.pribetia.live.util.HandleUrlUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ReLiveRoomMemberAdapter extends BaseQuickAdapter<LiveUserStatusRecord, ReLiveRoomMemberAdapter.ItemViewHolder> {
    public ReLiveRoomMemberAdapter(List<LiveUserStatusRecord> data) {
        super(data);
        // Assigned after the super call so rows inflate this layout.
        mLayoutResId = R.layout.bzt_live_item_re_live_room;
    }

    @Override
    protected void convert(ItemViewHolder helper, LiveUserStatusRecord item) {

        helper.tvName.setText(item.getUserName());

        // The avatar URL comes from HandleUrlUtils.getAvatar and is drawn with circle crop; the
        // portrait drawable serves as placeholder and error image.
        new BztImageLoader.Builder(mContext).error(R.drawable.bzt_live_icon_portrait)
                .placeHolder(R.drawable.bzt_live_icon_portrait).useCircleCrop().into(helper.ivHead).build().load(HandleUrlUtils.getAvatar(item.getAvatar()));
        // TEACHER, TCH_HELPER and INSPECTOR each get their own label: 主讲, 助教 and 巡视员.
        if (item.getUserRole() == Constants.UserRole.TEACHER) {
            helper.tvRole.setText("主讲");
            helper.tvRole.setVisibility(View.VISIBLE);
        } else if (item.getUserRole() == Constants.UserRole.TCH_HELPER) {
            helper.tvRole.setText("助教");
            helper.tvRole.setVisibility(View.VISIBLE);
        } else if (item.getUserRole() == Constants.UserRole.INSPECTOR) {
            helper.tvRole.setText("巡视员");
            helper.tvRole.setVisibility(View.VISIBLE);
        } else {
            // Rows are reused, so every other role hides a label an earlier binding may have
            // shown.
            helper.tvRole.setVisibility(View.GONE);
        }
    }


    public class ItemViewHolder extends BaseViewHolder {
        @BindView(R2.id.iv_head)
        ImageView ivHead;
        @BindView(R2.id.tv_name)
        TextView tvName;
        @BindView(R2.id.tv_role)
        TextView tvRole;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills ivHead, tvName and tvRole through
            // ReLiveRoomMemberAdapter$ItemViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
