package com.pribetia.live.common.event;

/**
 * 关闭直播间页面总线
 */
public class FinishPageBus {
}
