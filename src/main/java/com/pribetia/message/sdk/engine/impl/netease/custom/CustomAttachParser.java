/*
 * Converts between the packed attachment string and attachment objects. packData wraps a type code
 * and a data object as {"type":..,"rawData":..}, and parse reads that shape back, picks the
 * subclass by type and hands rawData to its fromJson. Both sides read the same key constants, so
 * the packed shape and the parsed shape stay in step.
 */
package com.pribetia.message.sdk.engine.impl.netease.custom;

import com.pribetia.live.util.log.LogUtil;
import com.pribetia.message.sdk.util.ExceptionUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义一个附件消息解析器，负责将本地json串转成附件对象
 */

public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "rawData";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(json);
            int type = object.getInt(KEY_TYPE);
            // getJSONObject throws when rawData is missing, so a string packed with null data
            // parses to null; the catch below turns that, a missing type and bad JSON into a
            // logged null result.
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachment.CustomAttachmentType.TYPE_COMMON:
                    attachment = new CommonCustomAttachment();
                    break;
                // Type codes other than TYPE_COMMON leave attachment null, so null is returned.
                default:
                    break;
            }
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            LogUtil.error(CustomAttachParser.class, "%s", ExceptionUtil.getExceptionMessage(e));
        }

        return attachment;
    }

    /**
     * For example, type 0 with data {"a":1} gives {"type":0,"rawData":{"a":1}}, and null data
     * gives {"type":0}.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TYPE, type);
            if (data != null) {
                object.put(KEY_DATA, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }
}
