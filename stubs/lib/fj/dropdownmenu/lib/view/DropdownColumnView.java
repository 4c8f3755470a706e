package fj.dropdownmenu.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fj.dropdownmenu.lib.pojo.DropdownItemObject;
import fj.dropdownmenu.lib.utils.DropdownUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for fj dropdownmenu (not served): a column of single-choice rows bound to a button.
 * Tapping the button opens or closes the column; choosing a row puts its value on the button,
 * tells the listener and closes the column.
 */
public class DropdownColumnView extends LinearLayout {
    public interface OnSingleRowSelectedListener {
        void onSingleRowSelected(DropdownItemObject item);
    }

    private OnSingleRowSelectedListener listener;
    private List<DropdownItemObject> rows = new ArrayList<>();
    private int selected;
    private DropdownButton button;

    public DropdownColumnView(Context context) {
        this(context, null);
    }

    public DropdownColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
    }

    public DropdownColumnView setSingleRow(OnSingleRowSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public DropdownColumnView setSingleRowList(List<DropdownItemObject> rows, int selected) {
        this.rows = rows;
        this.selected = selected;
        return this;
    }

    public DropdownColumnView setButton(DropdownButton button, DropdownUtils utils) {
        this.button = button;
        button.setOnClickListener(v -> {
            if (getVisibility() == View.VISIBLE) {
                utils.hide();
            } else {
                utils.show(this, button);
            }
        });
        return this;
    }

    /** Puts the rows in the column and the selected row's value on the button. */
    public void show(DropdownUtils utils) {
        removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < rows.size(); i++) {
            final int index = i;
            TextView row = new TextView(getContext());
            row.setText(rows.get(i).text);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                selected = index;
                button.setValue(rows.get(index).value);
                if (listener != null) {
                    listener.onSingleRowSelected(rows.get(index));
                }
                utils.hide();
            });
            addView(row);
        }
        if (button != null && selected >= 0 && selected < rows.size()) {
            button.setValue(rows.get(selected).value);
        }
    }
}
