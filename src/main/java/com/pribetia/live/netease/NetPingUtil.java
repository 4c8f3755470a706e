/*
 * Measures ping delay to one server host and warns when the network is weak. startDiagnose fixes
 * the host on its first call and pings through one reused pinger. Its callback keeps the last 20
 * delays and loss ratios. When the average delay reaches 300, it shows a toast and reports through
 * NetWatchUtil, no more than once within 5 seconds of the previous warning.
 */
package com.pribetia.live.netease;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.manager.LiveClassRoomManager;
import com.pribetia.live.netease.LDNetDiagnoService.LDNetPing;
import com.pribetia.live.netease.Task.LDNetPingDelayLister;
import com.pribetia.live.util.NetWatchUtil;

import java.util.ArrayList;
import java.util.List;

public class NetPingUtil implements LDNetPingDelayLister, LDNetPing.LDNetPingListener {

    public static NetPingUtil instance;
    private String serverUrl;
    private float currentDelay;//当前Ping的延迟
    private List<Float> pingDelayList = new ArrayList<>();
    private List<Float> pingLostList = new ArrayList<>();
    private LDNetPing _netPinger;

    /**
     * Holds the time of the last weak-network warning. Because it starts at 0, the first slow
     * average can warn at once.
     */
    private long recordTime;

    private NetPingUtil() {
    }

    public static NetPingUtil getInstance() {
        if (instance == null) {
            instance = new NetPingUtil();
        }
        return instance;
    }

    public float getCurrentDelay() {
        return currentDelay;
    }

    public void startDiagnose(String serverUrl) {
        if (TextUtils.isEmpty(this.serverUrl)) {//只在第一次赋值
            this.serverUrl = serverUrl;
            if (!TextUtils.isEmpty(serverUrl) && this.serverUrl.contains(":")) {
                String[] strs = this.serverUrl.split(":");
                if (strs != null && strs.length > 1) {
                    if (this.serverUrl.startsWith("http")) {
                        this.serverUrl = strs[1].substring(2);
                    } else {
                        this.serverUrl = strs[0];
                    }
                }
            }
        }

        if (_netPinger == null) {
            _netPinger = new LDNetPing(this, 1);
        }
        _netPinger.exec(this.serverUrl, false);//用于判断弱网环境
    }

    @Override
    public void OnNetPingFinished(float aveMaxMinDelay, float packetLthRatio) {
        // Drops the oldest reading once 20 are stored, so the average covers at most the latest 20
        // pings.
        if (pingDelayList != null && pingDelayList.size() >= 20) {
            pingDelayList.remove(0);
        }
        pingDelayList.add(aveMaxMinDelay);

        currentDelay = aveMaxMinDelay;

        if (pingLostList != null && pingLostList.size() >= 20) {
            pingLostList.remove(0);
        }
        pingLostList.add(packetLthRatio);

        //计算平均延迟
        float sumDelay = 0;
        for (int i = 0; i < pingDelayList.size(); i++) {
            sumDelay += pingDelayList.get(i);
        }

        // With stored delays of 250 and 350 the average is 300. That reaches the threshold and
        // warns if more than 5000 ms have passed since recordTime.
        float averageDelay = sumDelay / pingDelayList.size();
        if (averageDelay >= 300 && System.currentTimeMillis() - recordTime > 5000) {//5秒内只提示一次
            ToastUtils.showShort("当前网络环境较弱");
            //网络环境差
            NetWatchUtil.getInstance().netPoorReport(LiveClassRoomManager.getInstance().getRoomId(), averageDelay);
            recordTime = System.currentTimeMillis();

        }

    }

    @Override
    public void OnNetPingFinished(String ip) {

    }

}
