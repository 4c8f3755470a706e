package com.pribetia.live.netease.Task;

/** Gets a ping run's average delay (ms) and loss ratio (0..1). */
public interface LDNetPingDelayLister {
    void OnNetPingFinished(float avgDelay, float lossRatio);
}
