/*
 * Success and failure callbacks for updating mic link status and switching the chat forbid state.
 */
package com.pribetia.live.common.interfaces;

public interface ILiveTchHelperListener {

    void onUpdateMicLinkStatusSuccess();

    void onUpdateMicLinkStatusFail(String failMsg);

    void onSwitchChatForbidStatusSuccess();

    void onSwitchChatForbidStatusFail(String failMsg);
}
