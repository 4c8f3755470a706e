/*
 * Drives a UPnP media renderer through a CyberGarage ControlPoint. Each public command runs an
 * AVTransport or RenderingControl action on a worker pool, and the outcome comes back as a Message
 * to a main-looper Handler, which updates local state and calls the PlayerMonitor. The expected
 * order is to construct it, call init with the target device, set the URL, then play.
 * deviceContinue and getMediaDuration start a once-per-second poll of position and transport state
 * on a separate single-thread executor, and renderer events arrive through eventListener and use
 * the same Handler. Position, duration and volume are mirrored in fields that the seek and volume
 * methods read, and destory stops the control point and both executors.
 */
package com.pribetia.dlna.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pribetia.dlna.manager.DeviceManager;
import com.pribetia.dlna.utils.TimeUtils;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.JaxpParser;

/**
 * 兼容反射设备通信资源类
 */

public class DeviceMenuControl implements IControl {

    /**
     * Created in the constructor, started in the background by init, and stopped and set to null
     * by destory; all subscriptions and event delivery go through it.
     */
    private ControlPoint controlPoint;

    private String tag = DeviceMenuControl.class.getSimpleName();

    /**
     * Message codes for playHandler. Most tasks send an Integer outcome, 1 for success and 0 for
     * failure; MEDIA_DURATION carries a String array and DEVICE_EVENT_LISTENER carries a String.
     */
    private static final int INIT_PLAY_URL = 0;
    private static final int PLAY_DEVICE = 1;
    private static final int MEDIA_DURATION = 2;
    private static final int STOP_DEVICE = 3;
    private static final int PAUSE_DEVICE = 4;
    private static final int RESUME_DEVICE = 5;
    private static final int ADD_VOLUME = 6;
    private static final int REMOVE_VOLUME = 7;
    private static final int SEEK_PLAY = 8;
    private static final int DEVICE_EVENT_LISTENER = 9;
    private static final int ERROR = 17;

    /**
     * Runs the one-shot device actions, up to ten at once. Most private action helpers are
     * synchronized on this instance, so their SOAP calls still run one at a time.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(10);

    /**
     * Holds only the fixed-rate polling task; getMediaDuration cancels the previous task before
     * scheduling a new one.
     */
    private ScheduledExecutorService singleDurationService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Handle of the current polling task; cancelled by getMediaDuration, isSeeking(true) and
     * destory.
     */
    private Future future;

    /**
     * Written only by playHandler on the main thread: true after a successful play, false after
     * stop, pause or a failed play.
     */
    private boolean isPlaying = false;

    private Activity activity;

    private IControl.PlayerMonitor playerMonitor;

    private Device device;

    private String playUrl;

    /**
     * Whether the last AVTransport subscribe attempt succeeded; written from pool threads and from
     * the polling thread.
     */
    private boolean isSubscribe = false;

    /**
     * Ensures DeviceManager is asked for the device status only on the first status message this
     * instance handles.
     */
    private boolean isSubscribeDeviceStatus;

    /**
     * Local mirror of the renderer volume. It changes only after the device accepts a SetVolume,
     * and it is -1 when GetVolume failed.
     */
    private int currentVolume = 0;

    /**
     * Stays 0 until getMaxVolumeValue finishes. While both mirrors are 0, addDeviceVolume sends 0.
     */
    private int maxVolume = 0;

    // 当前播放进度
    private int currentPosition = -1;
    /**
     * Track length in seconds, -1 until the first successful position poll; playFast does nothing
     * while it is -1.
     */
    private int mediaDuration = -1;

    /**
     * Bound to the main looper, so every PlayerMonitor callback and every mirror update below runs
     * on the UI thread, whichever worker produced the result.
     */
    private Handler playHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_PLAY_URL:
                    int result = (Integer) msg.obj;
                    if (result == 1) {
                        playerMonitor.onInitUrl();
                    } else {
                        playerMonitor.onError();
                    }

                    break;
                case PLAY_DEVICE:
                    result = (Integer) msg.obj;
                    if (result == 1) {

                        playerMonitor.onPlay();

                        isPlaying = true;
                    } else {
                        isPlaying = false;
                        playerMonitor.onError();
                    }
                    break;
                case MEDIA_DURATION:

                    try {
                        // obj is null when GetPositionInfo failed, in which case nothing is
                        // reported. Otherwise it has exactly two entries: relative time and track
                        // duration.
                        String[] playMediaDuration = (String[]) msg.obj;
                        if (playMediaDuration != null && playMediaDuration.length != 0) {
                            // 成功返回字符串，eg:00:01:01 00:13:38
                            playerMonitor.onPlayPosition(playMediaDuration[0]);
                            playerMonitor.onGetMediaDuration(playMediaDuration[1]);
                            // These seconds drive the bounds checks in playFast and playBack. Any
                            // exception raised while reading the strings is reported through
                            // onError.
                            currentPosition = TimeUtils.getSeconds(playMediaDuration[0]);
                            mediaDuration = TimeUtils.getSeconds(playMediaDuration[1]);

                            Log.d(tag, "视频当前进度 " + currentPosition);
                            Log.d(tag, "视频时常 " + mediaDuration);

                        }
                    } catch (Exception e) {
                        Log.d(tag, "获取视频进度和时长错误！");
                        e.printStackTrace();
                        playerMonitor.onError();
                    }
                    break;

                case ERROR:
                    playerMonitor.onError();
                    break;

                case STOP_DEVICE:

                    result = (Integer) msg.obj;
                    if (result == 1) {

                        isPlaying = false;
                        playerMonitor.onStop();
                    } else {
                        playerMonitor.onError();
                    }
                    break;

                case PAUSE_DEVICE:

                    result = (Integer) msg.obj;
                    if (result == 1) {

                        isPlaying = false;
                        playerMonitor.onPause();
                    } else {
                        playerMonitor.onError();
                    }

                    break;

                case RESUME_DEVICE:

                    result = (Integer) msg.obj;
                    if (result == 1) {
                        playerMonitor.onResume();
                    } else {
                        playerMonitor.onError();
                    }
                    break;

                case ADD_VOLUME:
                    result = (Integer) msg.obj;
                    if (result == 1) {
                        // Steps the mirror by one to match the value addDeviceVolume sent, capped
                        // at maxVolume; with current 5 and max 5 the device was sent 5 and the
                        // mirror stays 5.
                        if (currentVolume < maxVolume) {
                            currentVolume += 1;
                        }
                        Log.d(tag, "音量增加" + currentVolume);
                    }


                    break;
                case REMOVE_VOLUME:
                    result = (Integer) msg.obj;
                    if (result == 1) {

                        // Mirrors removeDeviceVolume: it never goes below 0, which matches the 0
                        // that was sent when the mirror was already 0.
                        if (currentVolume > 0) {
                            currentVolume -= 1;
                        }
                        Log.d(tag, "音量增加" + currentVolume);
                    }

                    break;

                case DEVICE_EVENT_LISTENER:

                    // 设备状态，反馈给监听者
                    String deviceStatus = (String) msg.obj;

                    // 只在首次收到状态时请求一次设备状态
                    if (!isSubscribeDeviceStatus) {
                        DeviceManager.getInstance().getDeviceStatus();
                        isSubscribeDeviceStatus = true;
                    }

                    playerMonitor.onEventNotifyReceived(deviceStatus);

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Notifications arrive on a ControlPoint thread. The work is handed to the pool so that the
     * fallback GetTransportInfo call does not block event delivery.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void eventNotifyReceived(String uuid, long seq, String varName, String value) {


            scheduledExecutorService.execute(new Runnable() {
                @Override
                public void run() {


                    String deviceStatus = getPlayStatus(value);

                    Log.d(tag, "设备状态:\n" + deviceStatus);

                    // When the event XML carries no TransportState value, the state is queried
                    // directly with GetTransportInfo instead.
                    if (TextUtils.isEmpty(deviceStatus)) {
                        deviceStatus = TimeUtils.formatTransportState(getDeviceStatus());
                        Log.d(tag, "再一次请求设备状态值" + deviceStatus);
                    }

                    playHandler.obtainMessage(DEVICE_EVENT_LISTENER, deviceStatus)
                            .sendToTarget();

                }
            });
        }
    };


    /**
     * Only builds the ControlPoint; no network work happens until init.
     */
    public DeviceMenuControl(Activity activity, IControl.PlayerMonitor playerMonitor) {
        this.activity = activity;
        controlPoint = new ControlPoint();
        this.playerMonitor = playerMonitor;
    }

    @Override
    public boolean init(Device device) {
        // controlPoint is null after destory, so init on a destroyed instance returns false.
        if (controlPoint == null) {
            return false;
        }
        this.device = device;
        // start runs on a worker, but the listener is added right away, so it may be registered
        // before the control point has finished starting.
        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                controlPoint.start();
            }
        });

        controlPoint.addEventListener(eventListener);

        return true;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setPlayUrl(String url, Device device) {

        // The URL is sent to the device passed in here, not to the one stored by init.
        this.playUrl = url;
        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // The handler turns 1 into onInitUrl and 0 into onError.
                int isTv = setTVPlayUrl(device, url) ? 1 : 0;
                playHandler.obtainMessage(INIT_PLAY_URL, isTv)
                        .sendToTarget();
            }
        });

    }

    /**
     * 添加订阅状态
     */
    @Override
    public void deviceContinue() {


        // Reattaches to a session already running on the renderer. It subscribes if no
        // subscription has succeeded yet, starts polling, and, if GetTransportInfo reports
        // PLAYING, posts a successful PLAY_DEVICE so the UI shows playback. It uses the device
        // stored by init.
        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (!isSubscribe) {
                    isSubscribe = controlPoint.subscribe(device.getService("urn:schemas-upnp-org:service:AVTransport:1"));
                    Log.d(tag, "继续订阅状态" + isSubscribe);
                } else {
                    Log.d(tag, "无需订阅状态");
                }

                getMediaDuration(device);

                boolean isPlay = getDeviceStatus().equals("PLAYING");
                if (isPlay) {
                    playHandler.obtainMessage(PLAY_DEVICE, 1)
                            .sendToTarget();
                }

            }
        });

    }

    @Override
    public void play(Device device, boolean shouldStop) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // The volume queries run only after Play succeeds. Each is a separate pool task,
                // so currentVolume and maxVolume fill in asynchronously, possibly after onPlay has
                // been delivered.
                int isPlaying = playDevice(device, shouldStop) ? 1 : 0;

                if (isPlaying == 1) {
                    getCurrentVolumeValue(device);
                    getMaxVolumeValue(device);
                }

                playHandler.obtainMessage(PLAY_DEVICE, isPlaying)
                        .sendToTarget();
            }
        });
    }

    @Override
    public void seekTo(Device device, int playProgress) {

    }

    @Override
    public void resume(Device device, int st) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // st is the target position in seconds, sent through the Seek helper.
                int isResume = resumePlayDevice(device, st) ? 1 : 0;
                playHandler.obtainMessage(RESUME_DEVICE, isResume)
                        .sendToTarget();
            }
        });

    }

    @Override
    public void pause(Device device) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                int isPlaying = pausePlay(device) ? 1 : 0;
                playHandler.obtainMessage(PAUSE_DEVICE, isPlaying)
                        .sendToTarget();
            }
        });

    }

    @Override
    public void stop(Device device) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // The unsubscribe happens whatever Stop returned. A running poll is not cancelled
                // here, and each of its ticks calls subscribe again.
                int isClosePlay = stopPlay(device) ? 1 : 0;
                controlPoint.unsubscribe(device.getService("urn:schemas-upnp-org:service:AVTransport:1"));
                playHandler.obtainMessage(STOP_DEVICE, isClosePlay).
                        sendToTarget();
            }
        });

    }

    @Override
    public void getMaxVolumeValue(Device device) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // Reads the MaxValue output of GetVolumeDBRange. Text that cannot be parsed as an
                // int throws out of this task before maxVolume is assigned.
                String maxValue = getVolumeRangeSync(device, "MaxValue");
                if (TextUtils.isEmpty(maxValue)) {
                    // 无法获取音量范围时不限制上限
                    maxVolume = Integer.MAX_VALUE;
                    return;
                }

                Log.d(tag, "最大音量: " + Integer.parseInt(maxValue));


                maxVolume = Integer.parseInt(maxValue);
            }
        });
    }

    @Override
    public void getCurrentVolumeValue(Device device) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // A failed query stores -1. Then removeDeviceVolume sends 0, and addDeviceVolume
                // sends 0 whenever maxVolume is above -1.
                currentVolume = getCurrentVolume(device);
                Log.d(tag, "当前音量" + currentVolume);
            }
        });
    }

    /**
     * 每间隔 1 s 调用播放进度更新方法
     */
    @Override
    public void getMediaDuration(Device device) {
        // Cancelling first keeps at most one poll alive; cancel(true) interrupts a tick that is
        // still running.
        if (future != null) {
            future.cancel(true);
        }
        //noinspection unchecked
        future = singleDurationService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Subscribes on every tick. Position is queried only when the subscribe succeeds;
                // otherwise a second attempt is made and this tick sends no position.
                isSubscribe = controlPoint.subscribe(device.getService("urn:schemas-upnp-org:service:AVTransport:1"));

                if (isSubscribe) {

                    String[] playProgress = getPlayMediaDuration(device);

                    playHandler.obtainMessage(MEDIA_DURATION, playProgress)
                            .sendToTarget();

                } else {
                    isSubscribe = controlPoint.subscribe(device.getService("urn:schemas-upnp-org:service:AVTransport:1"));
                    Log.d(tag, "重新订阅" + isSubscribe);
                }

                // The transport state is sent every tick whether or not the subscribe succeeded,
                // so the monitor gets a status about once per second in addition to renderer
                // events.
                String deviceStatus = TimeUtils.formatTransportState(getDeviceStatus());

                Log.d(tag, "请求设备状态值" + deviceStatus);

                playHandler.obtainMessage(DEVICE_EVENT_LISTENER, deviceStatus)
                        .sendToTarget();

            }
        }, 0, 1, TimeUnit.SECONDS);


    }

    @Override
    public void getDeviceStatus(Device device) {

    }

    @Override
    public void addVolume(Device device) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The target is computed from currentVolume, which the handler updates later. Two
                // presses made before the handler runs can therefore both send the same value, for
                // example 6 from a mirror of 5.
                int isAdd = addDeviceVolume(device) ? 1 : 0;

                playHandler.obtainMessage(ADD_VOLUME, isAdd)
                        .sendToTarget();
            }
        });
    }

    @Override
    public void removeVolume(Device device) {

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                int isRemove = removeDeviceVolume(device) ? 1 : 0;

                playHandler.obtainMessage(REMOVE_VOLUME, isRemove)
                        .sendToTarget();
            }
        });
    }


    /**
     * 设置 快进 播放器
     *
     * @param playProgress 快进的秒数
     */
    @Override
    public void playFast(Device device, int playProgress) {

        // The check works on a local copy. The pre-decrement means the target must not pass
        // duration minus one. With duration 100 and position 90, a step of 9 seeks to 99, while a
        // step of 10 gives 100 > 99 and returns.
        int mediaDuration = this.mediaDuration;
        if (mediaDuration == -1 || mediaDuration <= 0 || currentPosition + playProgress > --mediaDuration) {
            return;
        }

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // currentPosition is read when the task runs, so a poll that lands in between
                // moves the target.
                int isFast = resumePlayDevice(device, currentPosition + playProgress) ? 1 : 0;

                playHandler.obtainMessage(SEEK_PLAY, isFast)
                        .sendToTarget();
            }
        });

    }

    /**
     * 设置 后退 播放器
     *
     * @param playProgress 后退的秒数
     */
    @Override
    public void playBack(Device device, int playProgress) {

        // With position 30 and a step of 10, it seeks to 20. With position 5 and a step of 10, it
        // returns without sending anything.
        if (currentPosition < playProgress || playProgress > mediaDuration) {
            return;
        }

        scheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                int isBack = resumePlayDevice(device, Math.abs(currentPosition-playProgress)) ? 1 : 0;

                playHandler.obtainMessage(SEEK_PLAY, isBack)
                        .sendToTarget();
            }
        });
    }

    /**
     * 设备进度条是否为拖动状态，为 true ，停止更新设备进度状态，反之
     *
     * @param seeking
     */
    @Override
    public void isSeeking(boolean seeking) {

        // While the user drags, polling stops so device positions do not overwrite the bar.
        // Releasing restarts polling on the device stored by init.
        if (seeking) {
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
                // 停止
                Log.d(tag, "拖动中");
                future = null;
            }
        } else {
            // 恢复获取设备状态数据
            getMediaDuration(device);
            Log.d(tag, "停止拖动");
        }
    }

    /**
     * 释放资源方法
     *
     * @param device 销毁设备
     */
    @Override
    public void destory(Device device) {

        // controlPoint 类移除订阅  停止推送状态
        if (controlPoint != null) {
            // The listener is removed first so no further events reach the handler. stop runs on
            // its own thread, and the field is cleared so a later init returns false.
            Log.d(tag, "销毁");
            controlPoint.removeEventListener(eventListener);
            final ControlPoint stoppedPoint = controlPoint;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stoppedPoint.stop();
                }
            }).start();
            controlPoint = null;
        }

        // 停止获取设备状态线程
        if (scheduledExecutorService != null) {
            // shutdownNow interrupts running action tasks and drops queued ones. The executors are
            // not recreated, so this instance cannot run commands afterwards.
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService.shutdown();
        }

        // 停止获取播放进度
        if (singleDurationService != null) {
            singleDurationService.shutdownNow();
            singleDurationService.shutdown();
            singleDurationService = null;
        }

        if (future != null) {
            future.cancel(true);
            future = null;
        }


    }


    /**
     * Sends SetAVTransportURI with InstanceID 0 and empty metadata. It returns false without any
     * network call when the service or action is missing or the URL is empty, and otherwise
     * returns the result of postControlAction.
     */
    private synchronized boolean setTVPlayUrl(Device dev, String url) {
        Service mAvService;

        mAvService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (mAvService == null) {
            Log.d(tag, "设备类型错误");
            return false;
        }

        Action setAVTransportURI = mAvService.getAction("SetAVTransportURI");
        if (setAVTransportURI == null) {
            Log.d(tag, "action 为null");
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            Log.d(tag, "播放地址为null");
            return false;
        }


        setAVTransportURI.setArgumentValue("InstanceID", "0");
        setAVTransportURI.setArgumentValue("CurrentURI", url);
        setAVTransportURI.setArgumentValue("CurrentURIMetaData", "");

        return setAVTransportURI.postControlAction();
    }

    private synchronized boolean playDevice(Device dev, boolean shouldStop) {
        Service mAvService;

        // The optional Stop before Play is only logged; Play is sent even if Stop failed.
        if (shouldStop) {
            boolean isStop = stopPlay(dev);
            Log.d(tag, "设备停止: " + isStop);
        }


        mAvService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (mAvService == null) {
            Log.d(tag, "设备类型错误");
            return false;
        }

        Action playAction = mAvService.getAction("Play");
        if (playAction == null) {
            Log.d(tag, "playAction 为null");
            return false;
        }

        playAction.setArgumentValue("InstanceID", "0");
        // Speed 1 asks the renderer for normal playback rate.
        playAction.setArgumentValue("Speed", "1");

        return playAction.postControlAction();
    }

    /**
     * Returns RelTime and TrackDuration as strings such as 00:01:01 and 00:13:38, or null when the
     * service or action is missing or the call fails.
     */
    private String[] getPlayMediaDuration(Device device) {

        String[] st = new String[2];
        Service service;
        service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return null;

        Log.d(tag, service.getActionList() + " ");

        Action seekAction = service.getAction("GetPositionInfo");
        if (seekAction == null) return null;


        seekAction.setArgumentValue("InstanceID", "0");
        if (seekAction.postControlAction()) {
            st[0] = seekAction.getArgumentValue("RelTime");
            st[1] = seekAction.getArgumentValue("TrackDuration");
            return st;
        }
        return null;
    }

    /**
     * Not synchronized itself. It is called both inside the synchronized playDevice and directly
     * from the stop task.
     */
    private boolean stopPlay(Device device) {
        if (device == null)
            return false;
        Service service;
        service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null)
            return false;
        Action stopAction = service.getAction("Stop");
        if (stopAction == null)
            return false;
        stopAction.setArgumentValue("InstanceID", "0");
        return stopAction.postControlAction();
    }


    /**
     * 暂停播放
     */
    private synchronized boolean pausePlay(Device device) {
        if (device == null)
            return false;
        Service service;
        service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;
        Action pauseAction = service.getAction("Pause");
        if (pauseAction == null)
            return false;
        pauseAction.setArgumentValue("InstanceID", "0");
        return pauseAction.postControlAction();
    }

    /**
     * 封装后续用户视频进度，视频快进后退功能
     *
     * @param st     止播  当前进度
     */
    private synchronized boolean resumePlayDevice(Device device, int st) {
        if (device == null)
            return false;
        Service service;
        service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;
        Action seekAction = service.getAction("Seek");
        if (seekAction == null)
            return false;
        seekAction.setArgumentValue("InstanceID", "0");
        seekAction.setArgumentValue("Unit", "ABS_TIME");
        seekAction.setArgumentValue("Target", format(st));
        boolean flag = seekAction.postControlAction();
        if (!flag) {
            seekAction.setArgumentValue("Unit", "REL_TIME");
            seekAction.setArgumentValue("Target", format(st));
            flag = seekAction.postControlAction();
        }
        return flag;
    }

    /**
     * 设备增加音量
     */
    private synchronized boolean addDeviceVolume(Device device) {

        if (device == null)
            return false;

        Service service;
        service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null)
            return false;

        Action setVolume = service.getAction("SetVolume");
        if (setVolume == null) {
            return false;
        }

        // Asks for one step up, capped at maxVolume. It reads the mirror, not the device.
        int volume = currentVolume < maxVolume ? currentVolume + 1 : currentVolume;

        setVolume.setArgumentValue("InstanceID", "0");
        setVolume.setArgumentValue("Channel", "Master");
        setVolume.setArgumentValue("DesiredVolume", volume);

        return setVolume.postControlAction();
    }

    /**
     * 设备减少音量
     */
    private synchronized boolean removeDeviceVolume(Device device) {
        if (device == null)
            return false;

        Service service;
        service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null)
            return false;

        Action setVolume = service.getAction("SetVolume");
        if (setVolume == null) {
            return false;
        }
        // Asks for one step down, never below 0; a mirror of 0 sends 0 again.
        int volume = currentVolume > 0 ? currentVolume - 1 : 0;

        setVolume.setArgumentValue("InstanceID", "0");
        setVolume.setArgumentValue("Channel", "Master");
        setVolume.setArgumentValue("DesiredVolume", volume);

        return setVolume.postControlAction();

    }

    /**
     * Returns the CurrentVolume output, or -1 when the service or action is missing or the call
     * fails. The device must not be null, because there is no check.
     */
    private synchronized int getCurrentVolume(Device device) {
        Service service;
        service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null)
            return -1;

        Action getVolume = service.getAction("GetVolume");
        if (getVolume == null) {
            return -1;
        }

        getVolume.setArgumentValue("InstanceID", "0");
        getVolume.setArgumentValue("Channel", "Master");

        if (getVolume.postControlAction()) {

            return getVolume.getArgumentIntegerValue("CurrentVolume");
        }
        return -1;
    }

    /**
     * 获取事件设备状态
     */
    public static String getPlayStatus(String xmlStr) {
        // Parses event XML down a fixed path: root, then its InstanceID child, then that node's
        // TransportState child, then the val attribute. It returns null for empty input, a parse
        // error, any missing step, or an empty value.
        if (TextUtils.isEmpty(xmlStr))
            return null;


        JaxpParser parser = new JaxpParser();
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlStr.getBytes());

        Node node = null;
        try {
            node = parser.parse(stream);
            if (node == null) {
                return null;
            }

            Node instaceIdNode = node.getNode("InstanceID");
            if (instaceIdNode == null) {
                return null;
            }

            Node currentTransportNode = instaceIdNode.getNode("TransportState");
            if (currentTransportNode == null) {
                return null;
            }
            Attribute attr = currentTransportNode.getAttribute("val");
            if (attr == null) {
                return null;
            }
            String deviceStatus = attr.getValue();
            if (!TextUtils.isEmpty(deviceStatus))
                return deviceStatus;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * 获取最大或最小音量范围
     */
    private synchronized String getVolumeRangeSync(Device device, String apiKey) {

        Service service;

        service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null)
            return null;

        Action getVolumeDBRange = service.getAction("GetVolumeDBRange");
        if (getVolumeDBRange == null)
            return null;

        getVolumeDBRange.setArgumentValue("InstanceID", "0");
        getVolumeDBRange.setArgumentValue("Channel", "Master");

        if (getVolumeDBRange.postControlAction()) {

            return getVolumeDBRange.getArgumentValue(apiKey);
        }
        return null;
    }

    /**
     * Uses the device stored by init, so init must run before any caller. On every failure it
     * passes null to TimeUtils.formatTransportState, so callers always receive that formatter's
     * output.
     */
    private synchronized String getDeviceStatus() {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            return TimeUtils.formatTransportState(null);
        }
        Action getAction = service.getAction("GetTransportInfo");
        if (getAction == null) {
            return TimeUtils.formatTransportState(null);
        }
        getAction.setArgumentValue("InstanceID", "0");
        if (getAction.postControlAction()) {
            String transportState = getAction.getArgumentValue("CurrentTransportState");
            System.out.println("current state:" + transportState);

            return TimeUtils.formatTransportState(getAction.getArgumentValue("CurrentTransportState"));
        }
        return TimeUtils.formatTransportState(null);
    }


    /**
     * 将秒数格式化为 HH:MM:SS
     */
    private String format(int time) {
        if (time < 60) {
            return "00:00:" + unitFormat(time);
        } else if (time / 60 < 60) {
            int minute = time / 60;
            int second = time % 60;
            return "00:" + String.format("%s:%s", unitFormat(minute), unitFormat(second));
        } else {
            int hours = Math.min(time / 60 / 60, 99);
            int minute = time / 60 % 60;
            int second = time - hours * 60 * 60 - minute * 60;
            return String.format("%s:%s:%s", unitFormat(hours), unitFormat(minute), unitFormat(second));
        }
    }

    /**
     * Pads values below 10 with a leading zero, so 7 gives 07 and 12 stays 12.
     */
    private String unitFormat(int time) {
        if (time < 10) {
            return String.format("0%s", time);
        } else {
            return String.format("%s", time);
        }
    }
}
