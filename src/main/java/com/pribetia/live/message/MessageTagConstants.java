/*
 * Holds the string tags that identify each kind of custom message, in sections for system, room
 * command, rush answer, answer sheet, answer machine and other custom messages.
 * CustomMessageKeyGroupMapHelper switches on these values to choose ordering groups.
 * MessageSendUtil takes a tag string as the message type to send.
 */
package com.pribetia.live.message;

/**
 * Every field is a static final String set from a literal, so each is a compile-time constant and
 * can be a case label in CustomMessageKeyGroupMapHelper's switch. Two labels in that switch with
 * the same value would stop the switch from compiling, so values used there must stay distinct.
 * Changing a value changes which incoming tag lands in which ordering group. Only the chat allow
 * and block tags, the answer-machine start and stop tags, and the answer-sheet start, stop and
 * show-answer tags are grouped. Every other tag here is ordered against its own earlier messages
 * only.
 */
public class MessageTagConstants {

    /**
     * 消息自定义tag内容定义
     */

    /**********************************************************************
     ***********************************************************************/
    /** 系统消息 **/

    //消息回执
    public final static String MESSAGE_RESPONSE                            = "BZT:MESSAGE_RESPONSE ";

    //撤回消息
    public final static String MESSAGE_RECALL_MESSAGE                      = "BZT:MESSAGE_RECALL_MESSAGE";

    //通知群组用户用户上线
    public final static String MESSAGE_USER_ONLINE                         = "BZT:MESSAGE_USER_ONLINE";

    //通知群组用户下线
    public final static String MESSAGE_USER_FREE                           = "BZT:MESSAGE_USER_FREE";

    //通知群组token失效
    public final static String MESSAGE_SYS_TOKEN_CHANGE                    = "BZT:MESSAGE_SYS_TOKEN_CHANGE";

    //通知群组用户重复登录
    public final static String MESSAGE_USER_ALREADY_LOGIN                  = "BZT:MESSAGE_USER_ALREADY_LOGIN";

    //通知群组用户被踢
    public final static String MESSAGE_USER_KICK                           = "BZT:MESSAGE_USER_KICK";

    //通知群组用户在线状态
    public final static String MESSAGE_USER_LOGIN_STATE                    = "BZT:MESSAGE_USER_LOGIN_STATE";

    //处理聊天内容消息
    public final static String MESSAGE_CHAT_CONTENT                        = "BZT:MESSAGE_CHAT_CONTENT";

    //允许聊天
    public final static String MESSAGE_CHAT_ALLOW                          = "BZT:MESSAGE_CHAT_ALLOW";

    //禁止聊天(禁言)
    public final static String MESSAGE_CHAT_BLOCKED                        = "BZT:MESSAGE_CHAT_BLOCKED";

    /**********************************************************************
    ***********************************************************************/
    /** 直播间指令消息 **/

    //强制关闭麦克风
    public final static String MESSAGE_CLASS_FORCE_OFF_MIC                 = "BZT:MESSAGE_CLASS_FORCE_OFF_MIC";

    //允许举手(连麦)
    public final static String MESSAGE_CLASS_LINK_MIC                      = "BZT:MESSAGE_CLASS_LINK_MIC";


    //讲桌消息
    public final static String MESSAGE_CLASS_DEVICE                        = "BZT:MESSAGE_CLASS_DEVICE";



    //获取本群成员在线情况
    public final static String MESSAGE_CLASS_STATE                         = "BZT:MESSAGE_CLASS_STATE";

    //学生端互动辅助-关闭自己或其他学生的麦克风或者摄像头
    public final static String MESSAGE_CLASS_FUSE                          = "BZT:MESSAGE_CLASS_FUSE";

    //学生端互动辅助-举手消息
    public final static String MESSAGE_CLASS_HAND_UP                       = "BZT:MESSAGE_CLASS_HAND_UP";

    //学生端互动辅助-点名
    public final static String MESSAGE_CLASS_ROLL_CALL                     = "BZT:MESSAGE_CLASS_ROLL_CALL";

    //学生端互动辅助-连麦通知
    public final static String MESSAGE_CLASS_MIC                           = "BZT:MESSAGE_CLASS_MIC";

    //学生端互动辅助-请求连麦信息（上麦，下麦）
    public final static String MESSAGE_CLASS_MIC_LINE                      = "BZT:MESSAGE_CLASS_MIC_LINE";

    //学生端互动辅助-摄像头镜头状况通知
    public final static String MESSAGE_CLASS_CAMERA                        = "BZT:MESSAGE_CLASS_CAMERA";

    //学生端互动辅助-摄像头上传照片到服务器地址通知
    public final static String MESSAGE_CLASS_CAMERA_IMG                    = "BZT:MESSAGE_CLASS_CAMERA_IMG";

    //课堂消息-公告
    public final static String MESSAGE_CLASS_NOTICE                        = "BZT:MESSAGE_CLASS_NOTICE";

    //课堂消息-清除公告
    public final static String MESSAGE_CLASS_NOTICE_CLEAR                  = "BZT:MESSAGE_CLASS_NOTICE_CLEAR";

    //学生端互动辅助-网络状态
    public final static String MESSAGE_CLASS_NETWORK                       = "BZT:MESSAGE_CLASS_NETWORK";

    //学生端互动辅助-通知学生发言设置改变
    public final static String MESSAGE_CLASS_SETTINGS_CHANGE               = "BZT:MESSAGE_CLASS_SETTINGS_CHANGE";

    //教室的图片发送权限变更消息
    public final static String MESSAGE_CLASS_CHANGE_IMAGE_SEND_PERMISSIONS = "BZT:MESSAGE_CLASS_CHANGE_IMAGE_SEND_PERMISSIONS";

    /**
     * No case in the group mapping lists this tag, so its messages are sequence-checked only
     * against earlier messages with the same tag.
     */
    public final static String MESSAGE_CLASS_CHANGE_PUSH                   = "BZT:MESSAGE_CLASS_CHANGE_PUSH";

    /**********************************************************************
     ***********************************************************************/
    /** 抢答消息 **/

    //抢答消息
    public final static String MESSAGE_CLASS_RUSH_ANSWER                   = "BZT:MESSAGE_CLASS_RUSH_ANSWER";

    //抢答消息应答
    public final static String MESSAGE_CLASS_ANSWER_RUSH_ANSWER            = "BZT:MESSAGE_CLASS_ANSWER_RUSH_ANSWER";

    //发布抢答结果
    public final static String MESSAGE_CLASS_PUBLISH_RUSH_ANSWER_RESULT    = "BZT:MESSAGE_CLASS_PUBLISH_RUSH_ANSWER_RESULT";


    /**********************************************************************
     ***********************************************************************/
    /** 答题卡消息 **/

    //开启答题卡
    public final static String MESSAGE_CLASS_ANSWER_SHEET_START            = "BZT:MESSAGE_CLASS_ANSWER_SHEET_START";

    //关闭答题卡（结束答题卡）
    public final static String MESSAGE_CLASS_ANSWER_SHEET_STOP             = "BZT:MESSAGE_CLASS_ANSWER_SHEET_STOP";

    //学生答题卡答案推送
    public final static String MESSAGE_CLASS_ANSWER_SHEET_RESPONSE         = "BZT:MESSAGE_CLASS_ANSWER_SHEET_RESPONSE";

    //查看答案
    public final static String MESSAGE_CLASS_SHOW_ANSWER                   = "BZT:MESSAGE_CLASS_SHOW_ANSWER";


    /**********************************************************************
     ***********************************************************************/
    /** 答题器消息**/

    //开启答题器
    public final static String MESSAGE_CLASS_ANSWERMACHINE_START           = "BZT:MESSAGE_CLASS_ANSWERMACHINE_START";

    //关闭答题器(结束答题器)
    public final static String MESSAGE_CLASS_ANSWERMACHINE_STOP            = "BZT:MESSAGE_CLASS_ANSWERMACHINE_STOP";

    //学生答题器答案推送
    public final static String MESSAGE_CLASS_ANSWERMACHINE_RESPONSE        = "BZT:MESSAGE_CLASS_ANSWERMACHINE_RESPONSE";


    /**********************************************************************
     ***********************************************************************/
    /** 自定义消息 **/

    //点赞（用户鼓励)
    public final static String MESSAGE_CLASS_PRAISE_USER                   = "BZT:MESSAGE_CLASS_PRAISE_USER";

   //学生端互动辅助-摄像头请求上传照片并及设置拍照相关参数
    public final static String MESSAGE_CLASS_INVITE_CAMERA                 = "BZT:MESSAGE_CLASS_INVITE_CAMERA";

    //学生端互动辅助-摄像头上传照片和镜头状态到服务器地址(回执)
    public final static String MESSAGE_CLASS_INVITE_CAMERA_RESPONSE        = "BZT:MESSAGE_CLASS_INVITE_CAMERA_RESPONSE";




    //学生端互动辅助-举手消息(教师端调用)
    public final static String MESSAGE_CLASS_HAND_UP_CALL                  = "BZT:MESSAGE_CLASS_HAND_UP_CALL";

    //学生端互动辅助-请求连麦信息会发送到call端
    public final static String MESSAGE_CLASS_MIC_INVITE_CALL               = "BZT:MESSAGE_CLASS_MIC_INVITE_CALL";

    //教师端请求学生端连麦
    public final static String MESSAGE_CLASS_MIC_INVITE                    = "BZT:MESSAGE_CLASS_MIC_INVITE";

    //证实学生的存活状态
    public final static String MESSAGE_CLASS_CONFIRM_ONLINE                = "BZT:MESSAGE_CLASS_CONFIRM_ONLINE";

    //终端集群房间切换消息
    public final static String MESSAGE_CLUSTER_ROOM_SWITCH                 = "BZT:MESSAGE_CLUSTER_ROOM_SWITCH";


}
