/*
 * Drives playback on a remote DLNA renderer that is already chosen as the current device in
 * DeviceManager. onCreate binds the views, then reads the device name and play URL from the launch
 * intent, then builds a DeviceMenuControl around playerMonitor and either resumes the session or
 * sends the URL. Button and seek-bar listeners turn user input into IControl calls. Results come
 * back through playerMonitor, which updates the play icon, seek bar and time labels and forwards
 * renderer status to any listener registered with DeviceManager. A STOPPED notification clears the
 * shared device and closes the screen.
 */
package com.pribetia.dlna.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pribetia.dlna.bean.DeviceBean;
import com.pribetia.dlna.control.DeviceMenuControl;
import com.pribetia.dlna.control.IControl;
import com.pribetia.dlna.manager.DeviceManager;
import com.pribetia.dlna.utils.DLnaViewUtils;
import com.pribetia.dlna.utils.TimeUtils;

import java.util.Locale;

import org.cybergarage.android.R;
import org.cybergarage.upnp.Device;

/**
 * 投屏控制界面
 */
public class ControlActivity extends AppCompatActivity implements View.OnTouchListener {


  private IControl iControl;
  private ImageView btnPlayStatus;
  private ImageView btnPlayBack;
  private ImageView btnPlayFast;
  private ImageView ivClose;
  private ImageView ivBack;
  private ImageView addVolume;
  private ImageView removeVolume;
  private ImageView changeDevice;
  private SeekBar mediaSeekBar;
  private TextView tvTitle;
  private TextView leftPlayTime;
  private TextView rightPlayTime;
  private Device device;
  private String tag = ControlActivity.class.getSimpleName();
  private String playUrl;
  /**
   * Last position text reported by the renderer; it stays null until the first onPlayPosition call
   * and is passed on with each status event.
   */
  private volatile String mediaPosition;
  private DLnaViewUtils dLnaViewUtils;
  private DeviceBean deviceBean;
  /**
   * Intent extra keys: the two start overloads write them and initData reads them.
   */
  public static final String DEVICE_NAME = "device_name";
  public static final String PLAY_URL = "play_url";
  public static final String DEVICE_BEAN = "device_bean";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 21) {
      getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_control_device);
    // Order matters: initData writes into tvTitle, so views must be bound first, and initEvents
    // reads deviceBean and playUrl, so data must be loaded before it.
    initViews();
    initData();
    initEvents();


  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (iControl != null) {
      // Hands the current device back to the control so it can release what init set up.
      iControl.destory(device);
    }
  }

  /**
   * 接受参数
   */
  private void initData() {
    if (getIntent() != null) {
      // deviceBean is only filled from the DEVICE_BEAN extra. Without it, the title and play URL
      // come from the DEVICE_NAME and PLAY_URL extras.
      if (getIntent().getParcelableExtra(DEVICE_BEAN) != null) {
        deviceBean = getIntent().getParcelableExtra(DEVICE_BEAN);
      }
      if (deviceBean != null) {
        tvTitle.setText(String.format(Locale.getDefault(), "%s", deviceBean.getDeviceName()));
        playUrl = deviceBean.getPlayUrl();
      } else {
        tvTitle.setText(String.format(Locale.getDefault(), "%s", getIntent().getStringExtra(DEVICE_NAME)));
        playUrl = getIntent().getStringExtra(PLAY_URL);
      }
      // playUrl can be null here when the launching intent carried neither a bean nor a PLAY_URL
      // extra.
      Log.d(tag, playUrl + "播放地址");

    }

  }

  /**
   * 初始化View
   */
  private void initViews() {
    dLnaViewUtils = new DLnaViewUtils();
    leftPlayTime = findViewById(R.id.tv_left_time);
    rightPlayTime = findViewById(R.id.tv_right_time);
    mediaSeekBar = findViewById(R.id.seekbar);
    addVolume = findViewById(R.id.iv_volume_add);
    removeVolume = findViewById(R.id.iv_volume_remove);
    tvTitle = findViewById(R.id.tv_device_name);
    ivBack = findViewById(R.id.iv_back_device);
    ivClose = findViewById(R.id.iv_close_device);
    btnPlayStatus = findViewById(R.id.iv_play_status);
    btnPlayBack = findViewById(R.id.iv_kuaitui);
    btnPlayFast = findViewById(R.id.iv_kuaijin);
    changeDevice = findViewById(R.id.iv_change_device);
    // One touch listener on every button gives haptic feedback; the click listeners attached in
    // initEvents still fire because onTouch returns false.
    btnPlayFast.setOnTouchListener(this);
    btnPlayBack.setOnTouchListener(this);
    btnPlayStatus.setOnTouchListener(this);
    ivClose.setOnTouchListener(this);
    ivBack.setOnTouchListener(this);
    addVolume.setOnTouchListener(this);
    removeVolume.setOnTouchListener(this);
    changeDevice.setOnTouchListener(this);

  }

  /**
   * 各种事件
   */
  private void initEvents() {
    // SearchDeviceActivity stores the chosen device in DeviceManager before opening this screen,
    // so it is read from there rather than from the intent.
    device = DeviceManager.getInstance().getCurrentDevice();
    // playerMonitor is a field initializer, so it already exists when the control is built here.
    iControl = new DeviceMenuControl(this, playerMonitor);
    iControl.init(device);
    /**
     * 如果是相同设备并且是相同的视频
     */
    if (deviceBean != null && deviceBean.getIsSameDevice() == 1 && deviceBean.getIsSameMedia() == 1) {
      // Both flags must be 1 to reuse the session already on the renderer; otherwise the URL is
      // sent again.
      iControl.deviceContinue();
    } else {
      // Playback itself is started afterwards from the monitor's onInitUrl callback.
      iControl.setPlayUrl(playUrl, device);
    }


    /**
     * 快进
     */
    btnPlayFast.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Fast forward and rewind use the same step of 15.
        iControl.playFast(device, 15);

      }
    });

    /**
     * 快退
     */
    btnPlayBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        iControl.playBack(device, 15);

      }
    });

    /**
     * 换设备
     */
    changeDevice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passing true makes the search screen skip registerActivity and, on back, reopen a
        // control screen, so this one is finished to keep a single instance.
        SearchDeviceActivity.start(ControlActivity.this, playUrl, true);
        finish();
      }
    });

    /**
     * 播放 or 暂停
     */
    btnPlayStatus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Toggles according to the play state held by the control.
        if (iControl.isPlaying()) {
          iControl.pause(device);
        } else {
          iControl.play(device, false);
        }
      }
    });


    /**
     * 拖动
     */
    mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, final int progress, boolean b) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // The seeking flag brackets the drag so the control knows a user seek is in progress.
        iControl.isSeeking(true);

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        iControl.isSeeking(false);
        // Progress is in the units of the max set from TimeUtils.getSeconds(duration), the same
        // units onPlayPosition uses.
        iControl.resume(device, seekBar.getProgress()); // 拖动 设置 视频播放进度

      }
    });

    /**
     * 停止
     */
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This screen closes only when the renderer later reports STOPPED through
        // onEventNotifyReceived.
        iControl.stop(device);
      }
    });

    /**
     * 返回 -> 不停止
     */
    ivBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Playback keeps running and the device stays current, so the next SearchDeviceActivity
        // launch jumps straight back to a control screen.
        onBackPressed();
      }
    });

    /**
     * 加声音
     */
    addVolume.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        iControl.addVolume(device);

      }
    });

    /**
     * 减声音
     */
    removeVolume.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        iControl.removeVolume(device);

      }
    });

  }

  /**
   * 投屏状态监听
   */
  IControl.PlayerMonitor playerMonitor = new IControl.PlayerMonitor() {
    @Override
    public void onInitUrl() {
      // Once the URL is accepted, play is requested, passing the control's current playing state.
      iControl.play(device, iControl.isPlaying());
      dLnaViewUtils.showDLnaIcon();
      Log.d(tag, "设置播放地址成功");


    }

    @Override
    public void onPlay() {
      // Duration is requested on play start; the answer arrives in onGetMediaDuration, which sizes
      // the seek bar.
      iControl.getMediaDuration(device);// 获取 视频时长
      btnPlayStatus.setImageDrawable(ContextCompat.getDrawable(ControlActivity.this, R.drawable.zanting));
      Log.d(tag, "开始播放");
    }

    @Override
    public void onPause() {
      btnPlayStatus.setImageDrawable(ContextCompat.getDrawable(ControlActivity.this, R.drawable.kaiqi));
      Log.d(tag, "暂停播放");
    }

    @Override
    public void onStop() {
      Log.d(tag, "停止播放成功");
      dLnaViewUtils.removeDLnaIcon();
      // Clearing the current device stops SearchDeviceActivity from jumping straight back into
      // control next time.
      DeviceManager.getInstance().clearDevice();

    }

    @Override
    public void onGetMaxVolume(int max) {
      Log.d(tag, "设备最大音量值：" + max);
    }

    @Override
    public void onGetCurrentVolume(int current) {
      Log.d(tag, "当前音量值：" + current);
    }

    @Override
    public void onPlayPosition(String position) {
      Log.d(tag, "视频当前进度：" + position);
      mediaPosition = position;
      // The animated setProgress overload exists only from API 24.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        mediaSeekBar.setProgress(TimeUtils.getSeconds(position), true);
      } else {
        mediaSeekBar.setProgress(TimeUtils.getSeconds(position));
      }
      leftPlayTime.setText(String.format(Locale.getDefault(), "%s", position));
    }

    @Override
    public void onGetMediaDuration(String duration) {
      Log.d(tag, "视频时长：" + duration);

      // The seek bar max and progress share the units returned by TimeUtils.getSeconds, so drag
      // positions map back to media time.
      mediaSeekBar.setMax(TimeUtils.getSeconds(duration));
      rightPlayTime.setText(String.format(Locale.getDefault(), "%s", duration));// 最右边时间

    }


    @Override
    public void onEventNotifyReceived(final String status) {

      // External listeners get the raw status, the URL and the last position, which may still be
      // null.
      if (DeviceManager.getInstance().getVideoPlayListener() != null) {
        // 返回投屏状态值 播放进度值
        DeviceManager.getInstance().getVideoPlayListener()
            .onDeviceStatus(device, status, playUrl, mediaPosition);
      }

      // PLAYING and PAUSED_PLAYBACK must match exactly, while STOPPED is matched ignoring case;
      // any other status is only logged.
      if ("PLAYING".equals(status)) {
        btnPlayStatus.setImageDrawable(ContextCompat.getDrawable(ControlActivity.this, R.drawable.zanting));
      }
      if ("PAUSED_PLAYBACK".equals(status)) { // 暂停
        btnPlayStatus.setImageDrawable(ContextCompat.getDrawable(ControlActivity.this, R.drawable.kaiqi));
      }
      if ("STOPPED".equalsIgnoreCase(status)) {
        dLnaViewUtils.removeDLnaIcon();
        DeviceManager.getInstance().clearDevice();
        // Unlike onStop, a STOPPED event also closes this screen.
        finish();

      }

      Log.d(tag, "播放状态 " + status);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onError() {

    }
  };

  /**
   * 启动方式
   */
  public static void start(Context context, String devicename, String playUrl) {
    // Without a DeviceBean both same-device flags count as false, so initEvents always sends the
    // URL fresh.
    Intent intent = new Intent(context, ControlActivity.class);
    intent.putExtra(DEVICE_NAME, devicename);
    intent.putExtra(PLAY_URL, playUrl);
    context.startActivity(intent);
  }

  /**
   * 启动方式
   */
  public static void start(Context context, DeviceBean deviceBean) {
    // This entry point carries DEVICE_BEAN.
    Intent intent = new Intent(context, ControlActivity.class);
    // DeviceBean travels as a Parcelable and is read back with getParcelableExtra in initData.
    intent.putExtra(DEVICE_BEAN, deviceBean);
    context.startActivity(intent);

  }

  /**
   * 按钮 震动
   */
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Returning false in every branch leaves the touch unconsumed so the click listener still
    // runs.
    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    if (vibrator == null) {
      return false;
    }

    try {
      //震动100毫秒
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        // VibrationEffect is available from API 26; older devices use the deprecated duration
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
          vibrator.vibrate(100);
        }
      }
      if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
        // Cancels any vibration still running when the finger lifts.
        vibrator.cancel();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
