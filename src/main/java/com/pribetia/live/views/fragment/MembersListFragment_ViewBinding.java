/*
 * Binds MembersListFragment's recyclerChat field to the view with id recycler_member, and unbind
 * clears that field again.
 */
package com.pribetia.live.views.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class MembersListFragment_ViewBinding implements Unbinder {

    private MembersListFragment target;

    public MembersListFragment_ViewBinding(MembersListFragment target, View source) {
        this.target = target;

        // Butter Knife throws if the view is missing or is not a RecyclerView, so binding fails
        // immediately rather than leaving the field null.
        target.recyclerChat = Utils.findRequiredViewAsType(source, R.id.recycler_member, "field 'recyclerChat'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MembersListFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerChat = null;

    }
}
