/*
 * Shows each line name as a checkable item whose state follows one stored position; item clicks
 * are reported through the adapter's child click listener.
 */
package com.pribetia.live.views.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribetia.live.R;

import java.util.List;

/** The class's stream lines by name; the line playing is marked checked. */
public class StreamLinesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int checked;

    public StreamLinesAdapter(List<String> lines) {
        super(R.layout.bzt_live_item_stream_line, lines);
    }

    public void setChecked(int position) {
        checked = position;
        // Rebinding every row clears the old check and sets the new one; position 0 is checked
        // until this is first called.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.line_modes, item)
                .setChecked(R.id.line_modes, helper.getAdapterPosition() == checked)
                .addOnClickListener(R.id.line_modes);
    }
}
