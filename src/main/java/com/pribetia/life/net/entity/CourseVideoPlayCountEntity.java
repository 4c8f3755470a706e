package com.pribetia.life.net.entity;

/**
 * Answer of /longlife/public/course/res/countPlus; no caller reads its fields.
 */
public class CourseVideoPlayCountEntity {
}
