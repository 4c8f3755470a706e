/*
 * Base for typed attachments: each subclass supplies parseData and packData, and toJson wraps the
 * packed object with the stored type through CustomAttachParser.packData, which
 * CustomAttachParser.parse reverses by type code.
 */
package com.pribetia.message.sdk.engine.impl.netease.custom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * 抽象base类，附件的格式定义，其中包括两个字段，消息类型和数据体
 */

public abstract class CustomAttachment implements MsgAttachment {

    /**
     * Kept only in source, this annotation serves as a holder for the type codes that parse
     * switches on.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomAttachmentType {
        int TYPE_COMMON = 0;
    }

    // 消息类型
    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * 解析附件内容，交由子类实现
     */
    protected abstract void parseData(JSONObject data);

    /**
     * 打包附件内容，交由子类实现
     */
    protected abstract JSONObject packData();

    @Override
    public String toJson(boolean b) {
        return CustomAttachParser.packData(type, packData());
    }

    public void fromJson(JSONObject data) {
        // Null input is skipped, so parseData in a subclass never receives null.
        if (data != null) {
            parseData(data);
        }
    }
}
