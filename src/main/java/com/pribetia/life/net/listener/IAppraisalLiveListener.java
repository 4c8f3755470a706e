/*
 * AppraisalLivePresenter reports to these: the appraisal detail, its topic list and a vote result
 * each have a success callback with the parsed entity and a failure callback taking a String.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.entity.VoteEntity;

public interface IAppraisalLiveListener {

    void onGetAppraisalSuc(AppraisalDetailEntity appraisalDetailEntity);

    void onGetAppraisalFailed(String msg);

    void onGetAlbumLiveSuc(AlbumDetailListEntity albumDetailListEntity);

    void onGetAlbumLiveFailed(String albumDetailListEntity);

    void voteSuc(VoteEntity voteEntity);

    void voteFail(String msg);
}
