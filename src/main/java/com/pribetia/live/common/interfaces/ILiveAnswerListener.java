/*
 * Callbacks for fetching answer machine data and submitting answers; each outcome passes either
 * the result entity or a message string.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.LiveAnswerVoEntity;

public interface ILiveAnswerListener {
    void onGetAnswerMachineSuc(LiveAnswerVoEntity entity);
    
    void onGetAnswerMachineFail(String message);
    
    void onSubmitAnswerSuc(String message);
    
    void onSubmitAnswerFail(String message);
}
