package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/**
 * 老师禁麦提醒
 */
public class CloseMicResModel extends BaseEntity {

}
