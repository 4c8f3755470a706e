/*
 * Announces a user going on or off the mic. It names the user's code, name and role, an id, and
 * the stream as the MicBean nested in MicPullStreamModel. Because the same stream type appears in
 * the mic pull-stream and connect-list answers, a change to MicBean affects all three.
 */
package com.pribetia.live.message.content;

import com.pribetia.live.model.MicPullStreamModel;

/** A user going on (flagOn 1) or off the mic, with the stream to pull. */
public class MicLineContent extends BaseContent {

    /**
     * The int is stored as given; nothing here limits it to 0 or 1.
     */
    private int flagOn;
    private String userCode;
    private String userName;
    private int userRole;
    private String uuid;
    /**
     * This stays null unless it is set.
     */
    private MicPullStreamModel.MicStreamInfo.MicBean mic;

    public MicLineContent() {
    }

    /**
     * Copies the sender and group from another content, where null leaves them empty.
     */
    public MicLineContent(BaseContent baseContent) {
        super(baseContent);
    }

    public int getFlagOn() {
        return flagOn;
    }

    public void setFlagOn(int flagOn) {
        this.flagOn = flagOn;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public MicPullStreamModel.MicStreamInfo.MicBean getMic() {
        return mic;
    }

    public void setMic(MicPullStreamModel.MicStreamInfo.MicBean mic) {
        this.mic = mic;
    }
}
