package fj.dropdownmenu.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for fj dropdownmenu (not served): the button showing the chosen value, with an arrow
 * that points up while its column is open.
 */
public class DropdownButton extends TextView {
    private String value = "";
    private boolean checked;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(8, 8, 16, 8);
        setTextColor(0xFF333333);
        update();
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        update();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    public boolean isChecked() {
        return checked;
    }

    private void update() {
        setText(value + (checked ? " ▲" : " ▼"));
    }
}
