package com.pribetia.live.common.biz;

import android.content.Context;

import com.pribetia.http.BztHttp;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.service.LiveAnswerService;
import com.pribetia.live.model.LiveAnswerVoEntity;
import com.pribetia.live.model.V2MessageAuthEntity;

/**
 * Each instance builds its own service proxy after LiveBaseBiz has picked its interceptor, so
 * every request here carries those parameters.
 */
public class LiveAnswerBiz extends LiveBaseBiz {
    private Context context;
    private LiveAnswerService service;

    public LiveAnswerBiz(Context context) {
        this.context = context;
        service = createService(LiveAnswerService.class);
    }

    /**
     * 问卷列表信息
     * @param roomId
     * @param userCode
     * @param questionSetId
     * @param subscriber
     */
    public void questionSet(long roomId, String userCode, String questionSetId, BaseDisposableObserver<LiveAnswerVoEntity> subscriber) {
        addRequest(BztHttp.getInstance().request(service.questionset(roomId, userCode, questionSetId), subscriber));
    }

    /**
     * 提交问卷
     * @param roomId
     * @param userCode
     * @param userName
     * @param questionSetId
     * @param answerList
     * @param subscriber
     */
    public void submitQuestionsSet(long roomId, String userCode, String userName, String questionSetId, String answerList, BaseDisposableObserver<V2MessageAuthEntity> subscriber) {
        // answerList is forwarded as one string, unchanged; encoding the answers is left to the
        // caller.
        addRequest(BztHttp.getInstance().request(service.submitQuestionset(roomId, userCode, userName, questionSetId, answerList), subscriber));
    }



}
