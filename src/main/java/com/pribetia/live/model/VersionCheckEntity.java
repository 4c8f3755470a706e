package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

/**
 * Answer of the SDK version check: data is true when this SDK version may enter.
 */
public class VersionCheckEntity extends BaseEntity {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
