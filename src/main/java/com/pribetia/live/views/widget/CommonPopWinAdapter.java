/*
 * Binds each CommonPopDialogBean in the popup list to the bzt_live_item_pop_win row, showing only
 * its icon drawable in iv_added_icon.
 */
package com.pribetia.live.views.widget;

import androidx.annotation.Nullable;

import com.pribetia.live.R;
import com.pribetia.live.model.CommonPopDialogBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CommonPopWinAdapter extends BaseQuickAdapter<CommonPopDialogBean, BaseViewHolder> {
    public CommonPopWinAdapter(@Nullable List<CommonPopDialogBean> data) {
        super(data);
        // Setting mLayoutResId after super gives the adapter the row layout it inflates for every
        // item.
        mLayoutResId = R.layout.bzt_live_item_pop_win;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonPopDialogBean item) {
        helper.setImageDrawable(R.id.iv_added_icon, mContext.getResources().getDrawable(item.getIconRes()));
    }
}
