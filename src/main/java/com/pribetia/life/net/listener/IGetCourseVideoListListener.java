/*
 * Success passes the whole CourseVideoListEntity together with a CourseVideoListEntity.DataBean,
 * and failure passes a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.CourseVideoListEntity;

/**
 * 获取课程列表接口回调
 */
public interface IGetCourseVideoListListener {

    void getCourseInfoSuccess(CourseVideoListEntity courseVideoListEntity, CourseVideoListEntity.DataBean dataBean);

    void getVideoListFailed(String msg);

}
