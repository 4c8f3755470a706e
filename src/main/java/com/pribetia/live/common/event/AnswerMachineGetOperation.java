/*
 * Holds the question set code for an answer machine fetch request; create fills that code and the
 * expire time, which is set through the setter inherited from BaseOperation.
 */
package com.pribetia.live.common.event;

public class AnswerMachineGetOperation extends BaseOperation {
    private String questionSetCode;

    public String getQuestionSetCode() {
        return questionSetCode;
    }

    public void setQuestionSetCode(String questionSetCode) {
        this.questionSetCode = questionSetCode;
    }

    public static AnswerMachineGetOperation create(String questionSetCode, long expireTime) {
        AnswerMachineGetOperation data = new AnswerMachineGetOperation();
        data.setQuestionSetCode(questionSetCode);
        data.setExpireTime(expireTime);
        return data;
    }
}
