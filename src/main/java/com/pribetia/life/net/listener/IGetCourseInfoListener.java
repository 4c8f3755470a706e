/*
 * Success passes a CourseDetailInfoEntity, and failure passes a message string instead.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.CourseDetailInfoEntity;

public interface IGetCourseInfoListener {
    void getCourseInfoSuccess(CourseDetailInfoEntity infoEntity);
    void getCourseInfoFailed(String msg);
}
