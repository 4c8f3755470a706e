/*
 * Shows one exhibition album or single video. It reads exhibition and album codes plus share text
 * from the launching intent, asks a presenter for the album's header details and its catalog of
 * videos, then plays the first catalog entry that has a playable path. Catalog results go into a
 * list shared with the adapter, and tapping an entry switches the player to that entry's video.
 * Each time the player reaches the prepared state, a second presenter reports a view, and each
 * successful report raises the shown watch count by one. The caller's detail type sets the header
 * label and whether the catalog is visible.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.basecomponent.utils.StatusBarUtil;
import com.pribetia.life.R;
import com.pribetia.life.net.entity.AlbumDetailEntity;
import com.pribetia.life.net.entity.AlbumDetailListEntity;
import com.pribetia.life.net.listener.IAlbumLiveListener;
import com.pribetia.life.net.listener.IVideoPlayCountListener;
import com.pribetia.life.net.presenter.AlbumLivePresenter;
import com.pribetia.life.net.presenter.VideoDetailLivePresenter;
import com.pribetia.life.utils.PreferencesUtils;
import com.pribetia.life.utils.ToastUtil;
import com.pribetia.life.views.adapter.AlbumCatalogAdapter;
import com.pribetia.life.views.widget.CustomLoadMoreView;
import com.pribetia.live.util.NotchScreenUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * 专辑详情
 */
public class AlbumDetailActivity extends BaseActivity implements IAlbumLiveListener,
        IVideoPlayCountListener {

    /**
     * Intent extra keys. start() writes them and initView reads them, so both sides must use these
     * same constants.
     */
    public static final String DETAIL_TYPE = "detailType";            // 详情类型
    public static final String ACTIVITY_CODE = "activityCode";        // 活动码
    public static final String ACTIVITY_DETAIL_CODE = "activityDetailCode"; // 活动详情码
    public static final String SHARE_DETAIL_TITLE = "shareDetailTitle";//分享标题
    public static final String SHARE_DETAIL_DESC = "shareDetailDesc";//分享描述
    public static final String SHARE_DETAIL_URL = "shareDetailUrl";//分享跳转链接
    //活动code&详情类型
    private String activityCode;
    private String activityDetailCode;
    /**
     * Read from the intent with 10 as the default. A value of 10 hides the catalog and labels the
     * page as a video; any other value shows the catalog and the topic label.
     */
    private int detailType; // 详情类型 0,10

    /**
     * Catalog entry now playing. It is set on the first load and on each tap, and addWatchCount
     * reports views against its resource code.
     */
    private AlbumDetailListEntity.DataBean dataBean;
    /**
     * The same list instance the adapter was built with, so entries added here appear once
     * notifyDataSetChanged runs.
     */
    private List<AlbumDetailListEntity.DataBean> mAlbumCatalogEntityList;
    /**
     * First header record from the exhibition detail response. Its play count is incremented
     * locally after each successful view report.
     */
    private AlbumDetailEntity.DataBean mAlbumDetailEntity;
    private AlbumLivePresenter mAlbumLivePresenter;

    ImageView ivShare;
    LinearLayout llResDetailTop;
    AlbumCatalogAdapter mAlbumCatalogAdapter;
    ImageView mainIvBack;
    TextView mainTvTitle;
    RecyclerView rcyAlbumCatalog;
    TextView tvAlbumDetailName;
    TextView tvAlbumDetailSpeaker;
    TextView tvCatalogTitle;
    TextView tvDetailType;
    TextView tvWatchCount;

    /**
     * Last orientation seen by onConfigurationChanged. It stays false until a landscape change
     * arrives, so initView's first updateVideo call passes false.
     */
    private boolean isLandscape;

    private ImageView vVideoCover;

    /**
     * Created lazily by addWatchCount on the first prepared event and reused afterwards.
     */
    private VideoDetailLivePresenter mVideoDetailLivePresenter;
    private String shareDetailUrl;
    private String shareDetailTitle;
    private String shareDetailDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_album_details);
        setStatusBarFontIconDark(false);
        // Order matters here. initView reads the intent extras and builds the list and adapter
        // that initPresenter's requests and callbacks rely on. initEvent attaches listeners to
        // views and the adapter that initView looked up.
        initView();
        initPresenter();
        initEvent();
    }

    //初始化控件
    private void initView() {
        vVideoCover = findViewById(R.id.v_album_detail_name_cover);

        // Falls back to 10 when the caller passed no type, so the page then behaves as a single
        // video with the catalog hidden.
        detailType = getIntent().getIntExtra(DETAIL_TYPE, 10);
        // 展厅活动Code
        activityCode = getIntent().getStringExtra(ACTIVITY_CODE);
        // 专辑ID
        activityDetailCode = getIntent().getStringExtra(ACTIVITY_DETAIL_CODE);
        //分享跳转链接
        shareDetailUrl = getIntent().getStringExtra(SHARE_DETAIL_URL);
        //分享标题
        shareDetailTitle = getIntent().getStringExtra(SHARE_DETAIL_TITLE);
        //分享描述
        shareDetailDesc = getIntent().getStringExtra(SHARE_DETAIL_DESC);
        llResDetailTop = findViewById(R.id.ll_res_detail_top);
        mainIvBack = findViewById(R.id.main_iv_back);
        mainTvTitle = findViewById(R.id.main_tv_title);

        mVideoView = findViewById(R.id.v_album_detail_name_player);
        ivShare = findViewById(R.id.iv_share);
        tvAlbumDetailName = findViewById(R.id.tv_album_detail_name);
        tvAlbumDetailSpeaker = findViewById(R.id.tv_album_detail_speaker);
        tvWatchCount = findViewById(R.id.tv_watch_count);
        tvCatalogTitle = findViewById(R.id.tv_catalog_title);
        tvDetailType = findViewById(R.id.tv_detail_type);
        // Type 10 shows the video label; every other type shows the topic label.
        tvDetailType.setText(detailType==10?"视频详情":"专题详情");

        rcyAlbumCatalog = findViewById(R.id.rcy_album_catalog);

        //展厅目录
        mAlbumCatalogEntityList = new ArrayList<>();
        // The adapter keeps this list, so later addAll calls on mAlbumCatalogEntityList feed the
        // RecyclerView directly.
        mAlbumCatalogAdapter = new AlbumCatalogAdapter(mAlbumCatalogEntityList);
        mAlbumCatalogAdapter.bindToRecyclerView(rcyAlbumCatalog);
        rcyAlbumCatalog.setLayoutManager(new LinearLayoutManager(this));

        //  add empty view
        View emptyView = LayoutInflater.from(this).inflate(R.layout.life_common_empty_view, null);
        mAlbumCatalogAdapter.setEmptyView(emptyView);
        mAlbumCatalogAdapter.setLoadMoreView(new CustomLoadMoreView());
        rcyAlbumCatalog.setNestedScrollingEnabled(false);
        rcyAlbumCatalog.setHasFixedSize(true);
        rcyAlbumCatalog.setAdapter(mAlbumCatalogAdapter);

        // Guarded by the decoration count so that running this setup again does not stack another
        // bottom gap on every row. The gap size comes from a dimension resource.
        if (rcyAlbumCatalog.getItemDecorationCount() == 0) {
            rcyAlbumCatalog.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.studentres_dimen_city_space_important1);
                }
            });
        }
        // For a single video the catalog title and list are hidden. Catalog results are still
        // loaded and can still pick the video to play.
        if (detailType == 10){
            tvCatalogTitle.setVisibility(View.GONE);
            rcyAlbumCatalog.setVisibility(View.GONE);
        }

        // Registered before any URL is set, so the prepared event of the first video already
        // triggers a view report.
        mVideoView.addOnStateChangeListener(mOnStateChangeListener);

        // On notch screens the top bar is shown and padded below the status bar; on other screens
        // it is hidden.
        if (NotchScreenUtil.checkNotchScreen(this)) {
            llResDetailTop.setVisibility(View.VISIBLE);
            StatusBarUtil.setPaddingSmart(this, llResDetailTop);
        } else {
            llResDetailTop.setVisibility(View.GONE);
        }

        updateVideo(isLandscape);

    }

    /**
     *设置视频观看
     */
    private void setVideoPlayCount(int count) {
        // Counts of 10000 and up are shown in units of 10000 with at most one decimal. For
        // example, 12345 gives 1.2345, which "#.#" turns into "1.2", so the text reads 1.2万人观看;
        // exactly 10000 gives "1".
        if (count >= 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            String formatCount = decimalFormat.format(count / 10000f);
            tvWatchCount.setText(String.format(Locale.CHINA, "%s万人观看", formatCount));
        } else {
            // Below 10000 the raw number is shown, so 9999 reads 9999人观看.
            tvWatchCount.setText(String.format(Locale.CHINA, "%s人观看", count));
        }
    }

    /**
     * 初始化presnter
     */
    private void initPresenter() {
        // The activity is passed as both context and listener, so results come back through its
        // listener methods. Two requests go out with the stored account: album details, then the
        // catalog. The catalog request sends type 0 only when detailType is 0, and 10 for every
        // other value.
        mAlbumLivePresenter = new AlbumLivePresenter(AlbumDetailActivity.this, AlbumDetailActivity.this);
        //获取专辑详情
        mAlbumLivePresenter.activityResRel(activityCode, activityDetailCode, PreferencesUtils.getAccount(AlbumDetailActivity.this), false);
        //获取专辑列表
        mAlbumLivePresenter.activityList(detailType == 0 ? 0 : 10, activityCode, activityDetailCode, PreferencesUtils.getAccount(AlbumDetailActivity.this));
    }



    /**
     * 初始化播放器
     *
     */
    private void initVideoPlayer(AlbumDetailListEntity.DataBean bean) {
        // Releasing first stops any earlier video before the new controller and URL are set. A
        // fresh controller is built on every call.
        mVideoView.release();
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent("", false, null);
        mVideoView.setVideoController(controller);

        // The high-quality path is preferred, with the low one as the fallback. If both are empty
        // the player is hidden and the cover is shown.
        String path = TextUtils.isEmpty(bean.getHighPath())?bean.getLowPath():bean.getHighPath();

        if (!TextUtils.isEmpty(path)) {
            String p1 = "http://media.example/videoView/" + path;
            mVideoView.setUrl(p1);
            mVideoView.start();

            mVideoView.setVisibility(View.VISIBLE);
            vVideoCover.setVisibility(View.GONE);

        }else{
            mVideoView.setVisibility(View.GONE);
            vVideoCover.setVisibility(View.VISIBLE);
        }

    }


    private void initEvent() {
        mAlbumCatalogAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // An empty catalog cannot be played, so this branch shows the cover and a toast
                // instead.
                if (mAlbumCatalogEntityList != null && mAlbumCatalogEntityList.size() > 0) {
                    dataBean = mAlbumCatalogEntityList.get(position);
                    String path = TextUtils.isEmpty(dataBean.getHighPath())?dataBean.getLowPath():dataBean.getHighPath();

                    // Uses the same path rule as initVideoPlayer. An entry with no path releases
                    // the current video and shows the cover and a "no recording" toast, leaving
                    // the highlighted row and title unchanged.
                    if(!TextUtils.isEmpty(path)){
                        initVideoPlayer(dataBean);
                        // Highlights the tapped row and puts that entry's resource name in the
                        // title bar.
                        mAlbumCatalogAdapter.setCurrentPosition(position);
                        mainTvTitle.setText(mAlbumCatalogEntityList.get(position).getResName());

                    }else{
                        mVideoView.release();
                        mVideoView.setVisibility(View.GONE);
                        vVideoCover.setVisibility(View.VISIBLE);
                        shortToast("暂无录播资源");
                    }


                } else {
                    mVideoView.setVisibility(View.GONE);
                    vVideoCover.setVisibility(View.VISIBLE);
                    shortToast("暂无录播资源");
                }
            }
        });


        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first child of the play container is passed as the anchor view for the share
                // popup.
                ViewGroup viewGroup = findViewById(R.id.rl_play);
                View view1 = viewGroup.getChildAt(0);

                showPopWindow(shareDetailTitle, shareDetailDesc, shareDetailUrl, view1);

            }
        });

        mainIvBack.setOnClickListener(v -> finish());
    }

    /**
     * Launches this screen. The extras written here are the ones initView reads back.
     */
    public static void start(Context context, int detailType, String activityCode, String activityDetailCode, String shareDetailUrl, String shareDetailTitle, String shareDetailDesc) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(DETAIL_TYPE, detailType);
        intent.putExtra(ACTIVITY_CODE, activityCode);
        intent.putExtra(ACTIVITY_DETAIL_CODE, activityDetailCode);
        intent.putExtra(SHARE_DETAIL_URL, shareDetailUrl);
        intent.putExtra(SHARE_DETAIL_TITLE, shareDetailTitle);
        intent.putExtra(SHARE_DETAIL_DESC, shareDetailDesc);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In full screen the player is offered the back press first. The activity handles it only
        // when the player returns false.
        if (mVideoView.isFullScreen()) {
            if (mVideoView == null || !mVideoView.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onGetAlbumLiveSuc(AlbumDetailListEntity mAlbumCatalogEntity, boolean isLoadMore) {
        tvCatalogTitle.setText("目录");

        if (mAlbumCatalogEntity.getData() != null) {
            // Appends without clearing, so entries from every response add up in the shared list.
            mAlbumCatalogEntityList.addAll(mAlbumCatalogEntity.getData());
        }
        mAlbumCatalogAdapter.notifyDataSetChanged();


        // Picks the first entry with any path. For a page [A with no paths, B low only, C high],
        // the matches are [B, C], so B plays and the adapter marks B's index within this page,
        // which is 1.
        if (mAlbumCatalogEntity.getData() != null && mAlbumCatalogEntity.getData().size() > 0) {
            //第一个视频录播
            List<AlbumDetailListEntity.DataBean> matchingElements = mAlbumCatalogEntity.getData()
                    .stream()
                    .filter(bean -> !TextUtils.isEmpty(bean.getHighPath()) || !TextUtils.isEmpty(bean.getLowPath()))
                    .collect(Collectors.toList());

            if (matchingElements != null && matchingElements.size() > 0) {
                dataBean = matchingElements.get(0);
                initVideoPlayer(dataBean);
                mAlbumCatalogAdapter.setCurrentPosition(mAlbumCatalogEntity.getData().indexOf(matchingElements.get(0)));
            }


        }else{
            // An empty or null catalog shows the cover instead of the player.
            mVideoView.setVisibility(View.GONE);
            vVideoCover.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onGetAlbumLiveFailed(String msgStr) {
        // The catalog title is set on failure too, and the server message is shown as a toast.
        tvCatalogTitle.setText("目录");
        ToastUtil.showToast(this, msgStr);
    }

    @Override
    public void onGetExhibitionSuc(AlbumDetailEntity albumDetailEntity) {
        // Only the first record is used. Name, author and play count fill the header, and this
        // record becomes the base for later count increments.
        if (albumDetailEntity != null && albumDetailEntity.getData() != null && albumDetailEntity.getData().size() > 0) {
            List<AlbumDetailEntity.DataBean> data = albumDetailEntity.getData();
            if (data != null && data.size() > 0) {
                mAlbumDetailEntity = data.get(0);
                tvAlbumDetailName.setText(mAlbumDetailEntity.getExhibitionTitle());
                tvAlbumDetailSpeaker.setText(String.format(Locale.CHINA, "作者: %s", mAlbumDetailEntity.getExhibitionAuthor()));
                setVideoPlayCount(mAlbumDetailEntity.getPlayCount());
            }
        }
    }

    @Override
    public void onGetExhibitionFail(String msgStr) {

    }

    private void addWatchCount() {
        if (mVideoDetailLivePresenter == null) {
            mVideoDetailLivePresenter = new VideoDetailLivePresenter(AlbumDetailActivity.this, AlbumDetailActivity.this);
        }
        // Reports a view for the exhibition, the album and the current entry's resource code,
        // using the stored account.
        mVideoDetailLivePresenter.videoPlayCountAdd(activityCode, activityDetailCode, dataBean.getResCode(), PreferencesUtils.getAccount(AlbumDetailActivity.this));
    }

    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            // Fires each time a video reaches the prepared state. Every video started from the
            // first load or a catalog tap counts once more.
            if (playState == VideoView.STATE_PREPARED) {
                // 加一
                addWatchCount();
            }
        }
    };

    @Override
    public void onAddOneSuc() {
        // If the header record has not loaded yet, a successful report leaves the shown count
        // unchanged.
        if (mAlbumDetailEntity == null) {
            return;
        }
        // Increments the local copy and redraws it. For example, 9999 becomes 10000, which
        // setVideoPlayCount shows as 1万人观看.
        mAlbumDetailEntity.setPlayCount(mAlbumDetailEntity.getPlayCount() + 1);
        setVideoPlayCount(mAlbumDetailEntity.getPlayCount());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation and passes it to updateVideo. Any orientation other than
        // landscape is treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            updateVideo(true);
        } else {
            isLandscape = false;
            updateVideo(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the share popup if it was opened, so it does not outlive the activity.
        if (mSharePopWin != null) {
            mSharePopWin.dismiss();
        }
    }


}
