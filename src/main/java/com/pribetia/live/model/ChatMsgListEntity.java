/*
 * Wraps a list of chat records on top of BaseEntity. Each ChatMessage extends the chat content
 * with local display state for failed sending, recall and system text. It also reports an item
 * type, so a multi-type list adapter can pick a layout for each row.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.ChatMessageContent;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 聊天记录
 */
public class ChatMsgListEntity extends BaseEntity {

    /**
     * Null until setData is called; the getter returns this list itself.
     */
    private List<ChatMessage> data;

    public List<ChatMessage> getData() {
        return data;
    }

    public void setData(List<ChatMessage> data) {
        this.data = data;
    }

    public static class ChatMessage extends ChatMessageContent implements MultiItemEntity {
        private boolean isStatusFail;   // 消息发送失败状态

        private boolean isRecalled;     // 消息是否被撤回
        private BaseContent.User recallUser;        // 撤回消息的人

        private boolean isSystem;       // 是否是系统消息
        private String systemMessage;   // 系统消息文案

        public boolean isStatusFail() {
            return isStatusFail;
        }

        public void setStatusFail(boolean statusFail) {
            isStatusFail = statusFail;
        }

        public boolean isRecalled() {
            return isRecalled;
        }

        public void setRecalled(boolean recalled) {
            isRecalled = recalled;
        }

        public BaseContent.User getRecallUser() {
            return recallUser;
        }

        public void setRecallUser(BaseContent.User recallUser) {
            this.recallUser = recallUser;
        }

        public boolean isSystem() {
            return isSystem;
        }

        public void setSystem(boolean system) {
            isSystem = system;
        }

        public String getSystemMessage() {
            return systemMessage;
        }

        public void setSystemMessage(String systemMessage) {
            this.systemMessage = systemMessage;
        }

        /**
         * Recall wins over system: a message flagged both recalled and system reports RECALL (2),
         * and one with neither flag reports COMMON (1).
         */
        @Override
        public int getItemType() {
            if (isRecalled()) {
                return MessageType.RECALL;
            }
            if (isSystem()) {
                return MessageType.SYSTEM;
            }
            return MessageType.COMMON;
        }

        /**
         * Source retention means the annotation is not kept in compiled classes; its plain int
         * constants are what getItemType returns.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface MessageType {
            int COMMON = 1;
            int RECALL = 2;
            int SYSTEM = 3;
        }
    }
}
