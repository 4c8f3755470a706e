package com.pribetia.life.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A form row that shows the value picked for it; the value is its key string.
 */
public class CommonItemView extends AppCompatTextView {

    public CommonItemView(Context context) {
        super(context);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyString(String keyString) {
        setText(keyString);
    }

    public String getKeyString() {
        return getText().toString();
    }
}
