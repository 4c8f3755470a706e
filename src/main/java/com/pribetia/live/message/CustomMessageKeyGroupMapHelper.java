/*
 * Maps each custom message tag to the key of the ordering group it belongs to. MessageSeqUtils
 * uses that key to keep one last-seen sequence number per group. Related start and stop tags share
 * one key, so a late stop cannot undo a newer start. Any other tag is its own group.
 */
package com.pribetia.live.message;

import android.text.TextUtils;

public class CustomMessageKeyGroupMapHelper {
    //消息分组映射key
    interface GroupMappingKey {
        /**
         * The group keys start with "BZT:GROUP:" while every tag in MessageTagConstants starts
         * with "BZT:MESSAGE", so a group key never equals a tag that is used as its own group.
         */
        String  MESSAGE_GROUP_KEY_ANSWER_MACHINE_SET                 =   "BZT:GROUP:MESSAGE_GROUP_KEY_ANSWER_MACHINE_SET";        // 答题器
        String  MESSAGE_GROUP_KEY_ANSWER_SHEET_SET                   =   "BZT:GROUP:MESSAGE_GROUP_KEY_ANSWER_SHEET_SET";          // 答题卡
        String  MESSAGE_GROUP_KEY_CHAT_STATE_SWITCH                  =   "BZT:GROUP:MESSAGE_GROUP_KEY_CHAT_STATE_SWITCH";         // 聊天禁言状态
    }

    /**
     *******************************************************
     *
     * Description-
     *
     * 根据原始自定义消息获取对应的分组映射key
     *******************************************************
     *
     * @param customMessageKey 消息key
     * @return 根据原始自定义消息tag 获取自定义消息分组映射tag
     */
    public static final String getGroupMappingKey(String customMessageKey){
        // A null or empty tag gets no group, and MessageSeqUtils then skips the order check for
        // it.
        if(TextUtils.isEmpty(customMessageKey)){
            return null;
        }

        //按照原始消息key进行分组，同组内遵循时间戳顺序
        switch (customMessageKey) {
            // Allow and block share one group, so after block with seq 9 is handled, a delayed
            // allow with seq 8 is dropped.
            case MessageTagConstants.MESSAGE_CHAT_ALLOW:
            case MessageTagConstants.MESSAGE_CHAT_BLOCKED: {
                //聊天状态开启/禁用
                return GroupMappingKey.MESSAGE_GROUP_KEY_CHAT_STATE_SWITCH;
            }


            // The student-response tag for the answer machine is not listed here, so it is ordered
            // only against itself.
            case MessageTagConstants.MESSAGE_CLASS_ANSWERMACHINE_START:
            case MessageTagConstants.MESSAGE_CLASS_ANSWERMACHINE_STOP: {
                //这个时间戳顺序对答题器开始/结束至关重要，所以这里需要分到同一组
                return GroupMappingKey.MESSAGE_GROUP_KEY_ANSWER_MACHINE_SET;
            }


            // Show-answer joins the start and stop group, so a show-answer older than the latest
            // start or stop of the sheet is dropped.
            case MessageTagConstants.MESSAGE_CLASS_ANSWER_SHEET_START:
            case MessageTagConstants.MESSAGE_CLASS_ANSWER_SHEET_STOP:
            case MessageTagConstants.MESSAGE_CLASS_SHOW_ANSWER:{
                //这个时间戳顺序对答题卡开始/结束至关重要，所以这里需要分到同一组
                return GroupMappingKey.MESSAGE_GROUP_KEY_ANSWER_SHEET_SET;
            }


            // The default returns the non-empty tag itself, so this method returns null only for
            // empty input.
            default:{
                // 未明确分组的情况下，以消息tag本身作为分组
                return customMessageKey;
            }
        }
    }
}
