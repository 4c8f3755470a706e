/*
 * Wraps one answer record that holds a list of submitted answers, reusing the answer type from the
 * submit-notice message content.
 */
package com.pribetia.live.model.vo;

import com.pribetia.live.message.content.AnswerMachineSubmitNoticeContent;

import java.util.List;

public class AnswerMachineVo {
    private AnswerVo answerVo;

    public AnswerVo getAnswerVo() {
        return answerVo;
    }

    public void setAnswerVo(AnswerVo answerVo) {
        this.answerVo = answerVo;
    }

    /**
     * A static nested class, so it can be created without an outer instance. Its list stays null
     * until set.
     */
    public static class AnswerVo {
        private List<AnswerMachineSubmitNoticeContent.Answer> answerList;

        public List<AnswerMachineSubmitNoticeContent.Answer> getAnswerList() {
            return answerList;
        }

        public void setAnswerList(List<AnswerMachineSubmitNoticeContent.Answer> answerList) {
            this.answerList = answerList;
        }
    }
}
