/*
 * Holds a single question-set code string, which stays null until set, with a plain getter and
 * setter.
 */
package com.pribetia.live.model;

public class MessageAnswerEntity {
    private String questionsetCode;

    public String getQuestionsetCode() {
        return questionsetCode;
    }

    public void setQuestionsetCode(String questionsetCode) {
        this.questionsetCode = questionsetCode;
    }
}
