package com.pribetia.life.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Hidden text field that takes the keys of VerificationInput.
 */
public class WiseEditText extends AppCompatEditText {

    public WiseEditText(Context context) {
        super(context);
    }

    public WiseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
