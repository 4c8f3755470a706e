package com.pribetia.live.netease.LDNetDiagnoService;

import com.pribetia.live.netease.Task.LDNetPingDelayLister;

import java.net.InetAddress;

/**
 * Pings a host count times (a reachability probe with a one-second limit each) and reports the
 * log of the run, and, to a listener that also takes delays, the average delay of the answered
 * probes and the share of probes lost. exec runs on the caller's thread.
 */
public class LDNetPing {

    private static final int TIMEOUT_MS = 1000;

    private final LDNetPingListener listener;
    private final int count;

    public LDNetPing(LDNetPingListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    public void exec(String host, boolean isNeedL) {
        StringBuilder log = new StringBuilder("PING " + host + "\n");
        int answered = 0;
        float total = 0;
        for (int i = 0; i < count; i++) {
            try {
                InetAddress address = InetAddress.getByName(host);
                long start = System.nanoTime();
                if (address.isReachable(TIMEOUT_MS)) {
                    float ms = (System.nanoTime() - start) / 1_000_000f;
                    answered++;
                    total += ms;
                    log.append("from ").append(address.getHostAddress()).append(": seq=").append(i)
                            .append(" time=").append(ms).append(" ms\n");
                } else {
                    log.append("seq=").append(i).append(" timeout\n");
                }
            } catch (Exception e) {
                log.append("seq=").append(i).append(' ').append(e.getMessage()).append('\n');
            }
        }
        float loss = count == 0 ? 0 : (count - answered) / (float) count;
        float avg = answered == 0 ? TIMEOUT_MS : total / answered;
        if (listener instanceof LDNetPingDelayLister) {
            ((LDNetPingDelayLister) listener).OnNetPingFinished(avg, loss);
        }
        listener.OnNetPingFinished(log.toString());
    }

    public interface LDNetPingListener {
        void OnNetPingFinished(String log);
    }
}
