/*
 * A response type with no fields of its own; everything it carries comes from BaseEntity.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

public class ForbidUserList extends BaseEntity {
}
