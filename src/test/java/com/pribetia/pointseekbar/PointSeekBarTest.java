/*
 * Checks PointSeekBar's markers under Robolectric on a bar 800 by 40 px, with one marker at 30 s
 * of a 120 s video. The bar is sized, laid out and drawn once, then tapped and moved by progress.
 * Two listener fields record which marker a tap hit and which marker the progress reached. Each
 * assertion checks both the reported entity and the x it carries.
 */
package com.pribetia.pointseekbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** README's example: a 2-minute video with a marker at 0:30 on an 800 px bar. */
@RunWith(RobolectricTestRunner.class)
public class PointSeekBarTest {

    /**
     * Set by onPointClick, and still null while no tap has hit a marker.
     */
    private VideoPointEntity clicked;
    /**
     * Set by onPointArrivals once the progress reaches a marker's time.
     */
    private VideoPointEntity arrived;

    @Test
    public void markerIsTappedAndReachedAtItsTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PointSeekBar bar = new PointSeekBar(activity);
        VideoPointEntity point = new VideoPointEntity();
        point.setMillisPoint(30000);
        point.setPointDes("知识点一");
        // Max and max duration are both in milliseconds, so progress 30000 is the marker's own
        // time.
        bar.setMax(120000);
        bar.setMaxDuration(120000);
        bar.setOpenPoints(true);
        bar.setPoints(Collections.singletonList(point));
        bar.setPointOnClick(new PointOnClickListener() {
            @Override
            public void onPointClick(VideoPointEntity currentPoint) {
                clicked = currentPoint;
            }

            @Override
            public void onPointArrivals(VideoPointEntity currentPoint) {
                arrived = currentPoint;
            }
        });
        // Gives the bar its 800 x 40 size and draws it once before any tap, as a view on screen
        // would be.
        bar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 800, 40);
        bar.draw(new Canvas(Bitmap.createBitmap(800, 40, Bitmap.Config.ARGB_8888)));

        // a tap away from the marker seeks as usual
        tap(bar, 600);
        assertNull(clicked);
        // a tap on the marker (x = padding + 30 s / 120 s * the track between the paddings) reports it
        int x = bar.getPaddingLeft() + (800 - bar.getPaddingLeft() - bar.getPaddingRight()) / 4;
        // A tap 2 px off the marker still hits it, and the entity's location x is then the tap's x
        // rather than the marker's.
        tap(bar, x + 2);
        assertSame(point, clicked);
        assertEquals(x + 2f, clicked.getLocationX(), 0f);

        // 29000 ms is still before the marker, so no arrival is reported, while 30000 ms is
        // exactly its time.
        bar.setProgress(29000);
        assertNull(arrived);
        bar.setProgress(30000);
        assertSame(point, arrived);
        // On arrival the location x is the marker's own position, within 1 px.
        assertEquals(x, arrived.getLocationX(), 1f);
        // the thumb at that time sits on the marker
        assertEquals(x, bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().centerX(), 1f);
    }

    /**
     * Sends a down and an up with the same time and x at y = 20, the middle of the 40 px bar, so
     * the bar sees one tap.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 20, 0));
    }
}
