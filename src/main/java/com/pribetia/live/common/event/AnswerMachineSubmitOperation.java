/*
 * Carries one answer submission: the chosen option indexes, the answer as a Gson JsonArray and the
 * question code, plus the expire time set through the inherited BaseOperation setter. The create
 * factory fills all four values in one call.
 */
package com.pribetia.live.common.event;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public class AnswerMachineSubmitOperation extends BaseOperation {
    private ArrayList<Integer> answerInx;
    private JsonArray answer;
    private String questionCode;

    public ArrayList<Integer> getAnswerInx() {
        return answerInx;
    }

    public void setAnswerInx(ArrayList<Integer> answerInx) {
        this.answerInx = answerInx;
    }

    public JsonArray getAnswer() {
        return answer;
    }

    public void setAnswer(JsonArray answer) {
        this.answer = answer;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    /**
     * The list and array are stored as the given references, so later edits by the caller show
     * through in this object.
     */
    public static AnswerMachineSubmitOperation create(ArrayList<Integer> answerInx, JsonArray answer, String questionCode, long expireTime) {
        AnswerMachineSubmitOperation data = new AnswerMachineSubmitOperation();
        data.setAnswerInx(answerInx);
        data.setAnswer(answer);
        data.setQuestionCode(questionCode);
        data.setExpireTime(expireTime);
        return data;
    }
}
