/*
 * Plays a room's pre-start warm-up media: either a looping audio URL under a cover image, or a
 * looping video. On top of the player it layers a cover/fail-retry overlay (mViewCover) and a
 * progress overlay (mProgressView), adding and removing them as the play state changes.
 * warmLiveRoom picks the mode from the room data and goes through playWarmVideo and playWithMode.
 * The state listener then shows progress while buffering and hands errors to autoRetry, which
 * calls resume and start before falling back to the manual retry panel. The warm-type flag lives
 * on the LiveClassRoomManager singleton and is read by stopPlay, pausePlay and start; a
 * ResponseDelivery listener stops or resumes playback on room events.
 */
package com.pribetia.live.views.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribetia.live.R;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.message.response.ICommonEventDelivery;
import com.pribetia.live.message.response.ResponseDelivery;
import com.pribetia.live.model.RoomInfoEntity;
import com.pribetia.live.player.BztPlayerModel;
import com.pribetia.live.util.BztImageLoader;
import com.pribetia.live.util.HandleUrlUtils;
import com.pribetia.live.util.MediaUrlUtils;
import com.pribetia.live.util.NetworkUtils;
import com.pribetia.live.util.cdn.CdnUtils;
import com.pribetia.live.views.interface4view.ILiveChatMsgListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.socks.library.KLog;

import java.util.Locale;

import org.slf4j.LoggerFactory;

public class BztWarmPlayView extends RelativeLayout implements ILiveChatMsgListener {

    private NoFullScreenVideoView videoView;
    private Context mContext;
    private ImageView ivCover, ivRetry;
    private TextView tvDesc, tvFailDesc, tvFailReTry;
    private RelativeLayout rlFailRetry;
    private BztPlayerModel bztPlayerModel;
    /**
     * Cover image inside rlDesc, shown over or instead of the player. It falls back to the default
     * no-live drawable whenever the warm flag is off.
     */
    private MyMeasureImageView ivAboveCover;

    private RelativeLayout rlDesc;
    /**
     * Overlay holding the cover picture and the fail-retry panel. It is a child of videoView and
     * is added and removed as playback starts, stops or fails.
     */
    private View mViewCover;
    /**
     * Spinner overlay put on videoView by resume and by the buffering state, and taken off once
     * playing starts or on any other state.
     */
    private View mProgressView;
    private ViewGroup mRootView;
    /**
     * Set by warmLiveRoom; the retry button only schedules a resume once this is non-null.
     */
    private RoomInfoEntity liveRoomInfo;
    /**
     * Kept from playWarmVideo so that start() leaves the above-cover visible in cover mode.
     */
    private boolean isShowCover;

    /**
     * 已自动重试次数
     */
    private int autoRetryCount = 0;

    /**
     * Number of errors that restart playback on their own before retryShow is used instead; see
     * autoRetry for the count trace.
     */
    private static final int MAX_AUTO_RETRY = 2;

    public BztWarmPlayView(Context context) {
        super(context);
        initView(context);
    }

    public BztWarmPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public BztWarmPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout without a parent, then detaches videoView and rlDesc from that root so
     * they can be added here; a view that still has a parent cannot be added to another one.
     * rlDesc is added first and videoView later in initVideoView, so the player comes after it in
     * child order.
     */
    private void initView(Context context) {
        mContext = context;
        mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.bzt_live_item_warm_player_view, null);
        videoView = mRootView.findViewById(R.id.cloud_video_view_media);
        rlDesc = mRootView.findViewById(R.id.rl_desc);
        tvDesc = rlDesc.findViewById(R.id.tv_desc);
        ivAboveCover = rlDesc.findViewById(R.id.iv_above_cover);
        ivAboveCover.setVisibility(GONE);
        mProgressView = LayoutInflater.from(mContext).inflate(R.layout.bzt_live_item_progress_view, null);
        removeAllViews();
        mRootView.removeView(videoView);
        mRootView.removeView(rlDesc);
        addView(rlDesc);
        mViewCover = LayoutInflater.from(mContext).inflate(R.layout.bzt_live_item_live_play_bg, null);
        rlFailRetry = mViewCover.findViewById(R.id.rl_fail_retry);
        ivRetry = mViewCover.findViewById(R.id.iv_retry);
        tvFailReTry = mViewCover.findViewById(R.id.tv_fail_retry);
        tvFailDesc = mViewCover.findViewById(R.id.tv_fail_desc);
        ivCover = mViewCover.findViewById(R.id.iv_cover);
        rlFailRetry.setVisibility(View.GONE);
        tvDesc.setVisibility(View.VISIBLE);
        ivCover.setImageResource(R.drawable.bzt_live_nolive_img_primary);
        ivCover.setBackgroundColor(getResources().getColor(R.color.bzt_live_color_white));
        initVideoView();
        initEvent();

        // Each instance registers its own listener on the ResponseDelivery singleton. Leaving the
        // live releases the player and clears the warm flag, and a status change during warm-up
        // goes through the resumePlayer guard.
        ResponseDelivery.getInstance().addEventListener(new ICommonEventDelivery() {
            @Override
            public void onOutLive() {
                stopPlay(true, false);
                LiveClassRoomManager.getInstance().setWarmType(false);
            }

            /*** 预播时直播状态变化的处理 */
            @Override
            public void resumePlay() {
                resumePlayer();
            }
        });

        setWarmVideoListener();
    }

    private void initEvent() {
        // The spin gives feedback at once. The resume itself runs 500 ms later through a Handler
        // on the calling thread, which for a click is the main thread.
        tvFailReTry.setOnClickListener(view -> {
            Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.bzt_live_live_rotate_anim);
            rotate.setInterpolator(new LinearInterpolator());//表示匀速旋转
            ivRetry.startAnimation(rotate);

            if (liveRoomInfo != null) {
                new Handler().postDelayed(() -> resume(), 500);
            }
        });
    }

    /**
     * Without network nothing happens and the overlays stay as they were. Otherwise both overlays
     * are taken off before start so the picture is not hidden.
     */
    public void playWithMode(BztPlayerModel bztPlayerModel) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            videoView.setUrl(bztPlayerModel.getVideoURL());
            videoView.removeView(mViewCover);
            videoView.removeView(mProgressView);
            videoView.start();
        }
    }

    /**
     * Unlike pausePlay, this always releases the player rather than pausing it.
     */
    public void stopPlay(boolean appExit, boolean isShowCover) {
        /*** 播放器状态显示暂停 ***/
        videoView.removeView(mViewCover);
        // Outside warm mode, the above-cover shows the default no-live drawable instead of a room
        // cover.
        if (!LiveClassRoomManager.getInstance().isWarmType()) {
            ivAboveCover.setImageResource(R.drawable.bzt_live_nolive_img_primary);
        }
        // The cover is re-added only while the player still reports playing; the player is
        // always released.
        if (isShowCover) {
            ivAboveCover.setVisibility(View.VISIBLE);
            if (videoView != null && videoView.isPlaying()) {
                videoView.addView(mViewCover);
            }
            ivCover.setVisibility(View.VISIBLE);
            rlFailRetry.setVisibility(View.GONE);
            tvDesc.setVisibility(View.VISIBLE);
        }
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Shows the cover but keeps the player. pause is only called while the player reports playing,
     * so an idle player is left untouched.
     */
    public void pausePlay() {
        /*** 播放器状态显示暂停 ***/
        videoView.removeView(mViewCover);
        if (!LiveClassRoomManager.getInstance().isWarmType()) {
            ivAboveCover.setImageResource(R.drawable.bzt_live_nolive_img_primary);
        }
        ivAboveCover.setVisibility(VISIBLE);
        if (videoView != null && videoView.isPlaying()) {
            videoView.addView(mViewCover);
        }
        ivCover.setVisibility(View.VISIBLE);
        rlFailRetry.setVisibility(View.GONE);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Removing first keeps mViewCover from being added twice. This also adds videoView to this
     * layout, and is called from initView after rlDesc is added.
     */
    public void initVideoView() {
        videoView.removeView(mViewCover);
        videoView.addView(mViewCover);
        addView(videoView);
    }

    /**
     * hasPlay sets the warm flag and decides whether videoView is re-attached and visible. With
     * hasPlay false, the view stays detached and GONE, but a model is still built and playWithMode
     * still runs. Exceptions are logged and swallowed. Example: warm type 21 passes true, true, so
     * the above-cover stays visible over the audio.
     */
    public void playWarmVideo(String url, String title, boolean hasPlay, boolean isShowCover) {
        try {
            LiveClassRoomManager.getInstance().setWarmType(hasPlay);
            this.isShowCover = isShowCover;
            // Removing first lets the later addView succeed even when videoView is already
            // attached.
            removeView(videoView);
            videoView.removeView(mProgressView);
            if (hasPlay) {
                addView(videoView);
                ivAboveCover.setVisibility(isShowCover ? VISIBLE : GONE);
            }
            videoView.setVisibility(hasPlay ? VISIBLE : GONE);
            bztPlayerModel = new BztPlayerModel();
            bztPlayerModel.setTitle(title);
            bztPlayerModel.setVideoURL(url);
            playWithMode(bztPlayerModel);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e(e.toString());
        }
    }

    /**
     * Needs a model with a non-empty URL, which only playWarmVideo creates. It swaps the cover
     * overlay for the progress overlay before asking the player to resume.
     */
    public void resume() {
        if (videoView != null && bztPlayerModel != null && !TextUtils.isEmpty(bztPlayerModel.getVideoURL())) {
            videoView.removeView(mViewCover);
            videoView.removeView(mProgressView);
            videoView.addView(mProgressView);
            videoView.resume();
        }
    }

    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Release followed by start makes the player begin again rather than continue. The above-cover
     * is hidden only when neither the warm flag nor isShowCover is set.
     */
    public void start() {
        if (videoView != null) {
            videoView.release();
            videoView.start();
        }
        if (!LiveClassRoomManager.getInstance().isWarmType() && !isShowCover) {
            ivAboveCover.setVisibility(View.GONE);
        }
    }

    /*** 防止800毫秒以内点击两次 */
    private static boolean flag = true;
    /**
     * Static, so the 800 ms window is shared by every instance of this view.
     */
    private static long lastLoadTime;

    /**
     * Returns true when called less than 800 ms after the previous accepted call, and stores the
     * new time on each such call, so a run of fast taps keeps extending the block. Example: with
     * lastLoadTime 1000, a call at 1500 returns true and stores 1500; a call at 2400 is 900 ms
     * later and returns false.
     */
    private static boolean isRepeatClick() {
        if (flag) {
            flag = false;
            long l = System.currentTimeMillis();
            if (l - lastLoadTime < 800) {
                flag = true;
                lastLoadTime = l;
                return true;
            } else {
                lastLoadTime = l;
                flag = true;
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onMotionEventReTry() {
        // Forwards to the retry button's click handler unless the tap is a repeat, and returns
        // false either way.
        boolean isRepeatClick = isRepeatClick();
        if (!isRepeatClick) {
            tvFailReTry.performClick();
        }
        return false;
    }

    /**
     * Sizes are in sp, the unit of TextView.setTextSize(float): 10 and 10 for the small layout, 14
     * and 12 for HD.
     */
    public void setViewCover(boolean isHD) {
        if (!isHD) {
            tvFailReTry.setTextSize(10);
            tvFailDesc.setTextSize(10);
        } else {
            tvFailReTry.setTextSize(14);
            tvFailDesc.setTextSize(12);
        }
    }

    public void resumePlayer() {
        // Only resumes while the room has not started and warm-up is allowed; any other status
        // leaves the player alone.
        if (LiveClassRoomManager.getInstance().getLiveRoomStatus() == Constants.LiveStatus.NOT_STARTED &&
                LiveClassRoomManager.getInstance().isAllowWarm()) {
            resume();
            start();
        }
    }

    /**
     * Sets the warm flag from isWarm and loads coverUrl, using the no-live drawable as placeholder
     * and on error. videoView becomes INVISIBLE, which hides it but keeps its layout space, so the
     * cover takes its place on screen.
     */
    public void setWarmCover(boolean isWarm, String coverUrl) {
        LiveClassRoomManager.getInstance().setWarmType(isWarm);
        new BztImageLoader.Builder(mContext)
                .error(R.drawable.bzt_live_nolive_img_primary)
                .placeHolder(R.drawable.bzt_live_nolive_img_primary)
                .into(ivAboveCover)
                .build().load(coverUrl);
        ivAboveCover.setVisibility(VISIBLE);
        videoView.setVisibility(INVISIBLE);
    }

    public void warmLiveRoom(RoomInfoEntity liveRoomInfo) {
        this.liveRoomInfo = liveRoomInfo;
        // Warm-up runs only when getFlagAllowWarmBack() is 1 and the manager allows warm. The flag
        // is then set before the type switch, so a type other than 21 or 30 leaves it set with
        // nothing played. Otherwise every child of videoView is removed and only the cover overlay
        // is put back.
        if (liveRoomInfo.getData().getFlagAllowWarmBack() == 1 && LiveClassRoomManager.getInstance().isAllowWarm()) {
            LiveClassRoomManager.getInstance().setWarmType(true);
            switch (this.liveRoomInfo.getData().getWarmType()) {
                case 21://直播间预播类型 21：音频加封面
                    if (!TextUtils.isEmpty(this.liveRoomInfo.getData().getAudioURL())) {
                        String videoUrl = MediaUrlUtils.formatPlaybackVideoPath(liveRoomInfo.getData().getAudioURL(), "");
                        playWarmVideo(videoUrl, "", true, true);
                        // Looping is set even if playWithMode skipped starting because there was
                        // no network.
                        videoView.setLooping(true);
                    }
                    // The cover is set even when the audio URL is empty, so this type always shows
                    // a picture.
                    String imgUrl = HandleUrlUtils.commonImgHandle(mContext, liveRoomInfo.getData().getImageURL());
                    setWarmCover(true, imgUrl);
                    break;
                case 30://直播间预播类型 30：视频
                    if (!TextUtils.isEmpty(this.liveRoomInfo.getData().getVideoURL())) {
                        // The formatted video path is passed with the base URL and accelerated
                        // domain to CdnUtils to get an authorized URL. isShowCover is false here,
                        // so the video itself is shown.
                        String contentUrl = CdnUtils.getAuthorizedCdnUrl(LiveSettingConfig.getInstance().getBaseUrl(),
                                liveRoomInfo.getData().getAcceleratedDomain(),
                                MediaUrlUtils.formatPlaybackVideoPath(this.liveRoomInfo.getData().getVideoURL()));
                        playWarmVideo(contentUrl, "", true, false);
                        videoView.setLooping(true);
                    }
                    break;
            }
        } else {
            ivAboveCover.setVisibility(VISIBLE);
            videoView.removeAllViews();
            videoView.addView(mViewCover);
        }
    }

    private void setWarmVideoListener() {
        if (videoView != null) {
            videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
                @Override
                public void onPlayerStateChanged(int playerState) {

                }

                @Override
                public void onPlayStateChanged(int playState) {
                    switch (playState) {
                        case VideoView.STATE_ERROR://播放出错
                            // autoRetry either restarts the player or shows the retry panel.
                            autoRetry();
                            break;
                        case VideoView.STATE_PLAYING://播放中
                            // Successful playing resets the count, so a later error gets the full
                            // number of automatic retries again.
                            autoRetryCount = 0;
                            videoView.removeView(mProgressView);
                            break;
                        case 6://缓冲中
                            videoView.removeView(mProgressView);
                            videoView.addView(mProgressView);
                            break;
                        default:
                            // Any state not handled above drops the progress overlay.
                            videoView.removeView(mProgressView);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Hides the description and cover image so that only the fail-retry panel of mViewCover shows
     * on the player.
     */
    private void retryShow() {
        tvDesc.setVisibility(View.GONE);
        ivCover.setVisibility(View.GONE);
        videoView.removeView(mViewCover);
        videoView.removeView(mProgressView);
        videoView.addView(mViewCover);
        rlFailRetry.setVisibility(View.VISIBLE);
    }

    /**
     * 播放失败是自动重试
     */
    private boolean autoRetry() {
        // With MAX_AUTO_RETRY = 2, the first two errors retry and the third shows the retry panel;
        // the count is reset once playback starts.
        if (autoRetryCount < MAX_AUTO_RETRY) {
            //释放之后重试。最大重试两次
            LoggerFactory.getLogger(BztWarmPlayView.class).error(String.format(Locale.CHINA, "media player error, auto retry count = %d", autoRetryCount));
            autoRetryCount++;
            resume();
            start();
            return true;
        } else {
            retryShow();
        }
        return false;
    }

}
