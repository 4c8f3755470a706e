package com.pribetia.live.message.content;

import java.util.List;

/** Tells the room's teachers that one's quiz answers were submitted, with the graded answers. */
public class AnswerMachineSubmitNoticeContent extends BaseContent {

    private List<Answer> answerList;

    public AnswerMachineSubmitNoticeContent(BaseContent baseContent) {
        super(baseContent);
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    /** One graded answer as the server keeps it. */
    public static class Answer {
        private String questionCode;
        private String answer;
        private int flagRight;
    }
}
