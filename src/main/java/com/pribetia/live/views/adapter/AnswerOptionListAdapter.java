/*
 * Shows answer options as checkable rows and keeps the checked positions in a SparseBooleanArray
 * keyed by adapter position. convert binds each row's text and checked state. It also installs a
 * listener that updates that array, undoes user toggles while locked, and swaps the earlier choice
 * for the new one when maxSelected is 1. getSelectedIndex and getSelectedItems read the array
 * back, and OnSelectChangeListener hears of each change along with the new count.
 */
package com.pribetia.live.views.adapter;

import android.util.SparseBooleanArray;

import com.pribetia.live.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @在线答题选项适配器
 */
public class AnswerOptionListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    /**
     * While true, every user toggle is undone at once, so the checked set stays as it was.
     */
    private boolean lockState = false;//锁状态

    private boolean isSingleMode = false;//是否是单选模式

    /**
     * Only the value 1 changes behavior: a new check then replaces the previous one. The default
     * -1 places no limit.
     */
    private int maxSelected = -1;

    /**
     * Holds only true entries, because unchecking deletes the key, so size() is the number of
     * checked options.
     */
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private List<String> data;
    private ArrayList<Integer> selItems = new ArrayList<>();
    private ArrayList<String> selItemsStr = new ArrayList<>();
    private OnSelectChangeListener mOnSelectChangeListener;

    public AnswerOptionListAdapter(List<String> items) {
        super(items);
        data = items;
        mLayoutResId = R.layout.bzt_live_item_ans_picker;
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        if (mContext == null) {
            return;
        }
        if (item == null) {
            return;
        }
        // The tag is refreshed on every bind, so the shared listener reads the row's current
        // position when it fires.
        helper.setTag(R.id.item_check, helper.getPosition());
        helper.setOnCheckedChangeListener(R.id.item_check, (buttonView, isChecked) -> {
            int position = (int) buttonView.getTag();
            // Skips callbacks that match the stored state, such as the one setChecked raises while
            // binding or while a toggle is being undone.
            if (mCheckStates.get(position, false) == isChecked) {
                return;
            }
            if (lockState) {
                buttonView.setChecked(!isChecked);
                return;
            }
            if (isChecked) {
                // Single-choice swap: if option 0 is checked and option 2 is tapped, 0 is cleared
                // and rebound unchecked, then 2 is stored. unSelect is not called for 0.
                if (maxSelected == 1 && maxSelected == mCheckStates.size()) {
                    int index = mCheckStates.keyAt(0);
                    mCheckStates.clear();
                    notifyItemChanged(index);
                } else if (lockState) {
                    buttonView.setChecked(!isChecked);
                    return;
                }
                mCheckStates.put(position, true);
                if (mOnSelectChangeListener != null) {
                    mOnSelectChangeListener.onSelect(position, mCheckStates.size());
                }
            } else {
                mCheckStates.delete(position);
                if (mOnSelectChangeListener != null) {
                    mOnSelectChangeListener.unSelect(position, mCheckStates.size());
                }
            }
        });

        helper.setText(R.id.item_check, item);
        helper.setChecked(R.id.item_check, mCheckStates.get(helper.getPosition(), false));
    }


    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.mOnSelectChangeListener = onSelectChangeListener;
    }

    public int getMaxSelected() {
        return maxSelected;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    public boolean isSingleMode() {
        return isSingleMode;
    }

    public void setSingleMode(boolean singleMode) {
        isSingleMode = singleMode;
    }

    public boolean isLockState() {
        return lockState;
    }

    public void setLockState(boolean lockState) {
        this.lockState = lockState;
    }

    /**
     * The same list instance is cleared and refilled on each call, so earlier results change too.
     * Positions come out in ascending order.
     */
    public ArrayList<Integer> getSelectedIndex() {
        selItems.clear();
        for (int i = 0; i < mCheckStates.size(); i++) {
            if (mCheckStates.valueAt(i)) {
                selItems.add(mCheckStates.keyAt(i));
            }
        }
        return selItems;
    }

    public ArrayList<String> getSelectedItems() {
        selItemsStr.clear();
        for (int i = 0; i < mCheckStates.size(); i++) {
            if (mCheckStates.valueAt(i)) {
                selItemsStr.add(data.get(mCheckStates.keyAt(i)));
            }
        }
        return selItemsStr;
    }

    /**
     * 条目点击回调
     */
    public interface OnSelectChangeListener {
        void onSelect(int index, int count);

        void unSelect(int index, int count);
    }

}
