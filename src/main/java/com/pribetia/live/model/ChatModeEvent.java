package com.pribetia.live.model;

/**
 * 聊天模式切换事件
 */
public class ChatModeEvent {
}
