/*
 * View callback for playback chat: delivers messages for a window from startTime lasting duration,
 * or signals a failure.
 */
package com.pribetia.live.views.interface4view;

import com.pribetia.live.message.content.ChatMessageContent;

import java.util.List;

public interface IChatMessageView {
  void onGetPlaybackChatMessageList(long startTime, long duration, List<ChatMessageContent> messageList);

  void onGetPlaybackChatMessageListFail();
}
