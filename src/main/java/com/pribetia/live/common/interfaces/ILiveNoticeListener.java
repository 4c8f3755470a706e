/*
 * Callback pair for submitting a notice; only failure carries a message.
 */
package com.pribetia.live.common.interfaces;

public interface ILiveNoticeListener {
    void onSubmitNoticeSuc();

    void onSubmitNoticeFail(String message);
}
