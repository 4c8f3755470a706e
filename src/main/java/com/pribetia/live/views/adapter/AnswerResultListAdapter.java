/*
 * Shows each answer string in one text view, all in the single color given at construction. A null
 * item or missing context leaves the row unbound, and any exception while binding is printed
 * rather than thrown.
 */
package com.pribetia.live.views.adapter;


import com.pribetia.live.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @在线答题结果适配器
 */
public class AnswerResultListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * A resolved color value passed straight to setTextColor, not a resource id.
     */
    private int itemColor;

    public AnswerResultListAdapter(List<String> items, int itemColor) {
        super(items);
        mLayoutResId = R.layout.bzt_live_item_ans_result;
        this.itemColor = itemColor;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        try {
            if (mContext == null) {
                return;
            }
            if (item == null) {
                return;
            }
            helper.setText(R.id.tv_ans, item);
            helper.setTextColor(R.id.tv_ans, itemColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
