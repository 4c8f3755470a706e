package com.pribetia.live.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Guards entry points against a second tap that comes too soon after the first, and types the
 * emoji picked in the emoji panel into the chat edit box it is attached to.
 */
public class ItemClickManagerUtils {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private static final ItemClickManagerUtils INSTANCE = new ItemClickManagerUtils();

    private long lastClickTime;
    private EditText mEditText;

    public static ItemClickManagerUtils getInstance() {
        return INSTANCE;
    }

    /** True when the last tap that went through was less than a second ago. */
    public synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    public void unAttachToEditText() {
        mEditText = null;
    }

    /**
     * A click on an emoji grid puts the emoji's name ("[name]") at the cursor of the attached edit
     * box, shown as its image, and moves the cursor after it.
     */
    public AdapterView.OnItemClickListener getOnItemClickListener(Context context, int emotionMapType,
            boolean isLandscape, int size) {
        return (parent, view, position, id) -> {
            if (mEditText == null) {
                return;
            }
            String name = (String) parent.getAdapter().getItem(position);
            int cursor = Math.max(mEditText.getSelectionStart(), 0);
            SpannableStringBuilder builder = new SpannableStringBuilder(mEditText.getText().toString());
            builder.insert(cursor, name);
            mEditText.setText(SpanStringUtils.getEmotionContent(context, mEditText, builder.toString(), builder));
            mEditText.setSelection(cursor + name.length());
        };
    }
}
