/*
 * Builds the quiz answers to submit as a list of AnswerListBean. Each bean is filled through
 * setters with the answer, question code, resource code, time spent, blank right text and a right
 * flag. The class only writes these values and never reads them back.
 */
package com.pribetia.live.model;

import java.util.List;

/** The answers of a quiz as submitted (V2/questionset/submit's answerList). */
public class PostQuestionEntity {

    private List<AnswerListBean> answerList;

    public void setAnswerList(List<AnswerListBean> answerList) {
        this.answerList = answerList;
    }

    public static class AnswerListBean {
        private String answer;
        private String questionCode;
        private String resCode;
        /**
         * The time spent is in milliseconds as an int. An int holds up to 2,147,483,647 ms, about
         * 24.8 days, so one answer's duration fits easily.
         */
        private int durationMS;
        private String blankRightText;
        private int flagRight;

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestionCode(String questionCode) {
            this.questionCode = questionCode;
        }

        public void setResCode(String resCode) {
            this.resCode = resCode;
        }

        public void setDurationMS(int durationMS) {
            this.durationMS = durationMS;
        }

        public void setBlankRightText(String blankRightText) {
            this.blankRightText = blankRightText;
        }

        public void setFlagRight(int flagRight) {
            this.flagRight = flagRight;
        }
    }
}
