/*
 * Decodes an authorised-message response. The base entity wraps one record that holds the message
 * type, the recipient list, a payload string and a sequence string. Helpers turn the sequence into
 * a number and test for a group message.
 */
package com.pribetia.live.model;

import android.text.TextUtils;

import com.pribetia.http.base.BaseEntity;
import com.pribetia.live.util.log.LogUtil;

import java.util.List;

public class V2MessageAuthEntity extends BaseEntity {

    private MessageAuthVo data;

    public MessageAuthVo getData() {
        return data;
    }

    public void setData(MessageAuthVo data) {
        this.data = data;
    }

    public static class MessageAuthVo {
        private String messageType;
        private List<String> sendTo;
        private String data;
        private String sequential;

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public List<String> getSendTo() {
            return sendTo;
        }

        public void setSendTo(List<String> sendTo) {
            this.sendTo = sendTo;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getSequential() {
            return sequential;
        }

        public void setSequential(String sequential) {
            this.sequential = sequential;
        }

        /**
         * Returns -1 for a null, empty or blank sequence, and also when parsing fails, after
         * logging the error. The blank check trims but the parse does not, so " 42" yields -1
         * while "42" yields 42. A real sequence of -1 cannot be told apart from a failure.
         */
        public long safeParseSequence() {
            long parseLong = -1;
            if (TextUtils.isEmpty(sequential) || TextUtils.isEmpty(sequential.trim())) {
                return parseLong;
            }
            try {
                parseLong = Long.parseLong(sequential);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(V2MessageAuthEntity.class, "sequence解析错误");
            }
            return parseLong;
        }

        /**
         * The match ignores case, so "GROUP" counts as a group message, and a null type gives
         * false.
         */
        public boolean isGroup() {
            return "group".equalsIgnoreCase(messageType);
        }
    }

}
