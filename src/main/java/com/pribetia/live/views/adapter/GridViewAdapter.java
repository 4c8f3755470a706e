/*
 * Supplies the cells of an emotion grid. Each name in the list becomes one square ImageView cell
 * showing the resource id that EmotionUtils.getImgByName returns for that name.
 */
package com.pribetia.live.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pribetia.live.util.EmotionUtils;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{

    private int itemWidth;
    private List<String> emotionNames;
    private Context context;
    private int emotion_map_type;

    public GridViewAdapter(Context context, List<String> emotionNames, int itemWidth, int emotion_map_type) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
        this.emotion_map_type= emotion_map_type;
    }

    @Override
    public int getCount() {
        return emotionNames.size();
    }

    @Override
    public String getItem(int position) {
        return emotionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // Padding is one eighth of the cell width on every side, with integer division. An
        // itemWidth of 96 gives 12 px padding and leaves a 72 px square for the icon.
        imageView.setPadding(itemWidth/8, itemWidth /8, itemWidth /8, itemWidth /8);
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        imageView.setImageResource(EmotionUtils.getImgByName(emotionNames.get(position)));
        return imageView;
    }
}
