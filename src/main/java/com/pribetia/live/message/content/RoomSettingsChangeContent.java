/*
 * Payload for a change in room settings. It adds help, image-permission, mic-connect,
 * chat-frequency and chat-allow values to BaseContent, each stored with no checks through its
 * getter and setter.
 */
package com.pribetia.live.message.content;

/**
 * 课堂的相关设置有改变时发送此类消息
 */
public class RoomSettingsChangeContent extends BaseContent {
    /**
     * An unset int stays 0, which the stated meaning reads as help not allowed.
     */
    private int flagAllowHelp;        //是否允许助教 0是不允许 1是允许
    private String helpUrl;                        //助教信息
    /**
     * No meaning is given to the values here. The int is returned exactly as set.
     */
    private int imageSendPermissions;                     //图片发送权限
    private int flagOpenMicConnect;            //是否开启连麦
    /**
     * No unit or range is defined here. The value is passed through unchanged.
     */
    private int chatFrequency;            //聊天频率
    /**
     * As with flagAllowHelp, a message that never sets this reads as chat not allowed, because the
     * default is 0.
     */
    private int flagAllowChat;                //是否允许聊天  0不允许 1允许

    public RoomSettingsChangeContent() {
    }

    public RoomSettingsChangeContent(BaseContent baseContent) {
        super(baseContent);
    }

    public int getFlagAllowHelp() {
        return flagAllowHelp;
    }

    public void setFlagAllowHelp(int flagAllowHelp) {
        this.flagAllowHelp = flagAllowHelp;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public int getImageSendPermissions() {
        return imageSendPermissions;
    }

    public void setImageSendPermissions(int imageSendPermissions) {
        this.imageSendPermissions = imageSendPermissions;
    }

    public int getFlagOpenMicConnect() {
        return flagOpenMicConnect;
    }

    public void setFlagOpenMicConnect(int flagOpenMicConnect) {
        this.flagOpenMicConnect = flagOpenMicConnect;
    }

    public int getChatFrequency() {
        return chatFrequency;
    }

    public void setChatFrequency(int chatFrequency) {
        this.chatFrequency = chatFrequency;
    }

    public int getFlagAllowChat() {
        return flagAllowChat;
    }

    public void setFlagAllowChat(int flagAllowChat) {
        this.flagAllowChat = flagAllowChat;
    }
}
