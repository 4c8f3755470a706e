package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/** Answer to a roll-call check-in; its msg is shown. */
public class CheckInfoEntity extends BaseEntity {
}
