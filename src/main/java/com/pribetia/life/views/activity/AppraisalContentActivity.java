/*
 * Shows the videos of one selection entry in a list under a player, and lets the user vote for
 * that entry. onCreate reads the codes from the intent, sizes the player, then sends two presenter
 * requests with the stored session. The list callback refills mResList and starts the first row
 * that has a path. A row tap calls play, and each vote result opens a VoteResultDialog. The player
 * and the share popup are fields inherited from BaseActivity; onDestroy frees both.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.StandardVideoController;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.entity.AppraisalDetailEntity;
import com.pribetia.life.net.entity.VoteEntity;
import com.pribetia.life.net.listener.IAppraisalLiveListener;
import com.pribetia.life.net.presenter.AppraisalLivePresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.views.adapter.AlbumCatalogAdapter;
import com.pribetia.life.views.widget.VoteResultDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 评选: the videos of one entry of a selection activity, and the vote for it, answered in a
 * VoteResultDialog.
 */
public class AppraisalContentActivity extends BaseActivity implements IAppraisalLiveListener {

    public static final String ACTIVITY_CODE = "activityCode";
    public static final String ACTIVITY_DETAIL_CODE = "activityDetailCode";
    public static final String SHARE_DETAIL_URL = "shareDetailUrl";
    public static final String SHARE_DETAIL_TITLE = "shareDetailTitle";
    public static final String SHARE_DETAIL_DESC = "shareDetailDesc";
    /** votedRule sent with a vote: a vote for the entry. */
    private static final int VOTE_UP = 1;

    private String activityCode;
    private String activityDetailCode;
    private AppraisalLivePresenter mPresenter;
    private final List<AlbumDetailListEntity.DataBean> mResList = new ArrayList<>();
    private AlbumCatalogAdapter<AlbumDetailListEntity.DataBean> mAdapter;
    private View vCover;
    private VoteResultDialog mVoteResultDialog;

    /**
     * Every argument goes in as a string extra under the keys above. The share extras are read
     * back later: the title in onCreate, and all three each time the share button is tapped.
     */
    public static void start(Context context, String activityCode, String activityDetailCode, String shareUrl, String shareTitle, String shareDesc) {
        Intent intent = new Intent(context, AppraisalContentActivity.class);
        intent.putExtra(ACTIVITY_CODE, activityCode);
        intent.putExtra(ACTIVITY_DETAIL_CODE, activityDetailCode);
        intent.putExtra(SHARE_DETAIL_URL, shareUrl);
        intent.putExtra(SHARE_DETAIL_TITLE, shareTitle);
        intent.putExtra(SHARE_DETAIL_DESC, shareDesc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_appraisal_content);
        setStatusBarFontIconDark(true);
        activityCode = getIntent().getStringExtra(ACTIVITY_CODE);
        activityDetailCode = getIntent().getStringExtra(ACTIVITY_DETAIL_CODE);
        ((TextView) findViewById(R.id.tv_live_title)).setText(getIntent().getStringExtra(SHARE_DETAIL_TITLE));
        findViewById(R.id.iv_live_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_share).setOnClickListener(v -> showPopWindow(getIntent().getStringExtra(SHARE_DETAIL_TITLE),
                getIntent().getStringExtra(SHARE_DETAIL_DESC), getIntent().getStringExtra(SHARE_DETAIL_URL), findViewById(R.id.ll_live_title)));
        // mVideoView must be set before updateVideo, which does nothing on a null player. In
        // portrait the height is width × 9 / 16, so 1080 px wide gives 607 px.
        mVideoView = findViewById(R.id.v_appraisal_player);
        vCover = findViewById(R.id.v_appraisal_cover);
        updateVideo(false);

        RecyclerView rcy = findViewById(R.id.rcy_appraisal_catalog);
        rcy.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlbumCatalogAdapter<>(mResList);
        rcy.setAdapter(mAdapter);
        // Taps index mResList directly, and the adapter was built on that same list, so
        // onGetAlbumLiveSuc must refill it in place rather than replace it.
        mAdapter.setOnItemClickListener((adapter, view, position) -> play(position));

        mPresenter = new AppraisalLivePresenter(this, this);
        // The session is read once for both requests. The vote listener reads it again at click
        // time, so a login that changes in between is picked up by the vote.
        String session = PreferencesUtils.getAccount(this);
        mPresenter.activityList(activityCode, session);
        mPresenter.activityResRel(activityCode, activityDetailCode, session);
        findViewById(R.id.tv_vote).setOnClickListener(v ->
                mPresenter.activitySelection(activityCode, activityDetailCode, VOTE_UP, PreferencesUtils.getAccount(this)));
    }

    /**
     * Plays one row, using its high path and falling back to the low path. A row with neither
     * stops the player, hides it behind the cover and shows a toast.
     */
    private void play(int position) {
        AlbumDetailListEntity.DataBean bean = mResList.get(position);
        String path = TextUtils.isEmpty(bean.getHighPath()) ? bean.getLowPath() : bean.getHighPath();
        if (TextUtils.isEmpty(path)) {
            mVideoView.release();
            mVideoView.setVisibility(View.GONE);
            vCover.setVisibility(View.VISIBLE);
            shortToast("暂无录播资源");
            return;
        }
        // The previous playback is released before the new controller and URL are set, so
        // switching rows leaves one stream running.
        mVideoView.release();
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent("", false, null);
        mVideoView.setVideoController(controller);
        mVideoView.setUrl("http://media.example/videoView/" + path);
        mVideoView.start();
        mVideoView.setVisibility(View.VISIBLE);
        vCover.setVisibility(View.GONE);
        // Only a row that actually starts becomes the current row; the no-path branch returns
        // before this line.
        mAdapter.setCurrentPosition(position);
    }

    @Override
    public void onGetAppraisalSuc(AppraisalDetailEntity appraisalDetailEntity) {
    }

    @Override
    public void onGetAppraisalFailed(String msg) {
        shortToast(msg);
    }

    @Override
    public void onGetAlbumLiveSuc(AlbumDetailListEntity entity) {
        // Clears before adding, so a repeated callback shows one copy of the data; null data
        // leaves the list empty.
        mResList.clear();
        if (entity.getData() != null) {
            mResList.addAll(entity.getData());
        }
        mAdapter.notifyDataSetChanged();
        // Starts the first row with either path. For rows [none, low only, high], row 1 plays;
        // with no playable row the cover stays up.
        for (int i = 0; i < mResList.size(); i++) {
            if (!TextUtils.isEmpty(mResList.get(i).getHighPath()) || !TextUtils.isEmpty(mResList.get(i).getLowPath())) {
                play(i);
                return;
            }
        }
        mVideoView.setVisibility(View.GONE);
        vCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetAlbumLiveFailed(String msg) {
        shortToast(msg);
    }

    @Override
    public void voteSuc(VoteEntity voteEntity) {
        // Success shows the dialog with an empty message; failure passes the message it received.
        showVoteResult("", VoteResultDialog.VOTE_SUC);
    }

    @Override
    public void voteFail(String msg) {
        showVoteResult(msg, VoteResultDialog.VOTE_FAIL);
    }

    private void showVoteResult(String msg, int status) {
        // Each vote result gets a dialog instance of its own.
        mVoteResultDialog = new VoteResultDialog(this, msg, status);
        mVoteResultDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first; the screen closes only when the player does not
        // consume it.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy. It releases the player and dismisses the share popup so
        // neither outlives the screen.
        mVideoView.release();
        if (mSharePopWin != null) {
            mSharePopWin.dismiss();
        }
    }
}
