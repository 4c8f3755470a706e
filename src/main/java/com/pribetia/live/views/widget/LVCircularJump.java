/*
 * startAnim runs an endless 1.2-second animator from 0 to 4 whose value picks which dot is lifted;
 * stopAnim cancels it, and onDraw spaces four dots evenly across the width.
 */
package com.pribetia.live.views.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A loading mark: a row of dots, each jumping in turn while the animation runs. */
public class LVCircularJump extends View {

    private static final int DOTS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Until startAnim runs, the phase is 0, so the first dot is drawn lifted.
     */
    private float phase;

    public LVCircularJump(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff3c87f4);
    }

    public void startAnim() {
        // Stopping first keeps a repeated start from leaving an earlier endless animator running.
        stopAnim();
        animator = ValueAnimator.ofFloat(0, DOTS);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < DOTS; i++) {
            // Truncating the phase picks the lifted dot, so 2.7 lifts the third; that dot rises by
            // one radius.
            float lift = (int) phase == i ? radius : 0;
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f - lift, radius, paint);
        }
    }
}
