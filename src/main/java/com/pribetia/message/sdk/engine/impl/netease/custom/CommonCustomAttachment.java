/*
 * Holds a custom message body as a raw JSON string and converts it to and from the JSONObject that
 * the attachment base class packs under its type. setData or parseData fills the string, and
 * packData parses it back, so a body such as {"a":1} comes back out as the same object.
 */
package com.pribetia.message.sdk.engine.impl.netease.custom;

import android.text.TextUtils;

import com.pribetia.live.util.log.LogUtil;
import com.pribetia.message.sdk.util.ExceptionUtil;

import org.json.JSONObject;

/**
 * 通用自定义消息附件
 */

public class CommonCustomAttachment extends CustomAttachment {
    private String messageBodyJson;

    public CommonCustomAttachment() {
        super(CustomAttachmentType.TYPE_COMMON);

    }

    public CommonCustomAttachment setData(String messageBodyJson) {
        this.messageBodyJson = messageBodyJson;
        return this;
    }

    public String getData() {
        return messageBodyJson;
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data != null) {
            this.messageBodyJson = data.toString();
        }
    }

    @Override
    protected JSONObject packData() {
        // An empty or null body yields null, and CustomAttachParser.packData then leaves rawData
        // out of the packed string.
        if (TextUtils.isEmpty(messageBodyJson)) {
            return null;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(messageBodyJson);
        } catch (Exception e) {
            LogUtil.error(CommonCustomAttachment.class, "%s", ExceptionUtil.getExceptionMessage(e));
        }
        return object;
    }
}
