/*
 * Holds a reply with a message, an int code, four paging values kept as Strings and a DataEntity
 * carrying a user's account profile: login name, contact details, organisation, certificate data,
 * account flags, and lock and next-login times. All members are plain storage; the setters assign
 * and the getters return the same value, with no parsing, defaulting or validation. Times are
 * Strings and flags are ints, so any meaning or conversion lies with the code that reads them.
 */
package com.pribetia.life.net.entity;

public class LoginSucEntity {

    private String msg;
    /**
     * An int, unlike the String retCode of the Aep entities; it reads as 0 if never set.
     */
    private int code;
    private DataEntity data;
    /**
     * Paging values are Strings here, not ints as in ActivityLiveListEntity, so they read as null
     * when unset and have to be parsed before any arithmetic.
     */
    private String pageNo;
    private String totalPages;
    private String pageSize;
    private String totalElements;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalElements(String totalElements) {
        this.totalElements = totalElements;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getTotalElements() {
        return totalElements;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing LoginSucEntity and is created as
     * outer.new DataEntity().
     */
    public class DataEntity {

        /**
         * Kept as a raw String; no date format is enforced.
         */
        private String birthday;
        private String loginAccount;
        /**
         * Stored as given; this class neither builds nor checks it.
         */
        private String longlifesessionid4pad;
        /**
         * An int with no range check; an unset gender reads as 0, which cannot be told apart from
         * an explicit 0.
         */
        private int gender;
        private String mail;
        /**
         * nextLoginPermitTime, lockTime and blacklistTime are independent Strings; nothing here
         * compares them with the current time or with each other.
         */
        private String nextLoginPermitTime;
        /**
         * flagPhoneValidate, flagMailValidate and flagBlacklist are ints rather than booleans, so
         * any value passes through unchanged and callers decide what each number means.
         */
        private int flagPhoneValidate;
        private String userCode;
        private String orgType;
        private int flagMailValidate;
        private int flagBlacklist;
        /**
         * orgNameShort is stored separately from orgName; neither is derived from the other.
         */
        private String orgNameShort;
        private String lockTime;
        private String orgCode;
        private String userIP;
        /**
         * A String with no link to flagBlacklist or status; setting one does not change the
         * others.
         */
        private String loginDeniedReson;
        private String orgName;
        private String registerTime;
        private String userNickname;
        private String userName;
        private String avatarsImg;
        /**
         * certificateNo is a String and certificateType an int; they are set separately and
         * nothing checks that the number fits the type.
         */
        private String certificateNo;
        /**
         * A counter stored as given: no method here increments or resets it, so it changes only
         * when setLoginFailedCount is called.
         */
        private int loginFailedCount;
        private String lastLoginTime;
        private String blacklistTime;
        private String phone;
        /**
         * userType and userRole are separate ints; one does not constrain the other.
         */
        private int userType;
        private int userRole;
        private String platformCode;
        /**
         * Numeric status with no allowed-value list in this class; unset reads as 0.
         */
        private int status;
        private int certificateType;

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setLoginAccount(String loginAccount) {
            this.loginAccount = loginAccount;
        }

        public void setLonglifesessionid4pad(String longlifesessionid4pad) {
            this.longlifesessionid4pad = longlifesessionid4pad;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

        public void setNextLoginPermitTime(String nextLoginPermitTime) {
            this.nextLoginPermitTime = nextLoginPermitTime;
        }

        public void setFlagPhoneValidate(int flagPhoneValidate) {
            this.flagPhoneValidate = flagPhoneValidate;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public void setOrgType(String orgType) {
            this.orgType = orgType;
        }

        public void setFlagMailValidate(int flagMailValidate) {
            this.flagMailValidate = flagMailValidate;
        }

        public void setFlagBlacklist(int flagBlacklist) {
            this.flagBlacklist = flagBlacklist;
        }

        public void setOrgNameShort(String orgNameShort) {
            this.orgNameShort = orgNameShort;
        }

        public void setLockTime(String lockTime) {
            this.lockTime = lockTime;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public void setUserIP(String userIP) {
            this.userIP = userIP;
        }

        public void setLoginDeniedReson(String loginDeniedReson) {
            this.loginDeniedReson = loginDeniedReson;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setRegisterTime(String registerTime) {
            this.registerTime = registerTime;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setAvatarsImg(String avatarsImg) {
            this.avatarsImg = avatarsImg;
        }

        public void setCertificateNo(String certificateNo) {
            this.certificateNo = certificateNo;
        }

        public void setLoginFailedCount(int loginFailedCount) {
            this.loginFailedCount = loginFailedCount;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public void setBlacklistTime(String blacklistTime) {
            this.blacklistTime = blacklistTime;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setUserRole(int userRole) {
            this.userRole = userRole;
        }

        public void setPlatformCode(String platformCode) {
            this.platformCode = platformCode;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setCertificateType(int certificateType) {
            this.certificateType = certificateType;
        }

        /**
         * The getters from here on return each field as stored: String fields give null and int
         * fields give 0 if the matching setter was never called.
         */
        public String getBirthday() {
            return birthday;
        }

        public String getLoginAccount() {
            return loginAccount;
        }

        public String getLonglifesessionid4pad() {
            return longlifesessionid4pad;
        }

        public int getGender() {
            return gender;
        }

        public String getMail() {
            return mail;
        }

        public String getNextLoginPermitTime() {
            return nextLoginPermitTime;
        }

        public int getFlagPhoneValidate() {
            return flagPhoneValidate;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getOrgType() {
            return orgType;
        }

        public int getFlagMailValidate() {
            return flagMailValidate;
        }

        public int getFlagBlacklist() {
            return flagBlacklist;
        }

        public String getOrgNameShort() {
            return orgNameShort;
        }

        public String getLockTime() {
            return lockTime;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public String getUserIP() {
            return userIP;
        }

        public String getLoginDeniedReson() {
            return loginDeniedReson;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getRegisterTime() {
            return registerTime;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatarsImg() {
            return avatarsImg;
        }

        public String getCertificateNo() {
            return certificateNo;
        }

        /**
         * Returns the count last passed to setLoginFailedCount, or 0.
         */
        public int getLoginFailedCount() {
            return loginFailedCount;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
        }

        public String getBlacklistTime() {
            return blacklistTime;
        }

        public String getPhone() {
            return phone;
        }

        public int getUserType() {
            return userType;
        }

        public int getUserRole() {
            return userRole;
        }

        public String getPlatformCode() {
            return platformCode;
        }

        /**
         * Returns the raw int; what each value means is left to the caller.
         */
        public int getStatus() {
            return status;
        }

        public int getCertificateType() {
            return certificateType;
        }
    }
}
