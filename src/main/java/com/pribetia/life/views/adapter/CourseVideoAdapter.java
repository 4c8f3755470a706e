/*
 * Renders course video resources as rows that show a fixed "视频" label and the resource name.
 * Colors and background are chosen by each item's chosen flag. The nested diff callback compares
 * old and new lists by resource code together with that flag. As a result, a row whose flag flips
 * is treated as a different item rather than as a changed one.
 */
package com.pribetia.life.views.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pribetia.life.R;
import com.pribetia.life.net.entity.CourseVideoListEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;

import java.util.List;

/**
 * 课程视频列表adapter
 *
 */
public class CourseVideoAdapter extends BaseQuickAdapter<CourseVideoListEntity.DataBean, BaseViewHolder> {


    public CourseVideoAdapter(@Nullable List<CourseVideoListEntity.DataBean> data) {
        super(data);
        mLayoutResId = R.layout.life_item_course_item;

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CourseVideoListEntity.DataBean item) {
        // Chosen items get the main color for the label background and the name text, plus the
        // selected background shape. Other items get the plain text colors and the unselected
        // shape.
        helper.setText(R.id.course_item_tv_label, "视频")
                .setText(R.id.course_item_tv_course_name, item.getResName())
                .setBackgroundColor(R.id.course_item_tv_label, item.isChoose() ?
                        ContextCompat.getColor(mContext, R.color.life_color_main_1) : ContextCompat.getColor(mContext, R.color.life_color_text_2))
                .setTextColor(R.id.course_item_tv_course_name, item.isChoose() ?
                        ContextCompat.getColor(mContext, R.color.life_color_main_1) : ContextCompat.getColor(mContext, R.color.life_color_text_1))
                .setBackgroundRes(R.id.course_item_cl, item.isChoose() ?
                        R.drawable.life_shape_course_bg : R.drawable.life_shape_course_bg_no_choose);
    }

    /**
     * Diff callback built from the old list. The base class compares it against a new list to
     * produce row-level updates.
     */
    public static class CourseVideoDiff extends BaseQuickDiffCallback<CourseVideoListEntity.DataBean> {

        public CourseVideoDiff(List<CourseVideoListEntity.DataBean> oldList) {
            super(oldList);
        }

        @Override
        public void setOldList(List<CourseVideoListEntity.DataBean> oldList) {
            super.setOldList(oldList);
        }

        @Override
        protected boolean areItemsTheSame(CourseVideoListEntity.DataBean oldItem, CourseVideoListEntity.DataBean newItem) {
            // Identity includes the chosen flag, so toggling it makes the diff report a removal
            // plus an insertion instead of a change. The old item's resource code is dereferenced,
            // so it must be non-null.
            return oldItem.getResCode().equals(newItem.getResCode()) && oldItem.isChoose() == newItem.isChoose();
        }

        @Override
        protected boolean areContentsTheSame(CourseVideoListEntity.DataBean oldItem, CourseVideoListEntity.DataBean newItem) {
            // Uses the same test as identity, so any pair judged to be the same item is also
            // judged unchanged, and no change-only rebind is produced.
            return oldItem.getResCode().equals(newItem.getResCode()) && oldItem.isChoose() == newItem.isChoose();
        }
    }

}
