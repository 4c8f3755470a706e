package com.pribetia.live.model;

/** The answer card the teacher starts: its test code and id. */
public class MessageAnswerSheetEntity {

    private String testCode;
    private int testId;

    public String getTestCode() {
        return testCode;
    }

    public int getTestId() {
        return testId;
    }
}
