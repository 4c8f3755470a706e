/*
 * Full-screen chat input dialog. The constructor sets the layout, binds the views with
 * ButterKnife, stretches the window and installs the listeners, so everything is ready before
 * show. Typing recolors the send label by whether the field is empty. Tapping send hands trimmed,
 * non-empty text to the OnInputCallBack, and tapping the root area hides the keyboard and
 * dismisses. show opens the keyboard after a short delay, and every dismissal is reported to the
 * same callback.
 */
package com.pribetia.live.views.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pribetia.live.R;
import com.pribetia.live.R2;

public class InputDialog extends Dialog {

    @BindView(R2.id.et_content)
    EditText etContent;
    @BindView(R2.id.tv_send)
    TextView tvSend;
    @BindView(R2.id.ll_chat)
    LinearLayout llChat;
    @BindView(R2.id.rl_root)
    RelativeLayout rlRoot;
    private Context mContext;
    private OnInputCallBack callBack;

    public InputDialog(Context context) {
        super(context, R.style.BztLiveChatDialogStyleLight);
        setContentView(R.layout.bzt_live_dialog_input);
        mContext = context;
        // Binding has to come before initView and initEvent, which use the bound fields.
        ButterKnife.bind(this);
        initView();
        initEvent();
    }

    /**
     * The caller's layout must contain the four bound view ids; otherwise the required-view lookup
     * in binding fails.
     */
    public InputDialog(Context context, int layoutId) {
        super(context, R.style.BztLiveChatDialogStyleLight);
        setContentView(layoutId);
        mContext = context;
        ButterKnife.bind(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The color follows the untrimmed text, so whitespace-only input shows the active
                // color even though send rejects it.
                if (!TextUtils.isEmpty(etContent.getText())) {
                    tvSend.setTextColor(mContext.getResources().getColor(R.color.bzt_live_color_333333));
                } else {
                    tvSend.setTextColor(mContext.getResources().getColor(R.color.bzt_live_color_f5f5f5));
                }
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so "  hi " is delivered as "hi", and blank input shows the
                // toast instead.
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (callBack != null) {
                        // The field keeps its text after sending; clearContent empties it.
                        callBack.onInput(content);
                    }
                }
            }
        });
        rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, while etContent is still attached and its window
                // token is valid.
                hideSoftInput();
                dismiss();
            }
        });
        // This runs for every dismissal, including the root tap and dismiss calls from outside the
        // dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDismiss();
                }
            }
        });
    }

    private void initView() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Removing the decor padding lets the match-parent layout reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    private void showSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(etContent, 0);
        }
    }

    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }

    @Override
    public void show() {
        super.show();
        // The handler uses the calling thread's looper, so show must run on a looper thread. The
        // 200 ms delay lets the window attach before the keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 200);
    }

    public void clearContent() {
        etContent.setText("");
    }

    public void setCallBack(OnInputCallBack callBack) {
        this.callBack = callBack;
    }

    public interface OnInputCallBack {
        void onInput(String content);

        void onDismiss();
    }
}
