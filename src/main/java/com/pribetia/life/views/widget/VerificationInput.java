/*
 * Turns typed characters into a four-cell code display, keeping the characters in the codes list
 * rather than in the edit field. The text watcher takes each keystroke from et_code, clears the
 * field, and appends one character to the list. The key listener pops the last entry when delete
 * is pressed. After either change, showCode redraws the four text views, setColor moves the
 * highlight to the next empty cell, and the callback is told whether all four characters are
 * present.
 */
package com.pribetia.life.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetia.life.R;

import java.util.ArrayList;
import java.util.List;

public class VerificationInput extends RelativeLayout {

    private Context context;
    private TextView tv_code1;
    private TextView tv_code2;
    private TextView tv_code3;
    private TextView tv_code4;
    private View v1;
    private View v2;
    private View v3;
    private View v4;

    private WiseEditText et_code;

    private InputMethodManager imm;

    /**
     * Entered characters in order, one per entry; the check in afterTextChanged keeps at most
     * four.
     */
    private List<String> codes = new ArrayList<>();

    private InputCallback inputCallback;

    public VerificationInput(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public VerificationInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    /**
     * Both constructors end here; inflating with this as the root attaches the layout's children
     * to the widget, so initView can find them.
     */
    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.life_layout_verification_input, this);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        tv_code1 = view.findViewById(R.id.tv_code1);
        tv_code2 = view.findViewById(R.id.tv_code2);
        tv_code3 = view.findViewById(R.id.tv_code3);
        tv_code4 = view.findViewById(R.id.tv_code4);
        et_code = view.findViewById(R.id.et_code);
        v1 = view.findViewById(R.id.v1);
        v2 = view.findViewById(R.id.v2);
        v3 = view.findViewById(R.id.v3);
        v4 = view.findViewById(R.id.v4);
    }

    private void initEvent() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is emptied on every non-empty change, so each keystroke arrives as a
                // new change; the change caused by clearing has length 0 and the length check
                // skips it.
                if (s != null) {
                    if (s.length() > 0) {
                        et_code.setText("");
                        // With four entries stored, new input is dropped; the field has already
                        // been cleared.
                        if (codes.size() >= 4) {
                            return;
                        }
                        String text = s.toString();

                        // Pasted or multi-character input keeps only its first character, e.g.
                        // "56" stores "5".
                        if (!TextUtils.isEmpty(text) && text.length() > 1) {
                            text = text.substring(0, 1);
                        }
                        codes.add(text);
                        showCode();
                    }

                }
            }
        });

        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only the down event counts, so one press removes one entry rather than one
                    // on key down and another on key up.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // With entries left, the event is consumed; with an empty list the method
                        // returns false and the key is passed on.
                        if (codes.size() > 0) {
                            codes.remove(codes.size() - 1);

                            showCode();
                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Cells past the list's size get "", so a deletion blanks the old cell: for ["1","2"] the
     * cells show "1", "2", "", "".
     */
    private void showCode() {
        String text1 = "";
        String text2 = "";
        String text3 = "";
        String text4 = "";

        if (codes.size() >= 1) {
            text1 = codes.get(0);

        }

        if (codes.size() >= 2) {
            text2 = codes.get(1);
        }

        if (codes.size() >= 3) {
            text3 = codes.get(2);
        }

        if (codes.size() >= 4) {
            text4 = codes.get(3);
        }

        tv_code1.setText(text1);
        tv_code2.setText(text2);
        tv_code3.setText(text3);
        tv_code4.setText(text4);

        setColor();

        // Fires on every change, including deletion and clearInput: true at four entries, false
        // otherwise.
        if (inputCallback != null) {
            if (codes.size() >= 4) {
                inputCallback.onInputStatusChange(true);
            } else {
                inputCallback.onInputStatusChange(false);
            }
        }
    }

    /**
     * Resets all four underline views, then highlights the one for the next cell to fill: size 0
     * lights v1, 1 lights v2, 2 lights v3, and 3 or 4 light v4, so a full code keeps v4 lit.
     */
    private void setColor() {

        int defaultColor = Color.parseColor("#dfe6eb");
        int highColor = Color.parseColor("#42a5f5");
        v1.setBackgroundColor(defaultColor);
        v2.setBackgroundColor(defaultColor);
        v3.setBackgroundColor(defaultColor);
        v4.setBackgroundColor(defaultColor);

        if (codes.size() == 0) {
            v1.setBackgroundColor(highColor);
        }

        if (codes.size() == 1) {
            v2.setBackgroundColor(highColor);
        }

        if (codes.size() == 2) {
            v3.setBackgroundColor(highColor);
        }

        if (codes.size() >= 3) {
            v4.setBackgroundColor(highColor);
        }

    }

    /**
     * Posts the keyboard request on the edit field with a 200 ms delay. It does nothing when the
     * manager or field is null.
     */
    public void showSoftInput() {
        if (imm != null && et_code != null) {
            et_code.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(et_code, 0);
                }
            }, 200);
        }
    }

    /**
     * Joins the entries in input order. The result can be shorter than four characters, and is ""
     * when nothing has been entered.
     */
    public String getPhoneCode() {
        StringBuilder sb = new StringBuilder();
        for (String s : codes) {
            sb.append(s);
        }

        return sb.toString();
    }


    /**
     * 清空数据
     */
    public void clearInput() {
        // Going through showCode also repaints the cells and highlight, and reports false to the
        // callback.
        if (codes != null) {
            codes.clear();
            showCode();
        }
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    public interface InputCallback {

        void onInputStatusChange(boolean isComplete);
    }
}
