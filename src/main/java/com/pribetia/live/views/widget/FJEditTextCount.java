/*
 * Builds its own EditText above a right-aligned count TextView in a vertical layout. A text
 * watcher updates the count after every edit and tells an optional EditStatus whether the text is
 * non-empty. setText moves the cursor to the end, and getText returns the inner field's live
 * Editable.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetia.live.views.fragment.LiveNoticeFragment;

/** A text box with its character count under it; tells the editor whether there is text to save. */
public class FJEditTextCount extends LinearLayout {

    private final EditText editText;
    private final TextView tvCount;
    private LiveNoticeFragment.EditStatus editStatus;

    public FJEditTextCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        tvCount = new TextView(context);
        tvCount.setGravity(Gravity.END);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tvCount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is the length in UTF-16 chars, so a character outside the BMP, such as
                // many emoji, counts as 2.
                tvCount.setText(String.valueOf(s.length()));
                if (editStatus != null) {
                    editStatus.saveSubEnable(s.length() > 0);
                }
            }
        });
        tvCount.setText("0");
    }

    public void setText(String text) {
        editText.setText(text);
        // Placing the cursor after the last character lets typing continue from the end.
        editText.setSelection(editText.length());
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Call this before setText if the initial text's state should reach the editor, since the
     * watcher reports only edits made after this is set.
     */
    public void setEditStatus(LiveNoticeFragment.EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    public void setEtMinHeight(int minHeight) {
        editText.setMinHeight(minHeight);
    }
}
