/*
 * initIndicator sets the page count and selects the first dot, changePointToNext moves the
 * highlight, and onDraw centres the row of dots both ways.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pribetia.live.R;
import com.pribetia.live.util.DisplayUtil;

/**
 * A row of dots under the emoji pages, one a page, the current page's dot highlighted.
 */
public class EmotionIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpace;
    private int mCount;
    private int mSelected;

    public EmotionIndicatorView(Context context) {
        this(context, null);
    }

    public EmotionIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp dot radius and an 8 dp gap between dots, converted to pixels once at
        // construction.
        mRadius = DisplayUtil.dip2px(context, 3);
        mSpace = DisplayUtil.dip2px(context, 8);
    }

    public void initIndicator(int count) {
        mCount = count;
        mSelected = 0;
        invalidate();
    }

    public void changePointToNext(int oldPos, int newPos) {
        // Out-of-range positions are ignored, so the highlight stays where it was; oldPos is not
        // used.
        if (newPos >= 0 && newPos < mCount) {
            mSelected = newPos;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = mRadius * 2 + mSpace;
        // The row is count dots plus the gaps between them: radius 6, space 16, 3 pages and width
        // 300 give a 68-pixel row starting at x 116, so the centres fall at 122, 150 and 178.
        float x = (getWidth() - (mCount * step - mSpace)) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(getResources().getColor(i == mSelected
                    ? R.color.bzt_live_emotion_dot_selected : R.color.bzt_live_emotion_dot));
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
