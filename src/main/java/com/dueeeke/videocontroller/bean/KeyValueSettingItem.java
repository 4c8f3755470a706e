package com.dueeeke.videocontroller.bean;

/**
 * One choice in a settings menu of the player, such as a line: the name shown (key), its value
 * (for a line, the URL to play) and whether it is the chosen one.
 */
public class KeyValueSettingItem {

    private final String key;
    private final String valueStr;
    private boolean select;

    public KeyValueSettingItem(String key, String valueStr) {
        this.key = key;
        this.valueStr = valueStr;
    }

    public String getKey() {
        return key;
    }

    public String getValueStr() {
        return valueStr;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
