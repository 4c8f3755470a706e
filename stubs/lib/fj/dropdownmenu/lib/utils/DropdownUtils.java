package fj.dropdownmenu.lib.utils;

import android.content.Context;
import android.view.View;

import fj.dropdownmenu.lib.view.DropdownButton;
import fj.dropdownmenu.lib.view.DropdownColumnView;

/**
 * Stand-in for fj dropdownmenu (not served): opens a column under its button with the mask
 * behind it; a tap on the mask, or a choice, closes it and tells the listener.
 */
public class DropdownUtils {
    public interface OnHideListener {
        void onHide();
    }

    private View mask;
    private OnHideListener listener;

    public void init(Context context, View mask, OnHideListener listener) {
        this.mask = mask;
        this.listener = listener;
        mask.setOnClickListener(v -> hide());
    }

    public void show(DropdownColumnView column, DropdownButton button) {
        mask.setVisibility(View.VISIBLE);
        column.setVisibility(View.VISIBLE);
        button.setChecked(true);
    }

    public void hide() {
        if (listener != null) {
            listener.onHide();
        }
    }
}
