/*
 * Holds the shared constants of the live classroom client: integer codes for stream, room, status,
 * role and content types, string keys and event names for messages and stored settings, and fixed
 * Chinese hint texts shown to users. Many groups are annotation types with source retention. Their
 * fields are implicitly public static final, and the annotations are not kept in class files.
 * Constant fields are copied into each place that uses them at compile time. One field, mChatMode,
 * is mutable shared state that starts as private chat.
 */
package com.pribetia.live.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 常量
 */
public class Constants {
    /**
     * CLASS_OFF and CLASS_ON are a 0/1 pair, the same numbers as FLAG_OFF/FLAG_ON and ActionType
     * TYPE_OFF/TYPE_ON.
     */
    public final static int CLASS_OFF = 0;
    public final static int CLASS_ON = 1;
    /**
     * Unlike the fields around them, CAMERA and SCREEN are not final, so every use reads the field
     * at run time instead of a compile-time copy.
     */
    public static String CAMERA = "camera";
    public static String SCREEN = "screen";
    /**
     * 多流类型
     */
    public final static int MULTI_STREAM = 0;
    /**
     * The numbers here differ from LiveStreamType: only the multi-stream value 0 matches, while
     * screen is 1 here and 10 there, and camera is 2 here and 20 there.
     */
    public final static int MULTI_SCREEN = 1;
    public final static int MULTI_CAMERA = 2;
    /**
     * 播放视图类型
     */
    public final static int PLAY_VIEW_TYPE_SCREEN = 10;
    /**
     * These equal LiveStreamType.TYPE_SCREEN (10) and TYPE_CAMERA (20), so a value of either set
     * reads the same under the other.
     */
    public final static int PLAY_VIEW_TYPE_CAMERA = 20;


    /**
     * Constants declared inside an annotation type are implicitly public static final, so
     * LiveStreamType.TYPE_SCREEN can be used like a plain constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveStreamType {
        int TYPE_MULTI = 0;
        int TYPE_SCREEN = 10;
        int TYPE_CAMERA = 20;
    }

    /**
     * 房间类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RoomType {
        /**
         * Room types step by 10: big room 10, small room 20, meeting 30.
         */
        int TYPE_BIG_ROOM = 10;
        int TYPE_SMALL_ROOM = 20;
        int TYPE_MEETING = 30;
    }

    /**
     * 房间进入参数类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EnterLiveType {
        /**
         * Says whether the value used to enter a room is a join code (0) or a room id (1).
         */
        int TYPE_JOIN_CODE = 0;
        int TYPE_ROOM_ID = 1;
    }

    /**
     * 直播状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveStatus {
        //未开始
        int NOT_STARTED = 10;
        //直播中
        int LIVING = 20;
        //已结束
        int OVER = 30;
        //未直播
        int FINISH = 40;
        //回放可用
        int RECORDED = 50;
        //回放剪辑中
        int RECORDED_EDITING = 60;
        //回放剪辑完成
        int RECORDED_EDITED = 70;
        //回放已删除
        int RECORDED_DELETE = 80;
        //熔断
        int FUSE = 90;
    }

    /**
     * The qualified name Constants.PRIVATE_CHAT lets this initializer refer to a field declared
     * below it. Because PRIVATE_CHAT is a compile-time constant, mChatMode starts as 1, which is
     * private chat.
     */
    public static int mChatMode = Constants.PRIVATE_CHAT;
    public static final int PUBLIC_CHAT = 0;  //公聊
    public static final int PRIVATE_CHAT = 1; //私聊

    /**
     * Authorisation results run without gaps from 0 (NORMAL) to 6 (CLASS_UN_START).
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveAuthStatus {
        int NORMAL = 0;
        int BLOCK = 1;
        int FULL = 2;
        int FORBID_TALK = 3;
        int CLASH = 4;
        //课程结束
        int CLASS_OVER = 5;
        //课程未开始
        int CLASS_UN_START = 6;
    }

    /**
     * 应用前后台状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppBackgroundStatus {
        /**
         * Foreground and background are 30 and 40, so they cannot be mistaken for the 0/1 flags
         * above.
         */
        int FOREGROUND = 30;
        int BACKGROUND = 40;
    }

    /**
     * 直播相关状态code
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveClassStatusCode {
        //无直播,课程已结束
        int LIVE_NO_LIVING = 700300004;
    }


    /**
     * 加群,退群行为标志
     */
    public static final int FLAG_ON = 1;
    /**
     * Both 0/1 pairs reuse the same two numbers, so the name of the constant, not its value, shows
     * which meaning is intended.
     */
    public static final int FLAG_OFF = 0;
    public static final int CONTAIN_PART = 0;
    public static final int CONTAIN_ALL = 1;
    /**
     * A server result code next to LiveClassStatusCode.LIVE_NO_LIVING (700300004). Both are below
     * the int maximum of 2147483647, so they fit in int.
     */
    public static final int JOIN_CODE_ERROR = 700300007;
    /**
     * 群聊
     */
    public static final String GROUPID = "groupId";
    /**
     * GROUPID ("groupId") and GROUP_ID ("groupID") differ only in letter case, as do ROOMID and
     * ROOM_ID. String keys are case-sensitive, so each pair names two separate keys.
     */
    public static final String ROOMID = "roomId";
    public static final String NAME = "name";
    public static final String GROUP_ID = "groupID";
    public static final String ROOM_ID = "roomID";
    public static final String ROOM_NAME = "roomName";
    public static final String MSG_TYPE_GROUP = "group";

    /*
     * 直播作业卡片文案
     */
    public static final String LIVE_ANSWER_MACHINE_DISTRIBUTE = "liveAnswerMachineDistribute";
    /**
     * Like the other event names, this string is compared by its exact text, so changing it means
     * changing every sender and receiver that uses it.
     */
    public static final String LIVE_ANSWER_MACHINE_STOP_DISTRIBUTE = "liveAnswerMachineStop";
    // 给客户端推送作业卡片详情
    public static final String LIVE_ANSWER_CARD_DISTRIBUTE = "liveAnswerCardDistribute";
    // 给客户端推送答题卡片提交后的消息
    public static final String LIVE_ANSWER_SUBMIT_DISTRIBUTE = "liveAnswerSubmitDistribute";
    // 给客户端推送聊天框展开消息
    public static final String LIVE_CHAT_EDIT_SHOWING_DISTRIBUTE = "liveChatEditShowingDistribute";
    // 给客户端推送聊天框关闭消息
    public static final String LIVE_CHAT_EDIT_DISMISS_DISTRIBUTE = "liveChatEditDismissDistribute";
    // 接收 IM 消息
    public static final String IM_MESSAGE_DISTRIBUTE = "imMessageDistribute";
    // 课堂通知
    public static final String LIVE_NOTICE_DISTRIBUTE = "liveNoticeDistribute";
    /*
     * 聊天类型为私聊
     */
    public static final String IS_PRIVATE_CHAT = "isPrivateChat";
    /*
     * 下课
     **/
    public static final String LIVE_OFFLINE_CLASS_DISTRIBUTE = "liveOfflineClassDistribute";
    /*
     * 上课
     */
    public static final String LIVE_ON_CLASS_DISTRIBUTE = "liveOnClassDistribute";
    /*
     * Token失效
     */
    public static final String LIVE_SERVER_TOKEN_INVALID_DISTRIBUTE = "liveTokenInvalid";
    /*
     * 麦克风开关
     */
    public static final String LIVE_MIC_SWITCH_DISTRIBUTE = "liveMicSwitchDistribute";

    public static final String SUGGESTION_KEY = "suggestion";

    public final static String USER_CODE = "user_code";
    public final static String SPEAK_NAME = "speakName";

    /*
     * 直播间状态切换
     */
    public static final String LIVE_ROOM_SWITCH_DISTRIBUTE = "livingRoomSwitch";


    /**
     * Keys for stored server URL values. Renaming a key leaves any value saved under the old key
     * unread.
     */
    public static final String PREF_KEY_SERVER_URL_BASE = "Pref_Key_Server_Url_Base";
    public static final String PREF_KEY_SERVER_URL_UPLOADED = "Pref_Key_Server_Url_Uploaded";

    /*
     *组件动作状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
        int TYPE_OFF = 0;
        int TYPE_ON = 1;
    }

    /**
     * 题目启动状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QuestionCardStatus {
        /**
         * Card states are strings, so they must be compared with equals(); == compares only object
         * identity.
         */
        String STATUS_PUBLISH = "publish"; //已发布未开始
        String STATUS_START = "start"; //已开始
        String STATUS_END = "end"; //已结束
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SuggestionState {
        /**
         * Review states for chat content are held as strings, like QuestionCardStatus.
         */
        String SUGGESTION_PASS = "pass"; //通过
        String SUGGESTION_REVIEW = "review"; //审核中
        String SUGGESTION_BLOCK = "block"; //屏蔽
    }

    /**
     * 聊天内容类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatContentType {
        /**
         * Text 10 and picture 20 step by 10, while system content jumps to 90.
         */
        int TYPE_TEXT = 10;
        int TYPE_PIC = 20;
        int TYPE_SYSTEM = 90;
    }

    /*
     * 身份类型
     * */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserRole {

        /**
         * Roles are not declared in numeric order (teacher 10, helper 15, inspector 16, student
         * 20, support 90).
         */
        int STUDENT = 20;  //学生
        int TEACHER = 10; //老师
        int TCH_HELPER = 15;  //助教
        int INSPECTOR = 16; //督导
        int SUPPORT = 90;  //客服
    }

    /**
     * 暖场类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WarmType {
        /**
         * Picture-with-audio warm-up is 21 and video is 30.
         */
        int TYPE_PIC_AUDIO = 21;
        int TYPE_VIDEO = 30;
    }

    public final static String HANDS_CALL_DISTRIBUTE = "handsCallDistribute";

    /*
    终端类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
        /**
         * Only an Android device code (30) is defined.
         */
        int ANDROID = 30;
    }

    /*
    网络请求方式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpMethod {
        /**
         * HTTP method names are case-sensitive, so these stay upper case.
         */
        String GET = "GET";
        String POST = "POST";
    }

    /*
     * 课程类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveClassType {
        int LIVE_CLASS = 1;
        int RELIVE_CLASS = 2;
    }

    /*
     * 屏幕类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenType {
        /**
         * Three-part screen layout is 10 and two-part layout is 20.
         */
        int SCREEN_THREE = 10;
        int SCREEN_BIPARTITE = 20;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RecallMessageHint {
        /**
         * Hint texts are fixed Chinese strings, so wording changes are made here in the source and
         * are not translated per locale.
         */
        String RECALL_BY_USER = "撤回了一条消息";
        String RECALL_BY_YOURSELF = "你已撤回了一条消息";
        String YOUR_MSG_RECALLED = "你有一条消息被撤回";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PraiseHint {
        String OTHERS_BE_PRAISED = "被表扬了";
        String YOURSELF_BE_PRAISED = "你收到了一条表扬";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HandUpForbiddenHint {
        /**
         * Each hint has a teacher version and an assistant version, chosen by who made the change.
         */
        String ALLOW_HAND_UP_BY_ASSISTANT = "助教已开放学员举手";
        String ALLOW_HAND_UP_BY_TEACHER = "主讲已开放学员举手";
        String FORBID_HAND_UP_BY_ASSISTANT = "助教已禁止学员举手";
        String FORBID_HAND_UP_BY_TEACHER = "主讲已禁止学员举手";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChatForbiddenHint {
        /**
         * Whole-class mute hints come in assistant and teacher versions. The last two are for the
         * current user only.
         */
        String CHAT_FORBIDDEN_ALL_BY_ASSISTANT = "助教已将全体禁言";
        String CHAT_FORBIDDEN_ALL_BY_TEACHER = "主讲已将全体禁言";
        String CHAT_ALLOWED_ALL_BY_ASSISTANT = "助教已解除全体禁言";
        String CHAT_ALLOWED_ALL_BY_TEACHER = "主讲已解除全体禁言";
        String CHAT_FORBIDDEN_YOURSELF = "你被禁言了";
        String CHAT_ALLOWED_YOURSELF = "你被解除禁言";
    }


    /**
     * 直播类型
     */
    public final static String LIVE_TYPE = "live_type";

}
