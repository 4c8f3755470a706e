/*
 * Stores a clamped percent and draws it as a filled wedge inside the padded bounds, redrawing on
 * each set.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pribetia.live.R;

/**
 * A pie sector that grows clockwise from the top with the percent set (0 to 100).
 */
public class SectorProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mPercent;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.bzt_live_color_sector_progress));
    }

    public void setPercent(int percent) {
        // Values outside 0 to 100 are clamped, so 130 becomes 100 and -5 becomes 0.
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mOval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Each percent is 3.6 degrees from 12 o'clock, so 25 sweeps 90; useCenter true closes the
        // arc to the centre as a pie slice.
        canvas.drawArc(mOval, -90, mPercent * 3.6f, true, mPaint);
    }
}
