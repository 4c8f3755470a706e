package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/**
 * 通用响应
 */
public class CommonResponseEntity extends BaseEntity {
}
