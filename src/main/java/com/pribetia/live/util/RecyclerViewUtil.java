/*
 * Returns true only when both arguments are non-null and the last fully visible position comes
 * before the adapter's last index, e.g. 7 < 19 for 20 items.
 */
package com.pribetia.live.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewUtil {
    public static boolean isRecyclerViewFullscreen(LinearLayoutManager mLayoutManager,
            RecyclerView.Adapter<?> adapter) {
        return mLayoutManager != null && adapter != null
                && mLayoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1;
    }
}
