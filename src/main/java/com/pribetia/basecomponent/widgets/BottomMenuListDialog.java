/*
 * A DialogFragment whose dialog is built in code. It holds one white vertical list of centred text
 * rows, placed at the bottom of the window at full width. Rows are collected in a
 * BottomMenuBuilder beforehand, and onCreateDialog turns each Item into a row with its click
 * handler. The builder is held in a field, not in the fragment's arguments.
 */
package com.pribetia.basecomponent.widgets;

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

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of text rows at the bottom of the screen; each row runs its action and, when asked to,
 * closes the menu. The rows are read from the builder when the menu is shown.
 */
public class BottomMenuListDialog extends DialogFragment {

    private final BottomMenuBuilder builder;

    /**
     * Starts with an empty builder, so the menu has no rows. The fragment manager calls this
     * constructor when it recreates the fragment.
     */
    public BottomMenuListDialog() {
        this(new BottomMenuBuilder());
    }

    public BottomMenuListDialog(BottomMenuBuilder builder) {
        this.builder = builder;
    }

    public void show(FragmentManager manager) {
        // A fixed tag, so every menu shown this way shares it.
        show(manager, "BottomMenuListDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // No title area, so the list is the whole dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Converts dp to pixels: at density 3.0, for example, a 50 dp row is at least 150 px tall.
        float density = getResources().getDisplayMetrics().density;
        for (final Item item : builder.items) {
            TextView row = new TextView(requireContext());
            row.setText(item.text);
            row.setTextColor(item.color);
            // 16 sp, the unit setTextSize uses by default.
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setMinHeight((int) (50 * density));
            row.setOnClickListener(v -> {
                // The menu closes before the action runs. Allowing state loss means a tap after
                // the host has saved its state does not throw.
                if (item.dismiss) {
                    dismissAllowingStateLoss();
                }
                // A row with no listener still closes the menu when its dismiss flag is set.
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, so only the white list shows and not the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width, and as tall as the rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * One row's text, colour, dismiss flag and action, fixed once built.
     */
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
        /**
         * Rows in the order they were added; the menu shows them from top to bottom.
         */
        private final List<Item> items = new ArrayList<>();

        /** Adds a row: its text and colour, whether a tap closes the menu, and what a tap does. */
        public BottomMenuBuilder addItem(String text, int color, boolean dismissOnClick, View.OnClickListener listener) {
            items.add(new Item(text, color, dismissOnClick, listener));
            return this;
        }

        public BottomMenuListDialog build() {
            // Shares this builder with the dialog rather than copying its rows.
            return new BottomMenuListDialog(this);
        }
    }
}
