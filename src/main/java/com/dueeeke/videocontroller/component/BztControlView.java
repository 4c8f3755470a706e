/*
 * Adds three full-screen-only buttons to the VOD control bar: casting the current URL to a TV,
 * choosing a playback speed and switching between lines (alternate URLs). The speed button opens a
 * right-hand bar of five fixed speeds. A choice there is stored in mCurSpeed, sent to the control
 * wrapper and highlighted, and it is sent again whenever playback reaches the prepared state.
 * setLines feeds a RecyclerView through LineListAdapter, and picking another row moves the select
 * flags, sets that row's URL and replays. Both menus share one fade-in and one fade-out, and both
 * close on a single tap or when leaving full screen.
 */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.dlna.view.SearchDeviceActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videocontroller.R;
import com.dueeeke.videocontroller.adpter.LineListAdapter;
import com.dueeeke.videocontroller.bean.KeyValueSettingItem;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BztControlView extends VodControlView {

    /**
     * Last chosen speed, 1x by default; kept so it can be re-applied each time a source is
     * prepared.
     */
    private float mCurSpeed = 1f;
    /**
     * Second condition for the cast button, combined with full-screen state in
     * showProjectionButton.
     */
    private boolean mProjectionEnable = true;

    private TextView tvProjection;
    private TextView tvSpeed;
    private TextView tvLine;
    private TextView mSpeed0_8;
    private TextView mSpeed1_0;
    private TextView mSpeed1_2;
    private TextView mSpeed1_5;
    private TextView mSpeed2_0;
    private LinearLayout llRightSpeedBar;
    private RecyclerView rvLineSwitch;

    /**
     * Line items shared with the adapter; setLines appends into it, and the item click handler
     * rewrites the select flags in place.
     */
    private List<KeyValueSettingItem> mLineSettingList = new ArrayList<>();
    /**
     * Set once setLines accepts a list of two or more lines; onPlayerStateChanged reads it to
     * decide whether the line button appears in full screen.
     */
    private boolean mLineSwitchEnable;
    private LineListAdapter mLineListAdapter;

    /**
     * Fade-in and fade-out, each 300 ms, reused by both the speed bar and the line list.
     */
    private Animation mShowAnim = new AlphaAnimation(0f, 1f);
    private Animation mHideAnim;

    /**
     * Builds the fade-out, looks up the child views (they must already exist once the superclass
     * constructor returns), wires every click handler, and then applies the default speed.
     */
    public BztControlView(Context context) {
        super(context);

        mShowAnim.setDuration(300);
        mHideAnim = new AlphaAnimation(1f, 0f);
        mHideAnim.setDuration(300);

        tvProjection = (TextView)findViewById(R.id.tv_projection);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvLine = (TextView) findViewById(R.id.tv_line);
        mSpeed0_8 = (TextView) findViewById(R.id.tv_speed_bar_0_8x);
        mSpeed1_0 = (TextView) findViewById(R.id.tv_speed_bar_1_0x);
        mSpeed1_2 = (TextView) findViewById(R.id.tv_speed_bar_1_2x);
        mSpeed1_5 = (TextView) findViewById(R.id.tv_speed_bar_1_5x);
        mSpeed2_0 = (TextView) findViewById(R.id.tv_speed_bar_2_0x);
        llRightSpeedBar = (LinearLayout) findViewById(R.id.ll_right_speed_bar);
        rvLineSwitch = (RecyclerView) findViewById(R.id.rcv_line_switch);

        tvProjection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                projectToTv();
            }
        });

        tvSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedMenu();
            }
        });

        tvLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLineMenu();
            }
        });

        mSpeed0_8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_0_8);
            }
        });

        mSpeed1_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_0);
            }
        });

        mSpeed1_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_2);
            }
        });

        mSpeed1_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_5);
            }
        });

        mSpeed2_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_2_0);
            }
        });

        // Has to run after the view lookups because it writes the speed label and bar colors; with
        // the default value the label reads "1.0X" and the 1.0 entry is highlighted.
        setSpeed(mCurSpeed);
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public BztControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mShowAnim.setDuration(300);
        mHideAnim = new AlphaAnimation(1f, 0f);
        mHideAnim.setDuration(300);

        tvProjection = (TextView)findViewById(R.id.tv_projection);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvLine = (TextView) findViewById(R.id.tv_line);
        mSpeed0_8 = (TextView) findViewById(R.id.tv_speed_bar_0_8x);
        mSpeed1_0 = (TextView) findViewById(R.id.tv_speed_bar_1_0x);
        mSpeed1_2 = (TextView) findViewById(R.id.tv_speed_bar_1_2x);
        mSpeed1_5 = (TextView) findViewById(R.id.tv_speed_bar_1_5x);
        mSpeed2_0 = (TextView) findViewById(R.id.tv_speed_bar_2_0x);
        llRightSpeedBar = (LinearLayout) findViewById(R.id.ll_right_speed_bar);
        rvLineSwitch = (RecyclerView) findViewById(R.id.rcv_line_switch);

        tvProjection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                projectToTv();
            }
        });

        tvSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedMenu();
            }
        });

        tvLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLineMenu();
            }
        });

        mSpeed0_8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_0_8);
            }
        });

        mSpeed1_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_0);
            }
        });

        mSpeed1_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_2);
            }
        });

        mSpeed1_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_5);
            }
        });

        mSpeed2_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_2_0);
            }
        });

        setSpeed(mCurSpeed);
    }

    /**
     * Same setup as the one-argument constructor.
     */
    public BztControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mShowAnim.setDuration(300);
        mHideAnim = new AlphaAnimation(1f, 0f);
        mHideAnim.setDuration(300);

        tvProjection = (TextView)findViewById(R.id.tv_projection);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        tvLine = (TextView) findViewById(R.id.tv_line);
        mSpeed0_8 = (TextView) findViewById(R.id.tv_speed_bar_0_8x);
        mSpeed1_0 = (TextView) findViewById(R.id.tv_speed_bar_1_0x);
        mSpeed1_2 = (TextView) findViewById(R.id.tv_speed_bar_1_2x);
        mSpeed1_5 = (TextView) findViewById(R.id.tv_speed_bar_1_5x);
        mSpeed2_0 = (TextView) findViewById(R.id.tv_speed_bar_2_0x);
        llRightSpeedBar = (LinearLayout) findViewById(R.id.ll_right_speed_bar);
        rvLineSwitch = (RecyclerView) findViewById(R.id.rcv_line_switch);

        tvProjection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                projectToTv();
            }
        });

        tvSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedMenu();
            }
        });

        tvLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLineMenu();
            }
        });

        mSpeed0_8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_0_8);
            }
        });

        mSpeed1_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_0);
            }
        });

        mSpeed1_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_2);
            }
        });

        mSpeed1_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_1_5);
            }
        });

        mSpeed2_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed(SpeedSet.SPEED_2_0);
            }
        });

        setSpeed(mCurSpeed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_bzt_control_view;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // Carries the chosen speed over to each newly prepared source, for example after
        // switchLine replays a new URL.
        if (playState == VideoView.STATE_PREPARED) {
            mControlWrapper.setSpeed(mCurSpeed);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        // Outside full screen, the buttons and any open menu are hidden directly with GONE and no
        // fade, unlike hideSpeedMenu and hideLineMenu.
        if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            showProjectionButton(true);
            tvSpeed.setVisibility(VISIBLE);
            tvLine.setVisibility(mLineSwitchEnable ? VISIBLE : GONE);
        } else {
            showProjectionButton(false);
            tvSpeed.setVisibility(GONE);
            tvLine.setVisibility(GONE);
            llRightSpeedBar.setVisibility(GONE);
            rvLineSwitch.setVisibility(GONE);
        }
    }

    @Override
    public void onSingleTap() {
        // A tap anywhere closes whichever menu is open; the hide methods ignore menus that are
        // already closed.
        super.onSingleTap();
        hideSpeedMenu();
        hideLineMenu();
    }

    /**
     * Compares floats exactly, which works because callers pass the SpeedSet constants themselves:
     * 1.2f matches SPEED_1_2 and highlights that entry, while a value outside SpeedSet highlights
     * nothing.
     */
    private void setSpeedSelect(float speed) {
        if (speed == SpeedSet.SPEED_0_8) {
            mSpeed0_8.setTextColor(Color.parseColor("#42a5f5"));
        }
        if (speed == SpeedSet.SPEED_1_0) {
            mSpeed1_0.setTextColor(Color.parseColor("#42a5f5"));
        }
        if (speed == SpeedSet.SPEED_1_2) {
            mSpeed1_2.setTextColor(Color.parseColor("#42a5f5"));
        }
        if (speed == SpeedSet.SPEED_1_5) {
            mSpeed1_5.setTextColor(Color.parseColor("#42a5f5"));
        }
        if (speed == SpeedSet.SPEED_2_0) {
            mSpeed2_0.setTextColor(Color.parseColor("#42a5f5"));
        }
    }

    private void resetSpeedBar() {
        mSpeed0_8.setTextColor(Color.parseColor("#ffffff"));
        mSpeed1_0.setTextColor(Color.parseColor("#ffffff"));
        mSpeed1_2.setTextColor(Color.parseColor("#ffffff"));
        mSpeed1_5.setTextColor(Color.parseColor("#ffffff"));
        mSpeed2_0.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Stores and shows the speed, sends it to the wrapper when one is set, closes the bar, then
     * clears every highlight before marking the new one, so only one entry stays blue.
     */
    private void setSpeed(float speed) {

        mCurSpeed = speed;
        // A fixed locale keeps the decimal point regardless of the device language, and %.1f keeps
        // one digit: 0.8f becomes "0.8X" and 2.0f becomes "2.0X".
        tvSpeed.setText(String.format(Locale.CHINA, "%.1fX", mCurSpeed));
        // The constructors also call this method, possibly before a wrapper is set; in that case
        // onPlayStateChanged sends the stored speed later.
        if (mControlWrapper != null) {
            mControlWrapper.setSpeed(mCurSpeed);
        }
        hideSpeedMenu();
        resetSpeedBar();
        setSpeedSelect(speed);
    }

    /**
     * Only stores the flag; the button's visibility changes the next time onPlayerStateChanged
     * runs.
     */
    public void enableProjection(boolean enable) {
        mProjectionEnable = enable;
    }

    private void showProjectionButton(boolean canShow) {
        if (canShow && mProjectionEnable) {
            tvProjection.setVisibility(VISIBLE);
        } else {
            tvProjection.setVisibility(GONE);
        }
    }

    /**
     * A null list or one with a single line is ignored, because switching needs at least two
     * choices.
     */
    public void setLines(List<KeyValueSettingItem> list) {
        if (list == null || list.size() <= 1) {
            return;
        }
        int index = getSelectPosition(list);
        if (index < 0 || index >= list.size()) {
            throw new RuntimeException("index out of range");
        } else if (index == 0) {
            list.get(0).setSelect(true);
        }
        tvLine.setText(!TextUtils.isEmpty(list.get(index).getKey()) ? list.get(index).getKey() : "");
        // The line button's visibility reflects this only on the next player-state change.
        mLineSwitchEnable = true;
        mLineSettingList.addAll(list);

        // Builds the adapter on the first accepted list only; on later calls the new items are
        // added to the shared list, but no adapter is created.
        initLineSetting(index);
    }

    /**
     * Returns the index of the first non-null flagged item, -1 for a null or empty list, and 0
     * when nothing is flagged; flags [false, true, true] give 1.
     */
    private int getSelectPosition(List<KeyValueSettingItem> lineList) {
        if (lineList == null || lineList.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < lineList.size(); i++) {
            KeyValueSettingItem keyValueSettingItem = lineList.get(i);
            if (keyValueSettingItem != null && keyValueSettingItem.isSelect()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Runs only once, and the starting index becomes the adapter's current position, which the
     * click guard below compares against.
     */
    private void initLineSetting(int index) {
        if (mLineListAdapter != null) {
            return;
        }
        mLineListAdapter = new LineListAdapter(mLineSettingList, index);
        rvLineSwitch.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLineSwitch.setAdapter(mLineListAdapter);

        mLineListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the line that is already playing does nothing and leaves the menu open.
                if (position == mLineListAdapter.getCurrentPosition()) {
                    return;
                }

                KeyValueSettingItem item = (KeyValueSettingItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Makes the selection exclusive: tapping row 2 of three leaves the flags as
                // [false, false, true].
                for (int i = 0; i < mLineSettingList.size(); i++) {
                    mLineSettingList.get(i).setSelect(i == position);
                }
                // Redraws the rows with their new colors, then moves the guard position so that a
                // second tap on this row is ignored.
                mLineListAdapter.notifyDataSetChanged();
                mLineListAdapter.setCurrentPosition(position);

                switchLine(item.getKey(), item.getValueStr());
                hideLineMenu();
            }
        });
    }

    /**
     * Hides the controls and the line menu first, even when the URL is blank. A blank or
     * whitespace-only URL then returns before the label or playback changes.
     */
    private void switchLine(String lineName, String url) {
        mControlWrapper.hide();
        hideLineMenu();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return;
        }
        tvLine.setText(TextUtils.isEmpty(lineName) ? "" : lineName);
        // The wrapper stops progress, takes the new URL and replays; the saved speed is applied
        // again once the new source reaches STATE_PREPARED.
        mControlWrapper.stopProgress();
        mControlWrapper.setUrl(url);
        mControlWrapper.replay(false);
    }

    /**
     * Opens the device search screen with the URL that is currently playing; with no URL set, only
     * the controls are hidden.
     */
    private void projectToTv() {
        mControlWrapper.hide();
        String url = mControlWrapper.getUrl();
        if (!TextUtils.isEmpty(url)) {
            SearchDeviceActivity.start(getContext(), url, false);
        }
    }

    /**
     * Hides the main controls so that only the speed bar is shown, then fades the bar in.
     */
    private void showSpeedMenu() {
        mControlWrapper.hide();
        llRightSpeedBar.setVisibility(VISIBLE);
        Animation animation = this.mShowAnim;
        if (animation != null) {
            llRightSpeedBar.startAnimation(animation);
        }
    }

    /**
     * Same as showSpeedMenu, but for the line list.
     */
    private void showLineMenu() {
        mControlWrapper.hide();
        rvLineSwitch.setVisibility(VISIBLE);
        Animation animation = this.mShowAnim;
        if (animation != null) {
            rvLineSwitch.startAnimation(animation);
        }
    }

    /**
     * The guard means repeated calls, such as one on every single tap, start the fade-out only
     * when the bar was actually open.
     */
    private void hideSpeedMenu() {
        if (llRightSpeedBar.getVisibility() == GONE) {
            return;
        }

        llRightSpeedBar.setVisibility(GONE);
        Animation animation = this.mHideAnim;
        if (animation != null) {
            llRightSpeedBar.startAnimation(animation);
        }
    }

    /**
     * Same guard and fade-out as hideSpeedMenu, but for the line list.
     */
    private void hideLineMenu() {
        if (rvLineSwitch.getVisibility() == GONE) {
            return;
        }

        rvLineSwitch.setVisibility(GONE);
        Animation animation = this.mHideAnim;
        if (animation != null) {
            rvLineSwitch.startAnimation(animation);
        }
    }

    /**
     * The five speeds offered by the bar; setSpeedSelect matches against these exact values.
     */
    interface SpeedSet {
        float SPEED_0_8 = 0.8f;
        float SPEED_1_0 = 1.0f;
        float SPEED_1_2 = 1.2f;
        float SPEED_1_5 = 1.5f;
        float SPEED_2_0 = 2.0f;
    }
}
