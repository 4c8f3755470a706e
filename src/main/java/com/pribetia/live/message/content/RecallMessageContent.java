/*
 * Names the recalled chat message by its id, along with the recalling user's code and name. Only
 * messageId can be read back; the code and name are set but never read here.
 */
package com.pribetia.live.message.content;

/** A chat message taken back: its id and who took it back. */
public class RecallMessageContent extends BaseContent {

    private String messageId;
    private String userCode;
    private String userName;

    public RecallMessageContent() {
    }

    /**
     * Copies the sender and group from another content, where null leaves them empty.
     */
    public RecallMessageContent(BaseContent baseContent) {
        super(baseContent);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
