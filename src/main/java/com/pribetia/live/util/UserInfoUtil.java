/*
 * Holds one shared instance that builds the current user's message header and maps roles to
 * numbers or labels. getInstance lazily creates the instance. getUser builds a BaseContent from
 * UserInfoConfig on its first call and keeps returning that cached object until clearBaseContent
 * drops it.
 */
package com.pribetia.live.util;

import android.content.Context;

import com.pribetia.live.constants.Constants;
import com.pribetia.live.constants.UserInfoConfig;
import com.pribetia.live.message.content.BaseContent;

public class UserInfoUtil {
    private BaseContent mBaseContent;

    private static UserInfoUtil sInstance;

    private Context mContext;

    /**
     * This is separate from the group id inside getUser's BaseContent, which is read from
     * UserInfoConfig, so setGroupId does not change that one.
     */
    private String groupId;

    public static UserInfoUtil getInstance(Context context) {
        // The context passed on the first call is kept for the instance's whole life, and contexts
        // passed later are ignored.
        if (sInstance == null)
            sInstance = new UserInfoUtil(context);
        return sInstance;
    }

    private UserInfoUtil(Context context) {
        mContext = context;
    }

    /**
     * Values are copied from UserInfoConfig only while the cache is empty. After the user or role
     * changes, clearBaseContent must be called, or the old values keep being returned.
     */
    public BaseContent getUser() {
        if (mBaseContent == null) {
            mBaseContent = new BaseContent();
            BaseContent.User mUser = new BaseContent.User();
            mUser.setUserRole(UserInfoConfig.getInstance().getUserRole());
            mUser.setUserName(UserInfoConfig.getInstance().getUserName());
            mUser.setUserCode(UserInfoConfig.getInstance().getUserCode());
            mUser.setDeviceType(30);
            mUser.setAvatar(UserInfoConfig.getInstance().getAvatar());
            mBaseContent.setUser(mUser);
            mBaseContent.setGroupId(UserInfoConfig.getInstance().getGroupId());
        }
        return mBaseContent;
    }

    public void clearBaseContent() {
        mBaseContent = null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Teacher maps to 10, teaching helper to 15, and every other role, including unknown ones, to
     * 20.
     */
    public int getUserType() {
        int userType;
        if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TEACHER) {
            userType = 10;
        } else if (UserInfoConfig.getInstance().getUserRole() == Constants.UserRole.TCH_HELPER) {
            userType = 15;
        } else {
            userType = 20;
        }
        return userType;
    }

    /**
     * Returns a full-width parenthesised label for teacher, teaching assistant, inspector or
     * student. Unrecognised roles fall back to the teacher label.
     */
    public String getUserRoleDesc(int userRole){
        if (userRole == Constants.UserRole.TEACHER) {
            return "（老师）";
        } else if (userRole == Constants.UserRole.TCH_HELPER) {
            return "（助教）";
        } else if (userRole == Constants.UserRole.INSPECTOR) {
            return "（巡视员）";
        } else if (userRole == Constants.UserRole.STUDENT) {
            return "（学生）";
        } else {
            return "（老师）";
        }
    }

    /**
     * Uses the same labels, but students and unrecognised roles get an empty string.
     */
    public String getUserRoleDescExceptStudent(int userRole){
        if (userRole == Constants.UserRole.TEACHER) {
            return "（老师）";
        } else if (userRole == Constants.UserRole.TCH_HELPER) {
            return "（助教）";
        } else if (userRole == Constants.UserRole.INSPECTOR) {
            return "（巡视员）";
        } else {
            return "";
        }
    }
}
