/*
 * Binds live-room members to rows that show a name and a circular head image. convert fills each
 * ItemViewHolder, and ButterKnife fills that holder's two view fields through the companion
 * _ViewBinding class.
 */
package com.pribetia.live.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribetia.live.R;
import com.pribetia.live.R2;
import com.pribetia.live.model.MemberListEntity;
import com.pribetia.live.util.BztImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LiveRoomMemberAdapter extends BaseQuickAdapter<MemberListEntity.DataBean, LiveRoomMemberAdapter.ItemViewHolder> {
    public LiveRoomMemberAdapter(List<MemberListEntity.DataBean> data) {
        super(data);
        // Assigned after the super call so rows inflate this layout.
        mLayoutResId = R.layout.bzt_live_item_live_room;
    }

    @Override
    protected void convert(ItemViewHolder helper, MemberListEntity.DataBean item) {
        helper.tvName.setText(item.getUserName());
        // Loads the portrait drawable into the head view with circle crop and caching disabled.
        // The same drawable also serves as placeholder and error image.
        new BztImageLoader.Builder(mContext).error(R.drawable.bzt_live_icon_portrait)
                .placeHolder(R.drawable.bzt_live_icon_portrait)
                .disableCache()
                .useCircleCrop()
                .into(helper.ivHead).build().load(R.drawable.bzt_live_icon_portrait);
    }

    public class ItemViewHolder extends BaseViewHolder {

        @BindView(R2.id.iv_head)
        ImageView ivHead;
        @BindView(R2.id.tv_name)
        TextView tvName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife finds LiveRoomMemberAdapter$ItemViewHolder_ViewBinding by this nested
            // class's binary name, and that class fills ivHead and tvName.
            ButterKnife.bind(this, itemView);
        }
    }
}
