/*
 * Finds DLNA renderers and lets the user pick one to cast playUrl to. When a device is already
 * current and the screen was not opened to change device, it skips searching and forwards straight
 * to ControlActivity. Otherwise SearchManager runs the search and reports through the
 * DeviceSearchListener callbacks, which refill the list and stop the refresh spin. Picking an item
 * records the device and URL in DeviceManager, computes whether device and media match the
 * previous session, and passes those flags in a DeviceBean to ControlActivity before finishing.
 */
package com.pribetia.dlna.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribetia.dlna.adapter.DeviceAdapter;
import com.pribetia.dlna.bean.DeviceBean;
import com.pribetia.dlna.bean.SearchDeviceBean;
import com.pribetia.dlna.control.DeviceSearchListener;
import com.pribetia.dlna.manager.DeviceManager;
import com.pribetia.dlna.manager.SearchManager;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.android.R;
import org.cybergarage.upnp.Device;

/**
 * 搜索设备界面
 */
public class SearchDeviceActivity extends AppCompatActivity implements DeviceSearchListener {

  private ConstraintLayout rootView;
  private RecyclerView recyclerView;
  private ImageView ivRefresh;
  private ImageView ivClose;
  private boolean isSearching;
  private SearchManager searchManager;
  private String tag = SearchDeviceActivity.class.getSimpleName();
  private List<SearchDeviceBean> deviceList = new ArrayList<>();
  private DeviceAdapter deviceAdapter;
  private ObjectAnimator objectAnimator;
  /**
   * Starts true so the direct jump from onCreate, which never calls isSameDevice, reports the same
   * device.
   */
  private boolean isSameDevice = true;
  private boolean isSameMedia;
  /**
   * -1 means no list item was picked; toControlActivity then names the device from DeviceManager.
   */
  private int clickPosition = -1;
  private String playUrl;
  /**
   * Private keys: callers must go through start, which writes both extras.
   */
  private static final String PLAY_URL = "play_url";
  private static final String IS_CHANGE_DEVICE = "is_change_device";
  private boolean isChangeDevice = false;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 21) {
      getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_search_device);
    initData();
    // initData must run first because the check below reads isChangeDevice, and initViews must run
    // first because recyclerView is the shared-element view passed on.
    initViews();
    if (DeviceManager.getInstance().getCurrentDevice() != null
        && !isChangeDevice) {
      // Compares the new URL with the stored one and stores it if it differs.
      isSameMedia();
      toControlActivity(recyclerView);
      // Returning here skips listeners and the search since this screen finishes immediately.
      return;
    }

    initEvents();
    // Marked as searching so the first refresh tap pauses rather than restarts.
    isSearching = true;
    searchDevice();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (searchManager != null) {
      searchManager.pauseSearch();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (searchManager != null) {
      // Stopping tears the search service down, while pausing only halts the search.
      searchManager.destorySearchService();
    }
  }

  @Override
  protected void onDestroy() {
    // Cancels the endless rotation so it does not outlive the screen.
    stopRefreshAnim();
    super.onDestroy();
  }

  private void initData() {
    if (getIntent() != null) {
      playUrl = getIntent().getStringExtra(PLAY_URL);
      isChangeDevice = getIntent().getBooleanExtra(IS_CHANGE_DEVICE, false);
    }
    searchManager = new SearchManager(this);
  }


  private void searchDevice() {
    searchManager.startSearchDevice();
  }

  /**
   * initViews
   */
  private void initViews() {
    ivRefresh = findViewById(R.id.search_iv_refresh);
    ivClose = findViewById(R.id.search_iv_close);
    rootView = findViewById(R.id.cl_search_root_view);
    recyclerView = findViewById(R.id.rcy_search_device);
    deviceAdapter = new DeviceAdapter(deviceList, this);
    recyclerView.setAdapter(deviceAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  /**
   * 开始刷新动画
   */
  private void startRefreshAnim() {
    // Repeated startSearch callbacks would otherwise stack extra animators on the icon.
    if (objectAnimator != null && objectAnimator.isRunning()) {
      Log.d(tag, "正在搜索");
      return;
    }
    objectAnimator = ObjectAnimator.ofFloat(ivRefresh, "rotation", 0f, 360f)
        .setDuration(1000);
    objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    // Runs until stopRefreshAnim, called when a device list arrives, when refresh is toggled off,
    // or on destroy.
    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    objectAnimator.start();


  }

  /**
   * 结束刷新动画
   */
  private void stopRefreshAnim() {
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
  }

  /**
   * 初始化所有事件
   */
  private void initEvents() {

    deviceAdapter.setOnItemClickListener(new DeviceAdapter.DeviceClickListener() {
      @Override
      public void onClickListener(int position, final View view) {
        /**
         * 点击 item 执行动画
         */
        view.animate().scaleX(1.2f).scaleY(1.2f)
            .setDuration(300).setInterpolator(new BounceInterpolator())
            .setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animator) {
              }

              @Override
              public void onAnimationEnd(Animator animator) {
                // Stored only when the bounce ends; isSameDevice and the bean built next both read
                // it.
                clickPosition = position;
                isSameDevice();
                isSameMedia();
                toControlActivity(view);

              }

              @Override
              public void onAnimationCancel(Animator animator) {
              }

              @Override
              public void onAnimationRepeat(Animator animator) {

              }
            }).start();

        // The chosen background is applied at once, before the 300 ms bounce finishes.
        view.setBackground(
            ContextCompat.getDrawable(SearchDeviceActivity.this, R.drawable.device_name_bg_chosed));

      }
    });
    /**
     * 点击刷新 按钮执行逻辑
     */
    ivRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The refresh icon toggles: pause and stop the spin, or resume searching.
        if (isSearching) {
          searchManager.pauseSearch();
          stopRefreshAnim();
          isSearching = false;
        } else {
          isSearching = true;
          searchDevice();
        }
      }
    });

    /**
     * 关闭按钮
     */
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();

      }
    });


  }

  /**
   * 是否是相同 设备
   *
   * @return true：相同设备， false: 不同设备
   */
  private boolean isSameDevice() {
    if (DeviceManager.getInstance().getCurrentDevice() != null) {
      // UDNs are compared ignoring case; on a match the current device is left in place.
      if (DeviceManager.getInstance().getCurrentDevice().getUDN().
          equalsIgnoreCase(deviceList.get(clickPosition).getDevice().getUDN())) {
        Log.d(tag, "相同设备");
        isSameDevice = true;
      } else {
        isSameDevice = false;
        // On a mismatch or with no current device, the clicked one becomes current, which
        // ControlActivity.initEvents then reads.
        DeviceManager.getInstance().setCurrentDevice(deviceList.get(clickPosition).getDevice());

      }
    } else {
      DeviceManager.getInstance().setCurrentDevice(deviceList.get(clickPosition).getDevice());
      isSameDevice = false;
    }
    return isSameDevice;
  }

  /**
   * 是否是相同 视频地址，是否需要执行 继续播放 逻辑
   *
   * @return true: 相同视频 false: 不同视频
   */
  private boolean isSameMedia() {
    // A null or empty stored URL counts as different media; e.g. stored URL equals playUrl
    // ignoring case gives true, otherwise playUrl replaces it.
    if (!TextUtils.isEmpty(DeviceManager.getInstance().getDevicePlayUrl())) {
      if (DeviceManager.getInstance().getDevicePlayUrl().equalsIgnoreCase(playUrl)) {
        isSameMedia = true;

      } else {
        isSameMedia = false;
        DeviceManager.getInstance().setDevicePlayUrl(playUrl);

      }
    } else {
      isSameMedia = false;
      DeviceManager.getInstance().setDevicePlayUrl(playUrl);

    }
    return isSameMedia;

  }


  /**
   * 跳转到  投屏设备控制界面
   */
  private void toControlActivity(View view) {
    Log.d(tag, " 设备是否相同 :" + isSameDevice + "  视频地址是否相同:" + isSameMedia);
    DeviceBean deviceBean = new DeviceBean();
    if (clickPosition == -1) {
      // With no item picked the name comes from the current device.
      deviceBean.setDeviceName(DeviceManager.getInstance().getCurrentDevice().getFriendlyName());
    } else {
      deviceBean.setDeviceName(deviceList.get(clickPosition).getDevice().getFriendlyName());
    }
    deviceBean.setPlayUrl(playUrl);
    // ControlActivity resumes the existing session only when both values are 1.
    deviceBean.setIsSameDevice(isSameDevice ? 1 : 0);
    deviceBean.setIsSameMedia(isSameMedia ? 1 : 0);
    // On API 21+ the view is passed as a shared element under the app_name string as transition
    // name.
    if (Build.VERSION.SDK_INT >= 21) {
      Intent intent = new Intent(SearchDeviceActivity.this, ControlActivity.class);
      intent.putExtra(ControlActivity.DEVICE_BEAN, deviceBean);
      startActivity(intent,
          ActivityOptions.makeSceneTransitionAnimation(SearchDeviceActivity.this, view,
              getString(R.string.app_name)).toBundle());
    } else {
      ControlActivity.start(SearchDeviceActivity.this, deviceBean);
    }
    // Finishing keeps the search screen off the back stack behind the control screen.
    finish();


  }


  @Override
  public void finish() {
    super.finish();
    // Every finish, including the one after opening the control screen, uses the back enter and
    // exit animations.
    overridePendingTransition(R.anim.back_enter_anim, R.anim.back_exit_anim);

  }

  @Override
  public void onBackPressed() {
    // In change-device mode, backing out reopens a control screen for the current device, with the
    // media flag recomputed.
    if (isChangeDevice) {
      isSameMedia();
      toControlActivity(recyclerView);
    } else {
      super.onBackPressed();

    }
  }

  /**
   * 启动方式
   *
   * @param playUrl 播放地址
   */
  public static void start(Context context, String playUrl, boolean change) {
    // The page that starts casting hosts the floating icon and the session watcher's UI work.
    if (!change && context instanceof Activity) {
      // Only the first launch registers; change-device launches come from ControlActivity and skip
      // it.
      DeviceManager.getInstance().registerActivity((Activity) context);
    }
    Intent intent = new Intent(context, SearchDeviceActivity.class);
    intent.putExtra(PLAY_URL, playUrl);
    intent.putExtra(IS_CHANGE_DEVICE, change);
    context.startActivity(intent);
  }


  @Override
  public void startSearch() {
    Log.d(tag, "开始搜索设备");
    // Fired when a search begins; the spin stops again in onDeviceListChanger.
    startRefreshAnim();

  }

  @Override
  public void onDeviceListChanger(List<Device> deviceList) {
    Log.d(tag, "搜索到设备");
    // Each callback replaces the whole list rather than appending.
    this.deviceList.clear();
    for (Device device : deviceList) {
      SearchDeviceBean searchDeviceBean = new SearchDeviceBean();
      searchDeviceBean.setDevice(device);
      // The current device is marked chosen here with an exact UDN match, unlike the
      // case-insensitive check in isSameDevice.
      if (DeviceManager.getInstance().getCurrentDevice() != null
          && device.getUDN().equals(DeviceManager.getInstance().getCurrentDevice().getUDN())) {
        searchDeviceBean.setChosed(true);
      } else {
        searchDeviceBean.setChosed(false);
      }
      this.deviceList.add(searchDeviceBean);

    }
    deviceAdapter.notifyDataSetChanged();
    stopRefreshAnim();


  }


}
