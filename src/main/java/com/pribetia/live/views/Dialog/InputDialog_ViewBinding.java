/*
 * ButterKnife binding for InputDialog. It finds the four annotated views in the decor view or a
 * given root and assigns them to the dialog's fields, failing on a missing or mistyped view.
 * unbind nulls them and may run only once.
 */
package com.pribetia.live.views.Dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribetia.live.R;

public class InputDialog_ViewBinding implements Unbinder {
    private InputDialog target;

    public InputDialog_ViewBinding(InputDialog target) {
        // The default root is the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public InputDialog_ViewBinding(InputDialog target, View source) {
        this.target = target;

        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
        target.llChat = Utils.findRequiredViewAsType(source, R.id.ll_chat, "field 'llChat'", LinearLayout.class);
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        InputDialog target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContent = null;
        target.tvSend = null;
        target.llChat = null;
        target.rlRoot = null;
    }
}
