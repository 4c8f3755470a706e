/*
 * Rush-answer countdown dialog. After show it counts down 3 s with a pop animation on each number,
 * then enables the start button. Tapping start sends a response through a LiveMsgPresenter with
 * the current room id and the given uuid. The dialog closes from the close icon or automatically
 * after time seconds. On dismiss it cancels the timer and animation, destroys the presenter and
 * removes the pending auto-dismiss.
 */
package com.pribetia.live.views.Dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.live.R;
import com.pribetia.live.common.presenter.LiveMsgPresenter;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.views.interface4view.LiveMsgListenerImpl;

/**
 * @ClassName: RushAnswerDialog
 * @Description: 抢答 对话框
 */

public class RushAnswerDialog extends BaseDialog {

    private TextView tvTitle;
    private TextView tvStart;
    /**
     * The array is indexed by whole seconds remaining: index 2 shows "3", 1 shows "2" and 0 shows
     * "1".
     */
    private String[] times;
    private ImageView ivClose;
    private String uuid;
    private String rushId;
    /**
     * This auto-dismiss delay in seconds is counted from show and includes the 3 s countdown.
     */
    private long time; // 抢答的时间
    private CountDownTimer answerTimer;
    private Runnable autoDismissRunnable = () -> dismiss();
    private AnimatorSet timerAnimatorSet;
    private LiveMsgPresenter liveMsgPresenter;


    public RushAnswerDialog(Context context, String rushId, long time, String uuid) {
        super(context);
        times = new String[]{"1", "2", "3"};
        this.rushId = rushId;
        this.time = time;
        this.uuid = uuid;
        // The presenter gets a null listener; the dialog only sends through it and does not react
        // to any result.
        liveMsgPresenter = new LiveMsgPresenter(context, (LiveMsgListenerImpl) null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bzt_live_dialog_rush_answer_start;
    }

    @Override
    public void show() {
        super.show();
        startAnimation();
        // initEvent runs on every show, after onCreate has assigned the views in initView.
        initEvent();
        // The delay is time * 1000 ms, so for time = 10 the dialog closes 10 s after show, 3 s of
        // which are the countdown.
        ivClose.postDelayed(autoDismissRunnable, time * 1000);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        cancelAnimation();
        if (liveMsgPresenter != null) {
            liveMsgPresenter.onDestroy();
        }
        // Without this removal, the auto-dismiss would still be queued after a manual close.
        ivClose.removeCallbacks(autoDismissRunnable);
    }

    private void initEvent() {
        ivClose.setOnClickListener(v -> dismiss());
        tvStart.setOnClickListener(v ->
                liveMsgPresenter.responseToRushAnswer(
                        LiveClassRoomManager.getInstance().getRoomId(), uuid));
    }

    private void cancelAnimation(){
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        if (timerAnimatorSet != null) {
            timerAnimatorSet.cancel();
        }
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_quick_time);
        tvStart = findViewById(R.id.tv_quick_start);
        ivClose = findViewById(R.id.iv_quick_close);
        // Start stays disabled until the countdown's onFinish, so no response can be sent early.
        tvStart.setEnabled(false);
    }

    private void startAnimation() {
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        answerTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive just under 3000, 2000 and 1000 ms left, so dividing by 1000 gives
                // 2, 1 and 0. A tick at exactly 3000 would give 3, which the guard skips instead
                // of overrunning times.
                int position = (int) (millisUntilFinished / 1000);
                if (position > 2) {
                    return;
                }
                tvTitle.setText(times[position]);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvTitle, "scaleX", 2.0F, 1.0F);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvTitle, "scaleY", 2.0F, 1.0F);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(tvTitle, "alpha", 0.0F, 1.0F);
                // Each tick replaces the field with a new set, so cancelAnimation stops only the
                // latest one.
                timerAnimatorSet = new AnimatorSet();
                timerAnimatorSet.setDuration(1000);
                timerAnimatorSet.playTogether(scaleX, scaleY, alpha);
                timerAnimatorSet.start();
            }

            @Override
            public void onFinish() {
                tvTitle.setText("抢答中");
                // Enabling happens only after all three numbers have shown.
                tvStart.setEnabled(true);
            }
        }.start();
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
