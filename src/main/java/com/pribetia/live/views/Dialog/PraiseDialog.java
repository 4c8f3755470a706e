/*
 * Full-screen, lightly dimmed dialog announcing that the teacher praised the named user. initView
 * fills the caption from the name, and show plays a 1.5 s pop-in with a fade, then dismisses
 * itself 3 s after showing.
 */
package com.pribetia.live.views.Dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.pribetia.live.R;

import java.util.Locale;

/**
 * @ClassName: PraiseDialog
 * @Description: 老师表扬学生的对话框
 */

public class PraiseDialog extends BaseDialog {

    private String userName;
    private TextView tvDesc;
    private ViewGroup vgPraise;

    public PraiseDialog(Context context, String userName) {
        super(context);
        // The name is only stored here; initView reads it when onCreate runs during the first
        // show.
        this.userName = userName;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bzt_live_dialog_praise;
    }

    @Override
    public void show() {
        super.show();
        startAnimation();
        // The 3000 ms dismiss starts together with the 1500 ms animation, so the settled badge
        // stays visible for about 1.5 s.
        vgPraise.postDelayed(() ->
                dismiss(), 3000);
    }

    @Override
    public void initView() {
        vgPraise = findViewById(R.id.ll_praise);
        tvDesc = findViewById(R.id.tv_praise_desc);
        // A null or empty name leaves the caption ending right after the prefix, instead of
        // printing "null".
        tvDesc.setText(String.format(Locale.CHINA, "老师表扬了%s", !TextUtils.isEmpty(userName) ? userName : ""));
    }

    private void startAnimation(){
        // Scale goes from 0.3 to an overshoot of 2.0 and settles at 1.0 over the shared 1500 ms,
        // while alpha rises from 0 to 1.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(vgPraise, "scaleX", 0.3F, 2.0F, 1.0F);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(vgPraise, "scaleY", 0.3F, 2.0F, 1.0F);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(vgPraise, "alpha", 0.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1500);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animatorX,animatorY,animatorAlpha);
        set.start();
    }

    @Override
    public float getDimAmount() {
        return 0.1f;
    }

    @Override
    public int getLayoutWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
