package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/** Answer to a mic connect reservation. */
public class MicPushCheckEntity extends BaseEntity {
}
