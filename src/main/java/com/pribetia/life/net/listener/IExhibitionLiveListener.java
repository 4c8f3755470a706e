/*
 * ActivityLivePresenter reports to these: the activity detail as an AppraisalDetailEntity and the
 * live list as an ActivityLiveListEntity, each with a message-string failure callback.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.ActivityLiveListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;

public interface IExhibitionLiveListener {

    void onGetExhibitionDetailSuc(AppraisalDetailEntity appraisalDetailEntity);

    void onGetExhibitionDetailFail(String msg);

    void onGetLiveSuc(ActivityLiveListEntity entity);

    void onGetLiveFailed(String msg);
}
