package com.pribetia.live.views.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

/**
 * ButterKnife binding for GenChatListFragment, as its @BindView names it. It throws if
 * R.id.recyclerView is missing or is not a RecyclerView.
 */
public class GenChatListFragment_ViewBinding implements Unbinder {

    private GenChatListFragment target;

    public GenChatListFragment_ViewBinding(GenChatListFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GenChatListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
