/*
 * Shows a vote outcome in a dialog that the back key cannot close. The constructor stores the
 * message and status, and onCreate lays out the dialog. initViews then picks the icon, text and
 * button background from the status, and tapping the confirm view dismisses the dialog.
 */
package com.pribetia.life.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.life.R;

public class VoteResultDialog extends Dialog {

    public static final int VOTE_FAIL = 0;
    public static final int VOTE_SUC = 1;

    TextView tvSure;
    TextView tvDialogStatus;
    ImageView ivStatusIcon;

    private Context context;
    private String voteStatusName;
    private int voteStatus = 0;

    /**
     * The fields are assigned after the super constructor returns, but they are only read in
     * onCreate, which runs when the dialog is created for display.
     */
    public VoteResultDialog(Context context, String voteStatusName, int voteStatus) {
        this(context, R.style.life_common_dialog_style);
        this.voteStatusName = voteStatusName;
        this.voteStatus = voteStatus;
        this.context = context;
    }

    private VoteResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_dialog_vote_info);
        setCancelable(false);//禁止返回
        initViews();
        initEvent();
    }

    private void initViews() {
        tvSure = findViewById(R.id.tv_sure);
        tvDialogStatus = findViewById(R.id.tv_dialog_status);
        ivStatusIcon = findViewById(R.id.iv_dialog_status_icon);

        // Only VOTE_FAIL gets failure styling; any other status, not just VOTE_SUC, takes the
        // success branch. voteStatusName is used only on failure, and a null or empty name falls
        // back to the built-in message.
        if (voteStatus == VOTE_FAIL) {
            ivStatusIcon.setImageResource(R.mipmap.life_vote_fail);
            tvDialogStatus.setText(TextUtils.isEmpty(voteStatusName) ? "对不起，请勿重复投票， 感谢您对本次活动的支持!" : voteStatusName);
            tvSure.setBackground(context.getResources().getDrawable(R.drawable.life_shape_vote_fail_bg));
        } else {
            ivStatusIcon.setImageResource(R.mipmap.life_vote_suc);
            tvDialogStatus.setText("投票成功");
            tvSure.setBackground(context.getResources().getDrawable(R.drawable.life_shape_vote_suc_bg));
        }
    }

    private void initEvent() {
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
