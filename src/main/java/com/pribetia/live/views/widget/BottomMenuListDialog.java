package com.pribetia.live.views.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pribetia.live.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of text items at the bottom of the screen. An item runs its listener when tapped and,
 * when it is built to, closes the menu.
 */
public class BottomMenuListDialog extends DialogFragment {

    private final List<Item> mItems;

    public BottomMenuListDialog() {
        mItems = new ArrayList<>();
    }

    public BottomMenuListDialog(BottomMenuBuilder builder) {
        mItems = builder.items;
    }

    public void show(FragmentManager manager) {
        show(manager, BottomMenuListDialog.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int height = DisplayUtil.dip2px(requireContext(), 50);
        for (Item item : mItems) {
            TextView view = new TextView(requireContext());
            view.setText(item.text);
            view.setTextColor(item.color);
            view.setTextSize(16);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> {
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
                if (item.dismiss) {
                    dismissAllowingStateLoss();
                }
            });
            list.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static final class Item {
        final String text;
        final int color;
        final boolean dismiss;
        final View.OnClickListener listener;

        Item(String text, int color, boolean dismiss, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.dismiss = dismiss;
            this.listener = listener;
        }
    }

    public static class BottomMenuBuilder {
        private final List<Item> items = new ArrayList<>();

        /** An item: its text, text colour, whether a tap closes the menu, and what a tap does. */
        public BottomMenuBuilder addItem(String text, int color, boolean dismissOnClick, View.OnClickListener listener) {
            items.add(new Item(text, color, dismissOnClick, listener));
            return this;
        }

        public BottomMenuListDialog build() {
            return new BottomMenuListDialog(this);
        }
    }
}
