/*
 * Binds image-path strings into a note photo grid. A non-empty string loads that image and shows
 * the delete icon, while a null or empty string shows the add-photo placeholder with the delete
 * icon hidden. Taps on both the image and the delete icon go to the base adapter's child-click
 * callback.
 */
package com.pribetia.life.views.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pribetia.life.R;
import com.pribetia.live.util.BztImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NoteAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public NoteAdapter(@Nullable List<String> data) {
        super(data);
        mLayoutResId = R.layout.life_item_note;
    }

    @Override
    protected void convert( BaseViewHolder helper, String item) {
        helper.addOnClickListener(R.id.note_iv)
                .addOnClickListener(R.id.note_iv_delete);

        // TextUtils.isEmpty treats null and "" alike, so either kind of entry renders as the add
        // slot.
        if (!TextUtils.isEmpty(item)) {
            helper.setGone(R.id.note_iv_delete, true);
            new BztImageLoader.Builder(mContext).
                    into((ImageView) helper.getView(R.id.note_iv)).
                    build().load(item);
        } else {
            new BztImageLoader.Builder(mContext).
                    into((ImageView) helper.getView(R.id.note_iv)).
                    build().load(R.mipmap.life_icon_photo_addition);
            helper.setGone(R.id.note_iv_delete, false);
        }

    }
}
