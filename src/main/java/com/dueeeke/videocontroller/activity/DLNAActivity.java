/*
 * Casts a media URL to a DLNA renderer. start passes the URL as an extra. onCreate builds the
 * shared handler and reads the URL, then either shows SelectDeviceFragment in the fl_find_device
 * container or, if DLNALibrary already holds a device, starts casting at once. The fragment's
 * EventBus events bring the control panel back, and SelectDeviceEvent also starts projection.
 * startProjection builds MediaControlBiz and MediaEventBiz around the handler, which receives the
 * volume, mute and play-state codes declared below. A scheduled executor posts DLNAPlayLogEvent
 * every five minutes until onDestroy.
 */
package com.dueeeke.videocontroller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.allenex.dlna.DLNALibrary;
import com.allenex.dlna.bean.HideDeviceFragmentEvent;
import com.allenex.dlna.bean.SelectDeviceEvent;
import com.allenex.dlna.moduls.avtransport.bll.MediaControlBiz;
import com.allenex.dlna.moduls.avtransport.bll.MediaEventBiz;
import com.allenex.dlna.moduls.avtransport.entity.RenderingControlInfo;
import com.allenex.dlna.moduls.searchdevice.entity.DeviceDisplay;
import com.allenex.dlna.view.SelectDeviceFragment;
import com.dueeeke.videocontroller.R;
import com.dueeeke.videocontroller.bean.DLNAPlayLogEvent;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DLNA投屏播放页面
 */
public class DLNAActivity extends AppCompatActivity implements View.OnClickListener {

    private String mediaUrl = null;//播放地址
    private TextView tvCurrentDevice;
    private TextView tvChangeDevice;
    private ImageView ivBack;
    private ViewGroup rlPlayControl;
    private ViewGroup flFindDevice;
    private ImageView ivClose;
    private ScheduledExecutorService executorService;
    private boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dkplayer_layout_activity_dlna_play);
        EventBus.getDefault().register(this);
        // The handler has to exist before initView runs, because initView may call
        // startProjection, which hands the handler to MediaControlBiz and MediaEventBiz.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_VOLUME:
                        currVolume = msg.arg2;
                        break;
                    case PLAY_STATE_PAUSED:
                        updatePlayingState(false);
                        break;
                    case PLAY_STATE_STOPPED:
                        updatePlayingState(false);
                        break;
                    case PLAY_STATE_PLAYING:
                        updatePlayingState(true);
                        break;
                    case RENDERING_CHANGE_EVENT:
                        RenderingControlInfo info = (RenderingControlInfo) msg.obj;
                        HashMap<String, Boolean> valueIsChange = info.getValueIsChange();
                        // valueIsChange flags which fields this rendering event changed, and only
                        // those are copied, so an event that changes only the volume leaves
                        // currentMute as it was.
                        if (valueIsChange.get("Mute")) {
                            currentMute = info.isMute();
                        }
                        if (valueIsChange.get("Volume")) {
                            currVolume = info.getVolume();
                        }
                        break;
                    // GET_VOLUME starts a volume query through controlBiz, while UPDATE_VOLUME
                    // carries a volume value in arg2.
                    case GET_VOLUME:
                        controlBiz.getVolume();
                        break;
                }
            }
        };
        initData();
        initView();
        // Missing WiFi only triggers a warning and the activity still opens; the dialog opens the
        // system WiFi settings only when some app can handle that intent.
        if (!NetworkUtils.isWifiConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaterialDialog dialog = new MaterialDialog.Builder(DLNAActivity.this).title("提示")
                            .content("使用投屏功能，请与投屏设备连接至同一个WiFi网络！")
                            .positiveText("好的").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    //跳转页面
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    if (IntentUtils.isIntentAvailable(intent)) {
                                        startActivity(intent);
                                    }
                                }
                            }).build();
                    dialog.show();
                }
            });

        }
        initPlayLog();
    }

    /**
     * 初始化播放记录上传
     */
    private void initPlayLog() {
        // The first DLNAPlayLogEvent is posted after 1 second, and later ones follow 5 * 60 = 300
        // seconds after each run ends. Posts come from the executor thread, so subscribers in
        // EventBus's default mode receive them off the UI thread.
        executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DLNAPlayLogEvent());
            }
        }, 1, 5 * 60, TimeUnit.SECONDS);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps fragment events from reaching a finished activity. The
        // renderer event subscriptions are then removed, and the log timer stops; shutdown lets a
        // post already running finish but starts no new ones.
        EventBus.getDefault().unregister(this);
        if (eventBiz != null) {
            eventBiz.removeEvents();
        }
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        super.onDestroy();
    }

    /**
     * SelectDeviceFragment posts this after storing the chosen device in DLNALibrary; MAIN mode
     * delivers it on the UI thread, as the view changes need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectDevice(SelectDeviceEvent event) {
        showDevicePage(false);
        startProjection();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDevicePage(HideDeviceFragmentEvent event) {
        showDevicePage(false);
    }

    /**
     * The control panel and the device-list container take turns, so exactly one of them is
     * visible.
     */
    private void showDevicePage(boolean showDevice) {
        if (showDevice) {
            rlPlayControl.setVisibility(View.GONE);
            flFindDevice.setVisibility(View.VISIBLE);
        } else {
            rlPlayControl.setVisibility(View.VISIBLE);
            flFindDevice.setVisibility(View.GONE);
        }
    }

    private void startProjection() {
        // Without a selected device this does nothing.
        if (DLNALibrary.getInstance().getDeviceDisplay() != null) {
            setCurrentDeviceName(DLNALibrary.getInstance().getDeviceDisplay());
            Device device = DLNALibrary.getInstance().getDeviceDisplay().getDevice();
            // Casting needs both AVTransport:1 and RenderingControl:1; a device lacking either,
            // such as a renderer with only AVTransport, gets a toast instead.
            Service avTransportService = device.findService(new UDAServiceType("AVTransport", 1));
            Service renderService = device.findService(new UDAServiceType("RenderingControl", 1));
            if (avTransportService != null && renderService != null) {
                // State from the previous device is reset. The old MediaEventBiz has its events
                // removed before it is replaced, since afterwards nothing holds it to remove them.
                mId = 0;
                currentMute = false;
                controlBiz = new MediaControlBiz(device, handler, 0);
                if (eventBiz != null) {
                    eventBiz.removeEvents();
                }
                eventBiz = new MediaEventBiz(device, handler);
                eventBiz.addRenderingEvent();
                eventBiz.addAVTransportEvent();
                // The play URI is sent only after the event subscriptions are in place; it is null
                // when the activity was started without the mediaUrl extra.
                controlBiz.setPlayUri(mediaUrl);
            } else {
                Toast.makeText(DLNAActivity.this, "当前设备不可用，请切换其他设备尝试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //设备控制
    protected MediaControlBiz controlBiz;
    private MediaEventBiz eventBiz;
    private long mId;
    private Item item;
    protected int currVolume;
    private boolean currentMute;
    private Handler handler;

    /**
     * These are the message codes the shared handler reacts to; any other what value is ignored.
     */
    protected static final int UPDATE_VOLUME = 12; //更新音量
    protected static final int PLAY_STATE_PAUSED = 14; //投屏设备暂停播放
    protected static final int PLAY_STATE_PLAYING = 15; //正在播放
    protected static final int PLAY_STATE_STOPPED = 16; //投屏停止播放
    protected static final int GET_VOLUME = 20;//循环获取音量
    protected static final int RENDERING_CHANGE_EVENT = 100; //控制事件反馈数据提取音量和静音

    /**
     * mediaUrl stays null unless the launching intent carries the extra set by start.
     */
    private void initData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("mediaUrl")) {
                    mediaUrl = bundle.getString("mediaUrl");
                }
            }
        }
    }

    private int getFragmentContentId() {
        return R.id.fl_find_device;
    }

    /**
     * replace swaps out whatever fl_find_device holds, and the transaction goes on the back stack
     * under the fragment's simple class name, so the fragment's popBackStack undoes it.
     * commitAllowingStateLoss lets this commit run even after the state has been saved.
     */
    private void addFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(getFragmentContentId(),
                    fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    private void initView() {
        tvCurrentDevice = findViewById(R.id.tv_current_device);
        tvChangeDevice = findViewById(R.id.tv_change_device);
        ivClose = findViewById(R.id.iv_close_dlna);
        ivBack = findViewById(R.id.iv_back);
        rlPlayControl = findViewById(R.id.rl_play_control);
        flFindDevice = findViewById(R.id.fl_find_device);
        ivClose.setOnClickListener(this);
        tvChangeDevice.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // With no stored device the list opens first; otherwise casting restarts at once on the
        // device remembered in DLNALibrary.
        if (DLNALibrary.getInstance().getDeviceDisplay() == null) {
            showDevicePage(true);
            addFragment(new SelectDeviceFragment());
        } else {
            showDevicePage(false);
            startProjection();
        }
    }

    private void setCurrentDeviceName(DeviceDisplay deviceDisplay) {
        // The label is the friendly name or the display string, plus " *" while details load; an
        // empty label leaves the previous text in place.
        if (deviceDisplay != null && !TextUtils.isEmpty(deviceDisplay.toString())) {
            tvCurrentDevice.setText(deviceDisplay.toString());
        }
    }

    public static void start(Context context, String mediaUrl) {
        Intent intent = new Intent(context, DLNAActivity.class);
        intent.putExtra("mediaUrl", mediaUrl);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Changing the device reopens the list over the current session. The close icon sends stop
        // to the renderer before finishing, while the back icon and the back key only finish,
        // without sending stop.
        if (id == R.id.tv_change_device) {
            showDevicePage(true);
            addFragment(new SelectDeviceFragment());
        } else if (id == R.id.iv_close_dlna) {
            if (controlBiz != null) {
                controlBiz.stop();
            }
            DLNAActivity.this.finish();
        } else if (id == R.id.iv_back) {
            DLNAActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the activity, even while the device-list fragment is on the back
        // stack, because super is not called to pop it.
        DLNAActivity.this.finish();
    }

    /**
     * Only records the state; the playing, paused and stopped messages from the handler set it.
     */
    protected void updatePlayingState(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
