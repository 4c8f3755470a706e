/*
 * Keeps message order per group. isMessageValidate looks up a tag's group through
 * CustomMessageKeyGroupMapHelper and accepts a message only if its sequence number is higher than
 * the last one accepted for that group. clearMessageSeqMap resets every group, so the next message
 * of each group is accepted again. A separate static value holds a message sequence number that
 * callers set and read; the order check does not use it.
 */
package com.pribetia.live.message;

import android.text.TextUtils;

import java.util.HashMap;

/**
 *******************************************************
 *
 * Description-
 *
 * 消息处理排序相关
 *******************************************************
 */
public class MessageSeqUtils {

    ///////////////////////////////////////////////////////////////////////////
    // region 自定义消息 序列号设置
    ///////////////////////////////////////////////////////////////////////////
    //消息序列号
    private static long messageSequence;
    /**
     * This is plain static state with no synchronization, and it is independent of the per-group
     * map.
     */
    public static void setMessageSequence(long msgSeq) {
        messageSequence = msgSeq;
    }

    public static long getMessageSequence() {
        return messageSequence;
    }
    //endregion


    ///////////////////////////////////////////////////////////////////////////
    // region 消息顺序验证（时序验证）
    ///////////////////////////////////////////////////////////////////////////
    //消息分组对应的最近序列号,目的是做消息顺序验证
    private static volatile HashMap<String, Long> messageSeqMap = new HashMap<>();
    //endregion


    /**
     *******************************************************
     *
     * Description-
     *
     * 校验消息时序
     *******************************************************
     *
     * @param messageTag 自定义消息tag
     * @param seq        消息序列号
     * @return true 表示有效消息，否则反之。
     */
    public static synchronized boolean isMessageValidate(String messageTag, Long seq){
        // Messages with no sequence number are never recorded, so they do not move the group's
        // last-seen number.
        if(seq == null ){
            //没有序列号的消息直接放行
            return true;
        }

        //注：根据tag进行分组
        //先获取tag 所在组
        String group = CustomMessageKeyGroupMapHelper.getGroupMappingKey(messageTag);
        // This only happens for a null or empty tag, because other tags map to themselves or to a
        // group key.
        if(TextUtils.isEmpty(group)){
            //未指定group 时候，不进行时序验证
            return true;
        }


        //验证消息时序，非递增消息，抛弃
        //拿出上一条该组消息处理时的seq，去验证
        if(messageSeqMap.containsKey(group)){
            // Every put in this class stores a non-null seq, so the null branch runs only if a
            // null value is somehow present.
            Long lastSeq = messageSeqMap.get(group);
            if(lastSeq == null){
                //刚初始化，无需验证
                messageSeqMap.put(group,seq);
                return true;
            }else if(seq.compareTo(lastSeq) <= 0){  //《只处理大于上条处理消息的时序消息；
                return false;
            }else{
                //时序正确依旧需要更新map
                messageSeqMap.put(group,seq);
                return true;
            }
        }else{
            //没有，无法验证，默认有效
            //保存该组的seq
            messageSeqMap.put(group,seq);
            return true;
        }
    }

    /**
     *******************************************************
     *
     * Description-
     *
     * 清除seq tag对照表
     *******************************************************
     *
     */
    public static synchronized void clearMessageSeqMap(){
        // This is synchronized like the check, so a reset cannot interleave with a
        // read-compare-put in isMessageValidate.
        messageSeqMap.clear();
    }
}
