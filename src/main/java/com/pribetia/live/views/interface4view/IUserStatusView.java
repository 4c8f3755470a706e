/*
 * View callback delivering playback user status records from startTime, or signalling a failure.
 */
package com.pribetia.live.views.interface4view;

import com.pribetia.live.db.entity.LiveUserStatusRecord;

import java.util.List;

public interface IUserStatusView {
  void onGetPlaybackUserList(long startTime, List<LiveUserStatusRecord> playbackUserStatusList);

  void onGetPlaybackUserListFail();
}
