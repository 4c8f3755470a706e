package com.pribetia.live.common.event;

/** A roll call answered and waiting for the server's check-in. */
public class RollCallOperation extends BaseOperation {

    private int checkInId;

    public static RollCallOperation create(int checkInId, long expireTime) {
        RollCallOperation operation = new RollCallOperation();
        operation.checkInId = checkInId;
        operation.setExpireTime(expireTime);
        return operation;
    }
}
