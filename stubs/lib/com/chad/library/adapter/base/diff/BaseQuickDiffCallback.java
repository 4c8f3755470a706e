/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickDiffCallback (com.chad.library, not
 * served): a DiffUtil callback between an old and a new list that compares items through two
 * methods a subclass writes.
 */
package com.chad.library.adapter.base.diff;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> mNewList;
    private List<T> mOldList = new ArrayList<>();

    public BaseQuickDiffCallback(List<T> newList) {
        mNewList = newList == null ? new ArrayList<>() : newList;
    }

    public void setOldList(List<T> oldList) {
        mOldList = oldList == null ? new ArrayList<>() : oldList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(mOldList.get(oldItemPosition), mNewList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areContentsTheSame(mOldList.get(oldItemPosition), mNewList.get(newItemPosition));
    }

    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);
}
