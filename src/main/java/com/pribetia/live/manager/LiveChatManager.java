/*
 * Keeps the live classroom's chat state in one shared instance: speaking bans for the current user
 * and for everyone, the private-chat target, image permission, the send interval and recalled
 * message ids. Incoming room messages are dispatched by tag in onMessageReceive, which updates
 * these flags and may post a system line through sendChat. sendChat first passes checkEnableChat,
 * then builds the message on an IO thread, stores it in two database tables, and hands it to
 * registered observers on the main thread through mIChatManager. Private mode depends on a target
 * user being set before the flag.
 */
package com.pribetia.live.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pribetia.live.common.event.PermissionFlagBus;
import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.message.content.BaseContent;
import com.pribetia.live.message.content.ChatMessageContent;
import com.pribetia.live.message.content.RoomSettingsChangeContent;
import com.pribetia.live.model.ChatImgPermission;
import com.pribetia.live.model.ChatMsgListEntity;
import com.pribetia.live.model.CommonMsgEntity;
import com.pribetia.live.util.PreferencesUtils;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.live.views.interface4view.ChatSendObserver;
import com.pribetia.live.views.interface4view.IChatManager;
import com.pribetia.live.views.interface4view.IChatManagerImpl;
import com.pribetia.message.sdk.db.BztIMDatabase;
import com.pribetia.message.sdk.db.entity.ChatRecord;
import com.pribetia.message.sdk.db.entity.MessageRecord;
import com.pribetia.message.sdk.message.MessageBody;
import com.pribetia.message.sdk.util.CommonUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class LiveChatManager extends BaseLiveManager {

    /**
     * True when the current user may not speak; forbidAll and forbid also set it along with a
     * group ban, so it is the flag isForbidChat actually tests.
     */
    public boolean hasChatForbid = false;
    //                群聊
    public boolean isGroupForbid = false;
    //                私聊
    private int flagPrivateChat = 0;
    /**
     * Uptime in ms of the last accepted send; 0 means nothing has been sent yet, which
     * checkTimeInterval lets through.
     */
    private long lastSendTime = 0;

    //  图片发言权限
    private int imageSendPermissions;

    //   聊天时间间隔 ms
    private int chatFrequency = 5 * 1000;

    /*聊天室消息最大条数*/
    private int maxChatMessageLimit = 200;


    /**
     * Created on the first getInstance call; every caller after that shares this one instance and
     * its chat state.
     */
    private static LiveChatManager sInstance;
    private String draft;
    /**
     * Target of private chat; null means public chat, and setFlagPrivateChat clears it whenever
     * private mode is off.
     */
    private BaseContent.User mToUser;


    /**
     * All view work (showing the chat panel, delivering sent messages, orientation, unread
     * fetching) is forwarded to this delegate.
     */
    private IChatManager mIChatManager = new IChatManagerImpl();


    /**
     * 聊天室 已撤回的消息id map集合
     */
    private Map<String, BaseContent.User> recalledMessageMap = new ConcurrentHashMap<>();


    public static LiveChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new LiveChatManager();
        }
        return sInstance;
    }


    /**
     * 消息撤回 通用处理
     */
    public boolean isMessageRecalled(String messageId) {

        // The guard also keeps null away from ConcurrentHashMap, which throws on null keys.
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }

        return recalledMessageMap.containsKey(messageId);

    }


    /**
     * Returns who recalled the message, or null when the id is empty or was never recorded.
     */
    public BaseContent.User getRecallUser(String messageId) {

        if (TextUtils.isEmpty(messageId)) {
            return null;
        }
        return recalledMessageMap.get(messageId);
    }


    /**
     * 添加撤回的消息
     */
    public void addRecalledMessage(String messageId, BaseContent.User user) {

        // Empty ids are skipped; user must not be null because ConcurrentHashMap rejects null
        // values. A repeated id overwrites the earlier user.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        recalledMessageMap.put(messageId, user);

    }

    /**
     * Dispatches by message tag and ignores unknown tags. Room settings and image permission
     * update local state, while block and allow tags apply to everyone when flagAll is 1, or only
     * to the current user when flagAll is 0 and their code is in userList.
     */
    @Override
    public void onMessageReceive(MessageBody messageBody) {

        switch (messageBody.getMessageTag()) {
            case "BZT:MESSAGE_CLASS_SETTINGS_CHANGE"://课堂设置
                handleRoomSettingMessage(messageBody);

                break;
            case "BZT:MESSAGE_CLASS_CHANGE_IMAGE_SEND_PERMISSIONS"://课堂中图片权限发送
                // The image permission message carries only the new permission value, which is
                // applied directly.
                ChatImgPermission chatImgPermission = GsonUtils.fromJson(messageBody.getMessageContent(), ChatImgPermission.class);

                getInstance().setImageSendPermissions(chatImgPermission.getImageSendPermissions());


                break;
            case "BZT:MESSAGE_CHAT_BLOCKED"://禁言
            case "BZT:MESSAGE_CHAT_ALLOW"://解除禁言

                // One parser serves both tags; the tag itself decides whether this is a ban or an
                // unban.
                CommonMsgEntity chatBlockedMsg = GsonUtils.fromJson(messageBody.getMessageContent(), CommonMsgEntity.class);
                if (chatBlockedMsg.getFlagAll() == 1) {
                    updateAllChatForbidStatus("BZT:MESSAGE_CHAT_BLOCKED".equals(messageBody.getMessageTag()), messageBody);
                    return;
                }
                if (chatBlockedMsg.getFlagAll() == 0) {
                    // Stops at the first entry equal to the current user's code, ignoring case;
                    // users not in the list see no change. For example, userList [a1, B2] with
                    // current code b2 matches the second entry.
                    for (int i = 0; i < chatBlockedMsg.getUserList().size(); i++) {
                        /*判断是否当前用户*/
                        if (chatBlockedMsg.getUserList().get(i).equalsIgnoreCase(UserInfoConfig.getInstance().getUserCode())) {
                            forbidSingle(messageBody.getMessageTag().equalsIgnoreCase("BZT:MESSAGE_CHAT_BLOCKED"), mContext, messageBody);
                            if ("BZT:MESSAGE_CHAT_BLOCKED".equals(messageBody.getMessageTag())) {
                                ToastUtils.showShort("你已被禁言");
                            } else {
                                ToastUtils.showShort("你已被解除禁言");
                            }
                            return;
                        }
                    }
                    return;
                }

                // flagAll values other than 0 and 1 are ignored.
                return;
            default:

                break;
        }

    }

    /**
     * 更新 全体禁言状态
     */
    private void updateAllChatForbidStatus(boolean isForbid, MessageBody messageBody) {
        // The sender's role picks the wording of the system line: a teaching helper gets the
        // helper text, while any other sender or an unparsed one gets the lecturer text.
        BaseContent baseContent = GsonUtils.fromJson(messageBody.getMessageContent(), BaseContent.class);


        String chatFlag = isForbid ? "主讲已将全体禁言" : "主讲已解除全体禁言";
        if (baseContent != null && baseContent.getUser() != null) {
            if (baseContent.getUser().getUserRole() == Constants.UserRole.TCH_HELPER) {
                chatFlag = isForbid ? "助教已将全体禁言" : "助教已解除全体禁言";
            }
        }


        // Posted as TYPE_SYSTEM, which checkEnableChat always lets through, so the notice appears
        // even though the ban is applied just after.
        getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, chatFlag, null);

        // Sets both ban flags and both stored preferences to the same value.
        forbidAll(isForbid, mContext);

        if (isForbid) {
            // A teaching helper gets a PermissionFlagBus event on the EventBus (4 with 1 for ban,
            // 0 for lift) instead of a toast.
            if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
                EventBus.getDefault().post(new PermissionFlagBus(4, 1));
            } else {
                ToastUtils.showShort("你已被禁言");
            }
        } else {

            if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
                EventBus.getDefault().post(new PermissionFlagBus(4, 0));
            } else {
                ToastUtils.showShort("你已被解除禁言");
            }

        }
    }

    /**
     * Public chat is open only when neither ban flag is set.
     */
    public boolean isAllowPublicChat() {

        return !hasChatForbid && !isGroupForbid;

    }

    /**
     * The result equals hasChatForbid: the group flag alone never blocks. A group ban still blocks
     * because forbidAll and forbid set hasChatForbid with it.
     */
    public boolean isForbidChat() {
        if (hasChatForbid && isGroupForbid) {
            return true;
        }
        if (hasChatForbid && !isGroupForbid) {
            return true;
        }

        if (!hasChatForbid && isGroupForbid) {
            return false;
        }

        return false;

    }

    /**
     * Writes one value to the personal and the group flag, in memory and in preferences, so a
     * later forbidSingle reading the group preference sees it.
     */
    public void forbidAll(boolean isGroudForbid, Context mContext) {
        this.isGroupForbid = isGroudForbid;
        this.hasChatForbid = isGroudForbid;
        PreferencesUtils.setFobidTalk(mContext, isGroudForbid);
        PreferencesUtils.setFobidAllTalk(mContext, isGroudForbid);
    }


    /**
     * Only the personal ban comes from the argument; the group flag is reloaded from preferences
     * so an earlier ban on everyone stays in effect. A system line announcing the change is then
     * posted through sendChat.
     */
    public void forbidSingle(boolean isFobid, Context mContext, MessageBody messageBody) {
        hasChatForbid = isFobid;
        isGroupForbid = PreferencesUtils.getFobidAllTalk(mContext);
        PreferencesUtils.setFobidTalk(mContext, isFobid);

        BaseContent baseContent = GsonUtils.fromJson(messageBody.getMessageContent(), BaseContent.class);

        String chatFlag = isFobid ? "你被禁言了" : "你被解除禁言";

        getInstance().sendChat(Constants.ChatContentType.TYPE_SYSTEM, chatFlag, null);


    }

    /**
     * Also stores the context for later sends. Any true argument turns on the personal flag and
     * its preference, so forbid(false, true, ctx) leaves both flags true; the group preference is
     * only ever set to true here, never cleared.
     */
    public void forbid(boolean isSingle, boolean isGroup, Context mContext) {

        this.mContext = mContext;
        this.hasChatForbid = isSingle;
        this.isGroupForbid = isGroup;

        if (!isSingle && !isGroup) {
            PreferencesUtils.setFobidTalk(mContext, false);
        } else {

            PreferencesUtils.setFobidTalk(mContext, true);
            hasChatForbid = true;

        }

        if (isGroup) {
            PreferencesUtils.setFobidAllTalk(mContext, true);
        }


    }


    public int getFlagPrivateChat() {
        return flagPrivateChat;
    }

    /**
     * Leaving private mode also drops the target user. The target must be set before passing 1:
     * with no target, isPrivateChatMode resets the flag and this method nulls mToUser.
     */
    public void setFlagPrivateChat(int flagPrivateChat) {
        this.flagPrivateChat = flagPrivateChat;
        if (!isPrivateChatMode()) {
            mToUser = null;
        }
    }

    /**
     * Has a side effect: with no target user the flag is forced back to 0, so private mode needs
     * both a target and flag 1.
     */
    public boolean isPrivateChatMode() {

        if (getToUser() != null) {
            return flagPrivateChat == 1;
        } else {
            flagPrivateChat = 0;
            return false;
        }


    }


    public BaseContent.User getToUser() {
        return mToUser;
    }

    public void setToUser(BaseContent.User mToUser) {
        this.mToUser = mToUser;
    }


    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }


    public boolean isGroupForbid() {
        return isGroupForbid;
    }

    public void setGroupForbid(boolean groupForbid) {
        isGroupForbid = groupForbid;
    }

    /**
     * Returns to public chat and drops the private target.
     */
    public void resetChatModel() {
        setFlagPrivateChat(0);
    }

    public int getImageSendPermissions() {
        return imageSendPermissions;
    }

    public void setImageSendPermissions(int imageSendPermissions) {
        this.imageSendPermissions = imageSendPermissions;
    }


    /* 是否允许发送图片 */
    public boolean isAllowSendImg() {

        // Value 1 blocks everyone and 2 allows only roles other than student and inspector; any
        // other value, including the default 0, allows sending.
        if (imageSendPermissions == 1) {
            return false;
        } else if (imageSendPermissions == 2) {

            return UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.STUDENT && UserInfoConfig.getInstance().getUserRole() != Constants.UserRole.INSPECTOR;

        }
        return true;


    }


    /**
     * Returns true when a send comes too soon. The first call records the time and allows it;
     * later calls compare uptime with chatFrequency, and only allowed sends update lastSendTime.
     * With 5000 ms, a send at 13000 after one at 10000 differs by 3000, so it is refused and the
     * window still starts at 10000.
     */
    public boolean checkTimeInterval() {

        // Uptime does not follow wall-clock changes, so changing the system time does not shorten
        // or extend the interval.
        long currentTime = SystemClock.uptimeMillis();
        if (lastSendTime == 0) {
            lastSendTime = currentTime;
            return false;
        } else {
            long newSendTime = currentTime - lastSendTime;
            if (newSendTime <= chatFrequency) {
                return true;
            } else {
                lastSendTime = currentTime;
                return false;
            }
        }


    }

    /**
     * Takes seconds and stores milliseconds, so 3 becomes 3000; zero or a negative value keeps the
     * current interval.
     */
    public void setChatFrequency(int frequency) {

        if (frequency > 0) {
            this.chatFrequency = frequency * 1000;
        }

    }

    /**
     * Applies a settings broadcast: image permission and interval are taken as given, and
     * flagAllowChat 0 means everyone is banned.
     */
    private void handleRoomSettingMessage(MessageBody messageBody) {

        if (messageBody == null) return;

        RoomSettingsChangeContent roomSettingsChangeContent = GsonUtils.fromJson(messageBody.getMessageContent(), RoomSettingsChangeContent.class);

        if (roomSettingsChangeContent == null) {
            return;
        }

        this.setImageSendPermissions(roomSettingsChangeContent.getImageSendPermissions());
        this.setChatFrequency(roomSettingsChangeContent.getChatFrequency());

        boolean forbidAllChat = roomSettingsChangeContent.getFlagAllowChat() == 0;
        // Only a real change of the group state goes through updateAllChatForbidStatus, so
        // repeated identical settings do not repost the system line or toast.
        if (forbidAllChat != isGroupForbid) {
            updateAllChatForbidStatus(forbidAllChat, messageBody);
        }


    }

    /**
     * 最大聊天记录条数
     */
    public void setMaxChatMessageLimit(int maxChatMessageLimit) {
        // Only stored here; readers of getMaxChatMessageLimit decide how many chat entries to
        // keep, 200 by default.
        this.maxChatMessageLimit = maxChatMessageLimit;
    }

    public int getMaxChatMessageLimit() {
        return maxChatMessageLimit;
    }

    /**
     * Checks run in order: system lines always pass; a banned student or inspector is refused
     * unless in private mode with a target; blank text is refused; then the interval is checked.
     * Because the interval check comes last, refused messages do not use up the send window.
     * messageStr must not be null for non-system types.
     */
    public boolean checkEnableChat(int type, String messageStr) {
        if (type == Constants.ChatContentType.TYPE_SYSTEM) {
            return true;
        }

        if ((UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.STUDENT || UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.INSPECTOR)
                && getInstance().isForbidChat() && !(getInstance().isPrivateChatMode() && (getToUser() != null))) {
            ToastUtils.showShort("当前老师已禁止发言");
            return false;
        }


        if (TextUtils.isEmpty(messageStr.trim())) {
            ToastUtils.showShort("请输入聊天内容");
            return false;
        }
        if (checkTimeInterval()) {
            ToastUtils.showShort("消息发送过于频繁");
            return false;
        }

        return true;

    }

    /**
     * Maps a moderation verdict: empty passes, review or block in any case fails, and anything
     * else passes.
     */
    public boolean isSuggestPass(String suggestResult) {

        if (TextUtils.isEmpty(suggestResult)) {
            return true;
        }

        if (suggestResult.equalsIgnoreCase("review")) {
            return false;
        }

        return !suggestResult.equalsIgnoreCase("block");
    }


    /**
     * Called on the main thread after the message has been stored, before observers are notified.
     */
    public static interface SendCallback {

        void onSend();

    }


    /**
     * Only logs; this manager takes no action on observed events.
     */
    @Override
    public void onEventObserveInvoke(ArrayList param) {
        KLog.e("聊天 setLiveRoomInvoke");
    }

    /**
     * chat send msg
     *
     * @param cmdChatText  消息类型
     * @param messageStr   消息内容
     * @param sendCallback 发送回调
     */
    public void sendChat(final int cmdChatText, final String messageStr, final SendCallback sendCallback) {
        // Every send, system lines included, goes through the checks; the system type passes at
        // once.
        if (!getInstance().checkEnableChat(cmdChatText, messageStr)) {
            return;
        }
        // Mode and target are read now on the caller's thread, so a later change of private chat
        // does not alter a message already queued.
        final boolean privateChatMode = getInstance().isPrivateChatMode();
        final BaseContent.User toUser = getInstance().getToUser();
        // observeOn moves the map step onto the IO scheduler so the database inserts stay off the
        // main thread.
        Observable.just(1)
                .observeOn(Schedulers.io())// 指定下游线程 (subscribeOn 指定上游线程)
                .map(new Function<Integer, ChatMsgListEntity.ChatMessage>() {
                    @Override
                    public ChatMsgListEntity.ChatMessage apply(Integer integer) throws Exception {
                        ChatMessageContent chatMessageContent = new ChatMessageContent(UserInfoUtil.getInstance(mContext).getUser());
                        chatMessageContent.setType(cmdChatText);
                        if (privateChatMode) {
                            chatMessageContent.setToUser(toUser);
                            //私聊
                            chatMessageContent.setFlagPrivateChat(1);

                        } else {
                            chatMessageContent.setFlagPrivateChat(0);

                        }

                        // Picture payloads arrive already as JSON from getPicMessageJson; other
                        // types are wrapped as text content.
                        if (cmdChatText == Constants.ChatContentType.TYPE_PIC) {
                            chatMessageContent.setMessageJSON(messageStr);
                        } else {
                            ChatMessageContent.TextMessageEntity textMessageEntity = new ChatMessageContent.TextMessageEntity();
                            textMessageEntity.setContent(messageStr);
                            chatMessageContent.setMessageJSON(GsonUtils.toJson(textMessageEntity));
                        }

                        //消息入库
                        MessageRecord messageRecord = new MessageRecord();
                        // A fresh GUID keys both stored records, tying the message record to the
                        // chat record built from it.
                        messageRecord.setGid(CommonUtils.getGuid());
                        messageRecord.setMessageJson(GsonUtils.toJson(chatMessageContent));
                        BztIMDatabase.getInstance(mContext).messageRecordDao().
                                insertMessage(messageRecord);

                        // The stored JSON is parsed back into the list model, so the chat entry
                        // matches what was saved.
                        ChatMsgListEntity.ChatMessage chatMessage = GsonUtils.fromJson(messageRecord.getMessageJson(), ChatMsgListEntity.ChatMessage.class);
                        chatMessage.setGid(messageRecord.getGid());
                        //系统消息
                        if (cmdChatText == Constants.ChatContentType.TYPE_SYSTEM) {
                            chatMessage.setSystem(true);
                            chatMessage.setSystemMessage(messageStr);
                        }

                        //消息入库
                        ChatRecord chatRecord = new ChatRecord();
                        chatRecord.setGid(chatMessage.getGid());
                        chatRecord.setMessageJson(GsonUtils.toJson(chatMessage));
                        BztIMDatabase.getInstance(mContext).mChatRecordDao().
                                insertMessage(chatRecord);


                        return chatMessage;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())// 指定下游线程 (subscribeOn 指定上游线程)
                .subscribe(new Consumer<ChatMsgListEntity.ChatMessage>() {
                    @Override
                    public void accept(ChatMsgListEntity.ChatMessage chatMessage) throws Exception {


                        // The caller's callback runs first, then the message goes to observers
                        // through mIChatManager.
                        if (sendCallback != null) {
                            sendCallback.onSend();
                        }
                        getInstance().chatSendObserver(cmdChatText, chatMessage);
                    }
                });


    }

    /**
     * Builds picture payload JSON from the file path and, when the file decodes, its width and
     * height; the bitmap is recycled right away because only its size is needed. Returns null for
     * a null file.
     */
    public String getPicMessageJson(File file) {

        if (file == null) {
            return null;
        }
        ChatMessageContent.PicMessageEntity picMessageEntity = new ChatMessageContent.PicMessageEntity();
        picMessageEntity.setPath(file.getPath());
        Bitmap bitmap = ImageUtils.getBitmap(file);
        if (bitmap != null) {
            picMessageEntity.setWidth(bitmap.getWidth());
            picMessageEntity.setHeight(bitmap.getHeight());

            if (!bitmap.isRecycled()) {
                bitmap.recycle();

            }

        }

        return GsonUtils.toJson(picMessageEntity);
    }

    public void chatSendObserver(int cmdChatText, ChatMsgListEntity.ChatMessage message) {

        mIChatManager.chatObserver(cmdChatText, message);
    }

    public void showOrHideChatLayout(boolean isShow) {

        mIChatManager.showOrHideChatLayout(isShow);
    }


    public void onConfigurationChanged(boolean isLandscape) {
        mIChatManager.onConfigurationChanged(isLandscape);
    }

    public void registerChatObserver(ChatSendObserver observer) {
        mIChatManager.registerChatObserver(observer);
    }

    public void unregisterChatObserver(ChatSendObserver observer) {
        mIChatManager.unregisterChatObserver(observer);

    }


    /**
     * Returns empty text rather than null when there is no private target; getChatToUserCode does
     * the same.
     */
    public String getChatToUserName() {

        if (getToUser() != null) {
            return getToUser().getUserName();
        } else {
            return "";
        }

    }

    public String getChatToUserCode() {

        if (getToUser() != null) {
            return getToUser().getUserCode();
        } else {
            return "";
        }


    }

    /**
     * Forwards to the view delegate, passing isFullScreen through unchanged.
     */
    public void getAllUnReadMessage(boolean isFullScreen) {
        mIChatManager.onGetAllUnReadMessage(isFullScreen);
    }


    /**
     * Adds nothing to the parent's cleanup; chat flags and recalled ids are kept.
     */
    @Override
    public void removeAllRegister() {
        super.removeAllRegister();

    }
}
