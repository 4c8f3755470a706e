package com.pribetia.basecomponent.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/** A menu of text rows sliding from the bottom; each row runs its listener when tapped. */
public class BottomMenuListDialog extends DialogFragment {
    private List<Item> items = new ArrayList<>();

    private static class Item {
        final String text;
        final int color;
        final boolean dismissOnClick;
        final View.OnClickListener listener;

        Item(String text, int color, boolean dismissOnClick, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.dismissOnClick = dismissOnClick;
            this.listener = listener;
        }
    }

    public static class BottomMenuBuilder {
        private final List<Item> items = new ArrayList<>();

        /** A row showing text in color; when dismissOnClick is set the menu closes after the tap. */
        public BottomMenuBuilder addItem(String text, int color, boolean dismissOnClick, View.OnClickListener listener) {
            items.add(new Item(text, color, dismissOnClick, listener));
            return this;
        }

        public BottomMenuListDialog build() {
            BottomMenuListDialog dialog = new BottomMenuListDialog();
            dialog.items = new ArrayList<>(items);
            return dialog;
        }
    }

    public void show(FragmentManager manager) {
        show(manager, "BottomMenuListDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (Item item : items) {
            TextView row = new TextView(requireContext());
            row.setText(item.text);
            row.setTextColor(item.color);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
                if (item.dismissOnClick) {
                    dismissAllowingStateLoss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
}
