/*
 * Callback pair for the member list: a MemberListEntity or a failure message.
 */
package com.pribetia.live.common.interfaces;

import com.pribetia.live.model.MemberListEntity;

public interface ILiveMemberListener {
    void getLiveMemberSuc(MemberListEntity entity);

    void getLiveMemberFail(String message);
}
