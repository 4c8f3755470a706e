/*
 * Loads an answer-machine question set and submits answers through LiveAnswerBiz, reporting each
 * outcome to ILiveAnswerListener. After a successful submission it also builds a notice holding
 * the user's answers and sends it as a custom message to the recipients named in the response.
 * Network errors pass through LiveBaseDisposableObserver's code mapping before being formatted for
 * the listener.
 */
package com.pribetia.live.common.presenter;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.http.rx.errorhandler.ExceptionHandle;
import com.pribetia.live.common.biz.LiveAnswerBiz;
import com.pribetia.live.common.interfaces.ILiveAnswerListener;
import com.pribetia.live.common.observer.LiveBaseDisposableObserver;
import com.pribetia.live.constants.LiveErrorCode;
import com.pribetia.live.message.MessageSendUtil;
import com.pribetia.live.message.content.AnswerMachineSubmitNoticeContent;
import com.pribetia.live.model.LiveAnswerVoEntity;
import com.pribetia.live.model.V2MessageAuthEntity;
import com.pribetia.live.model.vo.AnswerMachineVo;
import com.pribetia.live.util.ErrorMessageUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.util.log.LogUtil;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.message.sdk.message.MessageBodyFactory;
import com.pribetia.message.sdk.util.ExceptionUtil;

public class LiveAnswerPresenter {
    private LiveAnswerBiz mLiveAnswerBiz;
    private Context mContext;
    private ILiveAnswerListener mILiveAnswerListener;

    public LiveAnswerPresenter(Context context,ILiveAnswerListener liveAnswerListener){
        this.mContext=context;
        this.mLiveAnswerBiz=new LiveAnswerBiz(mContext);
        this.mILiveAnswerListener=liveAnswerListener;
    }

    public void getQuestionSet(long liveId,String userCode,String questionSetId){
        // Without a listener no request is sent, which lets the callbacks below use it without
        // null checks.
        if(mILiveAnswerListener==null){
            return;
        }
        mLiveAnswerBiz.questionSet(liveId, userCode, questionSetId, new LiveBaseDisposableObserver<LiveAnswerVoEntity>() {
            @Override
            public void onSuccess(LiveAnswerVoEntity liveAnswerVoEntity) {
                // A null entity or null data is reported as LIVE_RESPONSE_DATA_ERROR, with the
                // server message when an entity exists.
                if(liveAnswerVoEntity!=null && liveAnswerVoEntity.getData()!=null){
                    mILiveAnswerListener.onGetAnswerMachineSuc(liveAnswerVoEntity);
                }else{
                    mILiveAnswerListener.onGetAnswerMachineFail(ErrorMessageUtils.formatErrorMsg(LiveErrorCode.LIVE_RESPONSE_DATA_ERROR,liveAnswerVoEntity!=null?liveAnswerVoEntity.getMsg():null));
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                // The base handler runs first; the listener then gets a message built from the
                // code alone, with no server text.
                super.onError(e);
                mILiveAnswerListener.onGetAnswerMachineFail(ErrorMessageUtils.formatErrorMsg(e.code,null));
            }
        });
    }

    /**
     * questionCode is not sent with the request; it is only echoed back to the listener on
     * success.
     */
    public void submitQuestionSet(long liveId,String userCode,String userName,String questionSetId,String answerList,final String questionCode){
        if(mILiveAnswerListener==null){
            return;
        }
        mLiveAnswerBiz.submitQuestionsSet(liveId, userCode, userName,questionSetId,answerList, new LiveBaseDisposableObserver<V2MessageAuthEntity>() {
            @Override
            public void onSuccess(V2MessageAuthEntity v2MessageAuthEntity) {
                // Success is reported only with the data; a payload without it is reported as a
                // failure instead.
                if(v2MessageAuthEntity.getData()!=null && v2MessageAuthEntity.getData().getData()!=null){
                    // Success is reported before the notice is built, so a later parsing failure
                    // does not change what the listener hears.
                    mILiveAnswerListener.onSubmitAnswerSuc(questionCode);
                    AnswerMachineSubmitNoticeContent answerMachineSubmitNoticeContent=new AnswerMachineSubmitNoticeContent(UserInfoUtil.getInstance(mContext).getUser());
                    // The inner data is parsed as a JSON AnswerMachineVo; any exception, including
                    // a missing answer object, is logged and the notice is sent without an answer
                    // list.
                    try{
                        AnswerMachineVo answerMachineVo= GsonUtils.fromJson(v2MessageAuthEntity.getData().getData(),AnswerMachineVo.class);
                        answerMachineSubmitNoticeContent.setAnswerList(answerMachineVo.getAnswerVo().getAnswerList());
                    }catch (Exception e){
                        LogUtil.error(LiveAnswerPresenter.class, ExceptionUtil.getExceptionMessage(e));
                    }
                    // The message sequence comes from safeParseSequence on the response data.
                    MessageBody messageBody= MessageBodyFactory.createMessageBody("BZT:MESSAGE_CLASS_ANSWERMACHINE_RESPONSE",
                            GsonUtils.toJson(answerMachineSubmitNoticeContent),v2MessageAuthEntity.getData().safeParseSequence());
                    // Whether the send is to a group and who receives it both come from the server
                    // response.
                    MessageSendUtil.sendBatchCustomMessage(mContext,GsonUtils.toJson(messageBody),
                            v2MessageAuthEntity.getData().isGroup(), v2MessageAuthEntity.getData().getSendTo());
                }else{
                    mILiveAnswerListener.onSubmitAnswerFail(ErrorMessageUtils.formatErrorMsg(LiveErrorCode.LIVE_RESPONSE_DATA_ERROR,v2MessageAuthEntity.getMsg()));
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                super.onError(e);
                // Submission errors are formatted from the mapped code only.
                mILiveAnswerListener.onSubmitAnswerFail(ErrorMessageUtils.formatErrorMsg(e.code,null));
            }
        });
    }
}
