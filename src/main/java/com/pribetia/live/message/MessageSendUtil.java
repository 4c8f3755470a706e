/*
 * Sends one custom message tag to a list of rooms. If the sender's own room is to be included, its
 * copy goes through the message SDK's single-room send. The rest of the list is joined by
 * getGroupListExcludeSelf into a comma-separated string and sent through LiveMsgBiz. Both steps
 * read the own room id from UserInfoUtil.
 */
package com.pribetia.live.message;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.pribetia.http.base.BaseDisposableObserver;
import com.pribetia.live.common.biz.LiveMsgBiz;
import com.pribetia.live.model.CommonResponseEntity;
import com.pribetia.live.util.UserInfoUtil;
import com.pribetia.message.sdk.BIMManager;

import java.util.List;

/**
 *******************************************************
 *
 * Description- 消息发送辅助类
 *
 *******************************************************
 */
public class MessageSendUtil {

    /**
     *******************************************************
     *
     * Description-
     *
     * 群发消息，并且可以设置（sendToSelfGroup：是否也发给自己所在房间）
     *******************************************************
     *
     * @param customMsgTag             消息tag
     * @param sendToSelfGroup          true 发给自己，false不发.
     * @param destGroupIdList          发送的目标房间列表
     */
    public static void sendBatchCustomMessage(Context context, String customMsgTag, boolean sendToSelfGroup, List<String> destGroupIdList) {
       // A null or empty list sends nothing on either path.
       if(destGroupIdList!=null && destGroupIdList.size() >0){
           // On this path the whole list, including the own room if it is present, goes to one
           // batch call.
           if(!sendToSelfGroup){
               //用自定义消息群发接口直接发给列表中的房间
               BIMManager.getMessageManager().sendBatchCustomMessage(customMsgTag, false, destGroupIdList);
           }else{
               //发给自己和其他房间，使用两个接口分别处理
               if(destGroupIdList.contains(UserInfoUtil.getInstance(context).getGroupId())){
                   //自己在房间列表中，就用自定义消息接口直接发给自己所在房间
                   BIMManager.getMessageManager().sendCustomMessage(customMsgTag, true,UserInfoUtil.getInstance(context).getGroupId());
               }
               //其他房间需要去掉自己
               String toGroupsExcludeSelf = getGroupListExcludeSelf(destGroupIdList);
               // The string is empty when every id was blank or was the own room. For example,
               // with list ["A"] and own room "A", only the single-room send runs. The trim check
               // also skips a string of only spaces.
               if(!TextUtils.isEmpty(toGroupsExcludeSelf) && !TextUtils.isEmpty(toGroupsExcludeSelf.trim())){
                   //群组消息发送接口
                   LiveMsgBiz msgBiz=new LiveMsgBiz(context);
                   // With list ["A","B","C"] and own room "A", room A gets the SDK send and this
                   // call gets "B,C".
                   msgBiz.sendGroupMessage(customMsgTag, toGroupsExcludeSelf, new BaseDisposableObserver<CommonResponseEntity>() {
                       // The server response is ignored, so a failed group send is not reported
                       // back to the caller.
                       @Override public void onSuccess(CommonResponseEntity commonResponseEntity) {
                           //NOOP
                       }
                   });
               }
           }
       }
    }

    /**
     *******************************************************
     *
     * Description-
     *
     * 返回去掉自身所在房间的房间号字符串，用逗号分隔
     *******************************************************
     *
     * @param destGroupIdList
     * @return  返回去掉自身所在房间的房间号字符串，用逗号分隔
     */
    private static String getGroupListExcludeSelf(List<String> destGroupIdList){
        // The caller has already rejected null and empty lists, so this null return is only a
        // guard.
        if(destGroupIdList==null || destGroupIdList.size() <=0){
            return null;
        }
        // The builder starts empty, so if no id passes the filter the result is "" and not null.
        StringBuilder builderAddress = new StringBuilder("");
        int index = 0;
        for (String groupId : destGroupIdList) {
            // Blank ids are skipped. The own room id is looked up through the current top
            // activity, not through the caller's context.
            if (!TextUtils.isEmpty(groupId) && !groupId.equals(UserInfoUtil.getInstance(ActivityUtils.getTopActivity()).getGroupId())) {
                // The index counts only ids that were appended, so skipped entries leave no stray
                // commas. For example, ["", "B", "A", "C"] with own room "A" gives "B,C".
                if (index > 0) {
                    //大于0只添加逗号
                    builderAddress.append(",");
                }
                builderAddress.append(groupId);
                //添加一个，计数加一
                index++;
            }
        }
        // The result has no leading or trailing comma.
        return builderAddress.toString();
    }

}
