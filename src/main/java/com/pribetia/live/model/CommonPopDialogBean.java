package com.pribetia.live.model;

/** An item of the room's popup menu: its icon, text and type (1 notice, 2 settings). */
public class CommonPopDialogBean {

    private final int iconRes;
    private final String text;
    private final int type;

    public CommonPopDialogBean(int iconRes, String text, int type) {
        this.iconRes = iconRes;
        this.text = text;
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }
}
