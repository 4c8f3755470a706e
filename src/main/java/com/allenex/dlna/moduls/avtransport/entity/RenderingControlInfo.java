/*
 * Holds one event's volume and mute. Each setter also marks its key true in valueIsChange, which
 * the constructor seeds with both keys false, so a reader can apply only what the event carried.
 */
package com.allenex.dlna.moduls.avtransport.entity;

import java.util.HashMap;

/**
 * Volume and mute from one RenderingControl event; getValueIsChange tells which of "Mute" and
 * "Volume" the event carried.
 */
public class RenderingControlInfo {
    private final HashMap<String, Boolean> valueIsChange = new HashMap<>();
    private boolean mute;
    private int volume;

    public RenderingControlInfo() {
        valueIsChange.put("Mute", false);
        valueIsChange.put("Volume", false);
    }

    /**
     * The live map is returned, so a caller's changes to it show here.
     */
    public HashMap<String, Boolean> getValueIsChange() {
        return valueIsChange;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        valueIsChange.put("Mute", true);
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        valueIsChange.put("Volume", true);
    }
}
