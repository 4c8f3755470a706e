/*
 * Carries a packet-loss rate and a delay as boxed Float values. Either can be null when the object
 * is built with the no-argument constructor or when a setter stores null.
 */
package com.pribetia.live.netease;

public class NetPoorBus {
    private Float packetLossRate;//丢包率
    private Float delay;//延迟

    public NetPoorBus() {

    }

    public NetPoorBus(Float packetLossRate, Float delay) {
        this.packetLossRate = packetLossRate;
        this.delay = delay;
    }

    public Float getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(Float packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public Float getDelay() {
        return delay;
    }

    public void setDelay(Float delay) {
        this.delay = delay;
    }
}
