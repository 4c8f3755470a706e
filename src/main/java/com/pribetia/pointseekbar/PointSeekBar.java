/*
 * Seek bar that draws marker dots for time points of a media item on top of the normal bar, and
 * reports taps on those dots and playback reaching them. setMaxDuration and setPoints supply the
 * data. onDraw records the view size, draws each point as a filled circle at millisPoint /
 * maxDuration along the padded track, and stores that circle's bounding square in pointRectMap.
 * onTouchEvent and setProgress look points up in that map, so hit tests and arrivals only work
 * after a draw with points turned on. Both callbacks go to the one listener set with
 * setPointOnClick.
 */
package com.pribetia.pointseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PointSeekBar extends AppCompatSeekBar {

    private static final String TAG = PointSeekBar.class.getSimpleName();

    /**
     * Width and height captured in the last onDraw. Both stay 0 until the first draw, and dot
     * positions are computed from them rather than from measurement.
     */
    private int[] viewMeasure = new int[2];
    /*打点画笔*/
    private Paint pointPaint;
    private int maxProgress;
    /**
     * Set after a tap fires onPointClick, so that the next down event does not fire again;
     * onTouchEvent shows the resulting alternating pattern.
     */
    private boolean isRepeatClick;
    /**
     * hashCode of the last point that fired onPointClick, starting at 0. Points are compared by
     * hash only, so two points with equal hashes count as the same point.
     */
    private int currentPointHashCode;
    private PointOnClickListener pointOnClickListener;
    private ArrayList<VideoPointEntity> pointList;
    /**
     * Tap areas keyed by point, filled while drawing and cleared by setPoints. Keys compare by
     * millisPoint, pointDes and pointId, so equal points share one entry.
     */
    private HashMap<VideoPointEntity, Rect> pointRectMap;
    /*是否要打点*/
    private boolean isOpenPoints;
    /**
     * Dot diameter in pixels; the attribute or dimen resource read in init replaces this default.
     */
    private float pointDiameter = 20f;
    private long maxDuration = 0;
    private int pointColor;

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public PointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 初始化控件数据
     */
    private void init(AttributeSet attrs) {
        // The list is created once here and afterwards only cleared and refilled, never replaced.
        if (pointList == null) {
            pointList = new ArrayList<>();
        }
        // Reads pointColor, pointSize and openPoints from XML; points stay off unless openPoints
        // is true. The TypedArray must be recycled after reading.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PointSeekBar);
        pointColor = typedArray.getColor(R.styleable.PointSeekBar_pointColor,
                ContextCompat.getColor(getContext(), R.color.point_seek_bar_white));
        pointDiameter = typedArray.getDimension(R.styleable.PointSeekBar_pointSize,
                getResources().getDimension(R.dimen.defaultPointSize));
        isOpenPoints = typedArray.getBoolean(R.styleable.PointSeekBar_openPoints, false);
        typedArray.recycle();
    }

    /**
     * 设置是否打点点位
     *
     * @param isOpenPoints
     */
    public void setOpenPoints(boolean isOpenPoints) {
        this.isOpenPoints = isOpenPoints;
        postInvalidate();
    }

    /**
     * 设置点的大小
     *
     * @param diameter
     */
    public void setPointDiameter(int diameter) {
        // The int is stored as a float diameter and the radius is later truncated to an int, so a
        // diameter of 15 draws a radius of 7.
        this.pointDiameter = diameter;
        postInvalidate();
    }

    /**
     * 设置点的颜色
     *
     * @param pointColor
     */
    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        // The paint is created lazily on the first draw using pointColor, so only an existing
        // paint needs updating here.
        if (pointPaint != null) {
            pointPaint.setColor(pointColor);
        }
        postInvalidate();

    }

    /**
     * 是否开启了打点
     *
     * @return
     */
    public boolean isOpenPoints() {
        return isOpenPoints;
    }

    /**
     * Denominator for every point position. It must be positive before any draw with points on, or
     * drawing throws.
     */
    public void setMaxDuration(long totalDuration) {
        this.maxDuration = totalDuration;
    }

    /**
     * 设置视频打点的数据点
     *
     * @param pointList
     */
    public void setPoints(List<VideoPointEntity> pointList) {
        // Old tap areas are dropped at once; new ones appear only after the next draw.
        if (pointRectMap != null) {
            pointRectMap.clear();
        }
        if (this.pointList == null) {
            return;
        }
        this.pointList.clear();
        // Entries are copied into the internal list, so later adds or removals in the caller's
        // list do not affect the bar; a null argument throws.
        this.pointList.addAll(pointList);
        postInvalidate();
    }

    /**
     * 设置打点的监听事件
     *
     * @param pointOnClickListener
     */
    public void setPointOnClick(PointOnClickListener pointOnClickListener) {
        this.pointOnClickListener = pointOnClickListener;
    }


    /**
     * 获取当前打点的位置在视频当中的占比
     *
     * @param videoPointEntity
     * @return
     */
    private float getCurrentPointLocationPercent(VideoPointEntity videoPointEntity) {
        if (maxDuration <= 0) {
            throw new NumberFormatException("资源时长不能小于等于0!");
        }
        if (videoPointEntity.getMillisPoint() < 0) {
            throw new NumberFormatException("打点位置不能小于等于0!");
        }
        // Example: a point at 30000 ms in a 120000 ms duration gives 0.25. A millisPoint of zero
        // is accepted and maps to the start of the track.
        return videoPointEntity.getMillisPoint() / ((float) maxDuration);
    }

    /**
     * 获取当前打点在进度条上的位置
     *
     * @return
     */
    private int getCurrentPointLocation(VideoPointEntity videoPointEntity) {
        // Example: 0.25 on an 800 px wide bar with no padding gives x = 200. Horizontal padding is
        // taken off the width and the left padding is added as offset.
        int trackWidth = viewMeasure[0] - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (int) (getCurrentPointLocationPercent(videoPointEntity) * trackWidth);
    }

    /**
     * 绘制点位
     *
     * @param canvas
     */
    private void drawPointView(Canvas canvas, VideoPointEntity videoPointEntity) {
        // Built once, on the first point drawn, and reused for every later dot.
        if (pointPaint == null) {
            pointPaint = new Paint();
            pointPaint.setAntiAlias(true);
            pointPaint.setColor(pointColor);
            pointPaint.setStyle(Paint.Style.FILL);
        }
        int pointLocationX = getCurrentPointLocation(videoPointEntity);
        // Dots are centred vertically in the full view height, not within the padded area.
        int pointLocationY = viewMeasure[1] / 2;
        int pointRadius = (int) (pointDiameter / 2);
        canvas.drawCircle(pointLocationX, pointLocationY, pointRadius, pointPaint);
        if (pointRectMap == null) {
            pointRectMap = new HashMap<>();
        }
        // The square around the circle is the tap target. put replaces any earlier rect for an
        // equal point, so the map reflects the latest draw.
        pointRectMap.put(videoPointEntity, new Rect(pointLocationX - pointRadius, pointLocationY - pointRadius,
                pointLocationX + pointRadius, pointLocationY + pointRadius));
    }

    /**
     * 添加点位
     */
    private void addPointView(Canvas canvas) {
        if (pointList == null) {
            return;
        }
        for (VideoPointEntity videoPointEntity : pointList) {
            drawPointView(canvas, videoPointEntity);
        }
    }

    /**
     * 判断是否点击到打点区域
     *
     * @param x
     * @param y
     */
    private boolean isClickPoint(float x, float y) {
        // Fires onPointClick only when a dot is hit, a listener is set and the previous down event
        // did not already fire; it then records that point's hash for onTouchEvent.
        VideoPointEntity currentClickPoint = getCurrentClickPoint(x, y);
        if (currentClickPoint != null &&
                pointOnClickListener != null &&
                !isRepeatClick) {
            pointOnClickListener.onPointClick(currentClickPoint);
            currentPointHashCode = currentClickPoint.hashCode();
            return true;
        }
        return false;
    }

    /**
     * 获取当前点击的打点位置
     *
     * @return
     */
    private VideoPointEntity getCurrentClickPoint(float x, float y) {
        if (pointRectMap == null) {
            return null;
        }
        Set<VideoPointEntity> videoPointEntities = pointRectMap.keySet();
        // HashMap iteration order is unspecified, so where dots overlap, which point is returned
        // is not fixed.
        for (VideoPointEntity videoPointEntity : videoPointEntities) {
            Rect rect = pointRectMap.get(videoPointEntity);
            // 判断本次点击事件是否在打点的区域中
            if (rect != null && (x <= rect.right && x >= rect.left && y >= rect.top && y <= rect.bottom)) {
                // The hit point is given the touch position, not its dot centre, before it reaches
                // the listener.
                videoPointEntity.setLocationX((int) x);
                videoPointEntity.setLocationY((int) y);
                return videoPointEntity;
            }
        }
        return null;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is captured before the points are drawn because getCurrentPointLocation reads
        // it.
        viewMeasure[0] = getWidth();
        viewMeasure[1] = getHeight();
        if (isOpenPoints) {
            addPointView(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // With points off, touches behave exactly as on a plain seek bar.
        if (!isOpenPoints) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean clickPoint = isClickPoint(x, y);
                if (clickPoint) {
                    // Returning false on ACTION_DOWN declines the gesture, so the bar does not
                    // seek and the rest of that gesture does not reach this view.
                    isRepeatClick = true;
                    return false;
                }
                // Example with repeated taps on one point A: the first tap fires and sets the
                // flag. The second fails isClickPoint, clears the flag, finds A's hash equal to
                // currentPointHashCode and lets the bar seek. The third fires again.
                isRepeatClick = false;
                boolean isPointInView = getCurrentClickPoint(x, y) != null;
                // 如果当前点击的位置不是打点，走上层处理，避免干扰正常的事件处理
                if (isPointInView) {
                    // A point other than the last one fired is retried now that the flag is
                    // cleared, so a tap on B right after A still fires onPointClick.
                    if (currentPointHashCode != getCurrentClickPoint(x, y).hashCode()) {
                        boolean isClick = isClickPoint(x, y);
                        if (isClick) {
                            return false;
                        } else {
                            return super.onTouchEvent(event);
                        }
                    } else {
                        return super.onTouchEvent(event);
                    }
                } else {
                    return super.onTouchEvent(event);
                }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // Keeps a copy of the value passed to the base class.
        maxProgress = max;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Arrival checks need points turned on and tap areas from an earlier draw.
        if (pointRectMap == null || !isOpenPoints) {
            return;
        }
        Set<VideoPointEntity> videoPointEntities = pointRectMap.keySet();
        for (VideoPointEntity videoPointEntity : videoPointEntities) {
            if (videoPointEntity == null) {
                continue;
            }
            // Arrival needs exact equality, so progress must be set in the same unit as
            // millisPoint, and a jump past that value fires nothing. Example: setProgress(30000)
            // fires for a point at 30000 ms, but 29999 or 30001 does not.
            if (progress == videoPointEntity.getMillisPoint()) {
                Rect rect = pointRectMap.get(videoPointEntity);
                if (rect != null) {
                    // Subtracting the radius from the rect's right and bottom edges gives the dot
                    // centre, which is reported as the point's location.
                    videoPointEntity.setLocationX((int) (rect.right - pointDiameter / 2));
                    videoPointEntity.setLocationY((int) (rect.bottom - pointDiameter / 2));
                    if (pointOnClickListener != null) {
                        pointOnClickListener.onPointArrivals(videoPointEntity);
                    }
                }
            }
        }
    }
}
