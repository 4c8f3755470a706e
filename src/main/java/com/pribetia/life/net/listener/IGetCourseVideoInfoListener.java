/*
 * Success passes a CourseVideoInfoEntity and failure passes a message string, with one callback
 * for each outcome.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.CourseVideoInfoEntity;

public interface IGetCourseVideoInfoListener {

    void getCourseVideoInfoSuccess(CourseVideoInfoEntity courseVideoInfoEntity);

    void getCourseVideoInfoFailed(String msg);

}
