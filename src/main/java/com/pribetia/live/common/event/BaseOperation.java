package com.pribetia.live.common.event;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * A room operation waiting for its answer (a roll call, a question set), until its expiry time.
 * Two operations are the same when they are of one kind with the same fields, whatever their
 * expiry, so the answer's operation dequeues the one enqueued.
 */
public abstract class BaseOperation {

    private long expireTime;

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (!Objects.equals(field.get(this), field.get(o))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
