/*
 * Binds each line item to a single-text row, showing its key (empty text when the key is blank) in
 * blue when the item's select flag is set and in white otherwise. The current position is stored
 * apart from the select flags, and the owner updates both.
 */
package com.dueeeke.videocontroller.adpter;

import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dueeeke.videocontroller.R;
import com.dueeeke.videocontroller.bean.KeyValueSettingItem;

import java.util.List;

public class LineListAdapter extends BaseQuickAdapter<KeyValueSettingItem, BaseViewHolder> {
    /**
     * Index of the row treated as active; it starts at the constructor's index and changes only
     * through setCurrentPosition.
     */
    private int currentPosition;

    public LineListAdapter(List<KeyValueSettingItem> data, int index) {
        super(R.layout.dkplayer_layout_item_single_text, data);

        currentPosition = index;
    }

    @Override
    protected void convert(BaseViewHolder helper, KeyValueSettingItem item) {
        if (item == null) {
            return;
        }
        helper.setText(R.id.tv_item_single_text, TextUtils.isEmpty(item.getKey()) ? "" : item.getKey());
        // The color comes from the item's own flag, not from currentPosition, so a row is redrawn
        // as selected only after its flag is changed and the adapter is refreshed.
        helper.setTextColor(R.id.tv_item_single_text, item.isSelect() ? Color.parseColor("#42a5f5") : Color.parseColor("#ffffff"));
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
