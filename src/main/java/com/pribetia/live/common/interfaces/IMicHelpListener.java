/*
 * Callbacks for mic linking: pull list, push result, connect list, link close and connect status
 * check. Only pull and push have failure callbacks, and each success or status callback delivers
 * its own response model.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.CloseMicResModel;
import com.pribetia.live.model.MicConnectListModel;
import com.pribetia.live.model.MicPullStreamModel;
import com.pribetia.live.model.MicPushStreamModel;

public interface IMicHelpListener {
    /* 连麦 */
    void onGetMicPullList(MicPullStreamModel model);// 拉流

    void onGetMicPullFail(String message);// 接口失败

    void onMicPushSuc(MicPushStreamModel model);// 推流

    void onMicPushFail(String message);

    void onGetMicConnectList(MicConnectListModel model);// 连麦列表

    void onCloseLinkMic(CloseMicResModel model);// 关闭连麦

    void onCheckMicConnectList(MicConnectListModel model); // 查询连麦状态
}
