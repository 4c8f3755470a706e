package com.pribetia.life.net.entity;

/**
 * Answer of /longlife/public/activity/live/study/log/save; no caller reads its fields.
 */
public class CommonLiveLogResEntity {
}
