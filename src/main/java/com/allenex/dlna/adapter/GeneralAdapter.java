/*
 * Binds list items to rows of one layout. getView inflates a row or reuses a recycled one, then
 * hands its ViewHolder to the subclass's convert. The holder is stored as the row's tag, so a
 * recycled row keeps its cached child views. setText calls chain on the holder.
 */
package com.allenex.dlna.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout: subclasses fill each row through its ViewHolder.
 */
public abstract class GeneralAdapter<T> extends ArrayAdapter<T> {
    private final int layoutRes;

    /**
     * A null list starts the adapter empty.
     */
    public GeneralAdapter(Context context, int layoutRes, List<T> data) {
        // layoutRes goes to ArrayAdapter too, but getView below inflates it itself and does not
        // use ArrayAdapter's row building.
        super(context, layoutRes, data == null ? new ArrayList<T>() : data);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must be one inflated here, because its tag is cast to ViewHolder; a row
        // tagged otherwise would throw ClassCastException.
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(getContext()).inflate(layoutRes, parent, false))
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position), position);
        return holder.convertView;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Keeps a row's views, found once.
     */
    public static class ViewHolder {
        private final View convertView;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View convertView) {
            this.convertView = convertView;
            // Tagging the row is how getView finds this holder again when the list recycles the
            // row.
            convertView.setTag(this);
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int viewId) {
            View view = views.get(viewId);
            // An id not in the row stores null, which reads back as a miss, so its lookup repeats
            // on every call.
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            // Unchecked cast: the caller's target type decides it, so a view of another type fails
            // with ClassCastException at the caller's assignment.
            return (V) view;
        }

        public ViewHolder setText(int viewId, String text) {
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }
    }
}
