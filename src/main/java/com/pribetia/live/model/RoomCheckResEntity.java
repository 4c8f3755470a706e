/*
 * Overrides the base success check so that every response of this type counts as successful.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

//教室校验返回实体
public class RoomCheckResEntity extends BaseEntity {

    //随时返回true
    @Override
    public boolean isResponseSuccess() {
        return true;
    }
}
