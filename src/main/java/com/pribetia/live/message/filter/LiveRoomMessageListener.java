/*
 * Screens incoming IM messages for the live room before a subclass sees them. onRecvMessage drops
 * three kinds of message, in this order. First are messages whose sequence is not newer than the
 * one MessageSeqUtils holds. Next are messages whose group id prefix differs from the room id
 * taken from the user's group id at construction. Last are element type 1 messages. The rest go to
 * onMessage on the calling thread.
 */
package com.pribetia.live.message.filter;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.pribetia.live.message.MessageSeqUtils;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.message.sdk.listener.IMSimpleMessageListener;
import com.pribetia.message.sdk.message.IMMessage;
import com.pribetia.message.sdk.message.MessageBody;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 直播间群消息监听器
 */
public abstract class LiveRoomMessageListener implements IMSimpleMessageListener {
    private Context mContext;
    private Logger logger;
    /**
     * Text before the first dash of the user's group id, set once in the constructor; it is null
     * when that id is empty or only dashes, which turns the room check off.
     */
    private String roomId;

    public LiveRoomMessageListener(Context context) {
        mContext = context;
        initRoomId(UserInfoUtil.getInstance(mContext).getGroupId());
        logger = LoggerFactory.getLogger(LiveRoomMessageListener.class);
    }

    @Override
    public void onRecvMessage(IMMessage message) {
        if (message == null) {
            return;
        }
        long messageSequence = getMessageSequence(message);
        logger.info(String.format(Locale.CHINA, "该条接收到的messageSequence = %d, 鉴权获取更新的当前接收到的messageSequence = %d", messageSequence, MessageSeqUtils.getMessageSequence()));
        // A sequence of 0 or less, including the -1 from a failed parse, skips the age check, so
        // such messages are never dropped as old.
        if (messageSequence > 0) {
            // Equal counts as old: with 7 held, messages 5 and 7 are dropped and 8 passes.
            if (messageSequence <= MessageSeqUtils.getMessageSequence()) {
                logger.info(String.format(Locale.CHINA, "drop message old, messageSequence = %d, startSequence = %d",
                        messageSequence, MessageSeqUtils.getMessageSequence()));
                return;
            }
        }
        // 过滤不属于直播间的群消息
        String messageGroupId = getGroupIdFromMessage(message);
        // An empty id on either side skips this check and the message goes on; room 1234 against
        // group 5678-a gives prefix 5678, so the message is dropped.
        if (!TextUtils.isEmpty(messageGroupId) && !TextUtils.isEmpty(roomId)) {
            // The part before the first "-" must equal the room: the group "1234-x" matches the room "1234".
            String[] messageRoomIds = messageGroupId.split("-");
            if (messageRoomIds.length == 0 || !roomId.equals(messageRoomIds[0].trim())) {
                logger.info(String.format(Locale.CHINA, "drop message not match, live room groupId = %s, messageGroupId = %s",
                        UserInfoUtil.getInstance(mContext).getGroupId(), messageGroupId));
                return;
            }
        }
        // 过滤文字消息
        if (message.getElemType() == 1) {
            logger.info("drop text message ");
            return;
        }
        onMessage(message);
    }

    /**
     * Uses the target of a group message; otherwise, or if that is empty, parses the body JSON and
     * then its messageContent string as a second JSON object. Parse failures are printed and give
     * null, which skips the room check.
     */
    private String getGroupIdFromMessage(IMMessage message) {
        if (message == null) {
            return null;
        }
        String groupId = null;
        // 消息类型 2 为群消息
        boolean isGroupMessage = message.getMessageType() == 2;
        if (isGroupMessage) {
            groupId = message.getTarget();
        }
        if (TextUtils.isEmpty(groupId)) {
            try {
                MessageBody body = GsonUtils.fromJson(message.getMessageBody(), MessageBody.class);
                if (body != null) {
                    BaseContent content = GsonUtils.fromJson(body.getMessageContent(), BaseContent.class);
                    if (content != null) {
                        groupId = content.getGroupId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupId;
    }

    /**
     * 获取消息的消息序列号
     */
    private long getMessageSequence(IMMessage message) {
        if (message == null) {
            return -1;
        }
        // Gives -1 for a null message, an unparsable body or a null parse result.
        try {
            MessageBody body = GsonUtils.fromJson(message.getMessageBody(), MessageBody.class);
            if (body != null) {
                return body.getMessageSequence();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * split drops trailing empty strings, so an id made only of dashes gives an empty array and
     * roomId stays null.
     */
    private void initRoomId(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            String[] roomIds = groupId.split("-");
            if (roomIds.length > 0) {
                roomId = roomIds[0].trim();
            }
        }

    }

    public abstract void onMessage(IMMessage message);
}
