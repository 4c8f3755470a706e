/*
 * Adds the chat fields to the base sender and group. These are the type, the body as a JSON
 * string, a receiver for private chat, a private-chat flag, a suggestion and the message id gid.
 * The two nested classes hold a text body (content) and an image body (path, width, height) as
 * plain objects.
 */
package com.pribetia.live.message.content;

/**
 * A chat message: its type (10 text, 20 image, 90 system), the text or image as JSON, the private
 * chat's receiver, the review's suggestion and the message id (gid).
 */
public class ChatMessageContent extends BaseContent {

    /**
     * Any int is stored as the type; the class does not check it against the known values.
     */
    private int type;
    private String messageJSON;
    /**
     * The receiver reuses the base User type, so it has the same fields as a sender.
     */
    private User toUser;
    /**
     * This is a bare int, and nothing here keeps it in step with whether toUser is set.
     */
    private int flagPrivateChat;
    private String suggestion;
    private String gid;

    public ChatMessageContent() {
    }

    /**
     * Takes the sender and group from another content, where null leaves them empty. The chat
     * fields keep Java defaults: 0 for type and flagPrivateChat, null for the rest.
     */
    public ChatMessageContent(BaseContent baseContent) {
        super(baseContent);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessageJSON() {
        return messageJSON;
    }

    public void setMessageJSON(String messageJSON) {
        this.messageJSON = messageJSON;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public int getFlagPrivateChat() {
        return flagPrivateChat;
    }

    public void setFlagPrivateChat(int flagPrivateChat) {
        this.flagPrivateChat = flagPrivateChat;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * A text body is just its content string.
     */
    public static class TextMessageEntity {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * An image body holds the picture's path and its size as ints. Width and height stay 0 if
     * never set.
     */
    public static class PicMessageEntity {
        private String path;
        private int width;
        private int height;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
