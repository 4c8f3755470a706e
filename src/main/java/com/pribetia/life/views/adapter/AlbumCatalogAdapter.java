/*
 * Binds a list of either album-detail resources or live-session entries into one catalog row
 * layout, choosing the branch by each item's runtime type. Items of any other type are left
 * untouched, so they show whatever the recycled row held. Each row shows a two-digit, 1-based
 * index before its title. The row whose layout position equals currentPosition gets the highlight
 * text color, and callers move that highlight through setCurrentPosition. For live entries, the
 * course status code decides which of the not-started, play-icon, playback and questionnaire views
 * are visible.
 */
package com.pribetia.life.views.adapter;

import androidx.annotation.Nullable;

import com.pribetia.life.R;
import com.pribetia.life.net.entity.ActivityLiveListEntity;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 课程音频目录adapter
 *
 */
public class AlbumCatalogAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * Layout position of the highlighted row. The value -1 matches no row, so nothing is
     * highlighted until setCurrentPosition is called.
     */
    public int currentPosition = -1;

    public AlbumCatalogAdapter(@Nullable List<T> data) {
        super(data);
        // The row layout is set by assigning the base field after super(data), and the base
        // adapter inflates it for every row.
        mLayoutResId = R.layout.life_item_album_catalog;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        if (item instanceof AlbumDetailListEntity.DataBean) {
            AlbumDetailListEntity.DataBean bean = (AlbumDetailListEntity.DataBean) item;
            //隐藏所有状态显示
            helper.setGone(R.id.tv_play_back, false);
            helper.setGone(R.id.tv_questionnaire, false);
            helper.setGone(R.id.tv_unstart, false);
            // The "00" pattern pads to at least two digits: adapter position 0 gives "01",
            // position 11 gives "12" and position 99 gives "100".
            DecimalFormat format = new DecimalFormat("00");
            String position = format.format(helper.getAdapterPosition() + 1);
            helper.setText(R.id.item_relive_name, String.format(Locale.CHINA, "%s   %s", position, bean.getResName()));
            // For album items the highlighted row also shows the play icon, so the icon and the
            // color always move together.
            if (currentPosition == helper.getLayoutPosition()) {
                helper.setGone(R.id.iv_play_status, true);
                helper.setTextColor(R.id.item_relive_name, mContext.getResources().getColor(R.color.life_color_main_2));
            } else {
                helper.setGone(R.id.iv_play_status, false);
                helper.setTextColor(R.id.item_relive_name, mContext.getResources().getColor(R.color.life_color_text_1));

            }
        } else if (item instanceof ActivityLiveListEntity.DataBean) {
            ActivityLiveListEntity.DataBean bean = (ActivityLiveListEntity.DataBean) item;
            DecimalFormat format = new DecimalFormat("00");
            String position = format.format(helper.getAdapterPosition() + 1);
            helper.setText(R.id.item_relive_name, String.format(Locale.CHINA, "%s   %s", position, bean.getLiveTitle()));
            // Status ranges: below 30 shows only the not-started label, exactly 30 shows only the
            // play icon, and exactly 50 shows playback plus the questionnaire label when its list
            // is non-empty. Values 31 to 49 hide all four views. Values above 50 match no branch,
            // so the views keep the visibility of the recycled holder.
            if (bean.getLiveCourseStatus() < 30) {
                helper.setGone(R.id.tv_unstart, true);
                helper.setGone(R.id.tv_play_back, false);
                helper.setGone(R.id.iv_play_status, false);
                helper.setGone(R.id.tv_questionnaire, false);
            } else if (bean.getLiveCourseStatus() == 30) {
                helper.setGone(R.id.tv_unstart, false);
                helper.setGone(R.id.tv_play_back, false);
                helper.setGone(R.id.iv_play_status, true);
                helper.setGone(R.id.tv_questionnaire, false);
            } else if (bean.getLiveCourseStatus() == 50) {
                helper.setGone(R.id.tv_unstart, false);
                helper.setGone(R.id.tv_play_back, true);
                helper.setGone(R.id.iv_play_status, false);
                if (bean.getQuestionnaireList() != null && bean.getQuestionnaireList().size() > 0) {
                    helper.setGone(R.id.tv_questionnaire, true);
                } else {
                    helper.setGone(R.id.tv_questionnaire, false);
                }
                // Registers these child views with the base adapter's child-click callback. Only
                // rows with status 50 register them.
                helper.addOnClickListener(R.id.tv_play_back);
                helper.addOnClickListener(R.id.tv_questionnaire);
            } else if (bean.getLiveCourseStatus() > 30 && bean.getLiveCourseStatus() < 50) {
                helper.setGone(R.id.tv_unstart, false);
                helper.setGone(R.id.tv_play_back, false);
                helper.setGone(R.id.iv_play_status, false);
                helper.setGone(R.id.tv_questionnaire, false);
            }
            // In this branch the play icon follows the status, not the highlight, and only the
            // text color follows currentPosition.
            if (currentPosition == helper.getLayoutPosition()) {
                helper.setTextColor(R.id.item_relive_name, mContext.getResources().getColor(R.color.life_color_main_2));
            } else {
                helper.setTextColor(R.id.item_relive_name, mContext.getResources().getColor(R.color.life_color_text_1));
            }
        }
    }

    /**
     * notifyDataSetChanged redraws every row, so both the old and the new highlighted row refresh.
     * Passing -1 clears the highlight.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }
}
