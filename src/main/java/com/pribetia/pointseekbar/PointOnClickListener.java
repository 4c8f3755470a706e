package com.pribetia.pointseekbar;

/**
 * 功能描述：点的点击监听
 */
public interface PointOnClickListener {

    /**
     * 点击打点位置
     *
     * @param currentPoint
     */
    void onPointClick(VideoPointEntity currentPoint);

    /**
     * 到达打点位置
     *
     * @param currentPoint
     */
    void onPointArrivals(VideoPointEntity currentPoint);
}
