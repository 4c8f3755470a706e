/*
 * Holds a reply made of a String return code and description plus a DataEntity with an account's
 * profile, access token, identity-card values and a list of per-organisation UserExtListEntity
 * records. The three levels are nested inner classes, so each inner object is tied to an instance
 * of the class around it. Every field is stored and returned as given; flag-like values stay
 * Strings and nothing here converts or validates them.
 */
package com.pribetia.life.net.entity;

import java.util.List;

public class LoginByPhoneSucEntity {

    /**
     * Null until setData is called, so callers reading the profile have to check it first.
     */
    private DataEntity data;
    private String retCode;
    private String retDesc;

    public void setRetDesc(String retDesc) {
        this.retDesc = retDesc;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public DataEntity getData() {
        return data;
    }

    public String getRetCode() {
        return retCode;
    }

    /**
     * Non-static inner class: it has to be created as outer.new DataEntity(), and it keeps a
     * hidden reference to that LoginByPhoneSucEntity.
     */
    public class DataEntity {

        private String truename;
        private String img;
        /**
         * isChangeAccount, isNewAccount and authStatus are Strings, so callers compare text values
         * rather than booleans or numbers.
         */
        private String isChangeAccount;
        private String isNewAccount;
        private String authStatus;
        private String mobile;
        private String accessToken;
        private String userId;
        /**
         * Wildcard element type: entries can only be read as Object, and setOtherAccount accepts a
         * list of any element type.
         */
        private List<?> otherAccount;
        /**
         * Separate from the isMaster field of each UserExtListEntity; setting one does not update
         * the other.
         */
        private String isMaster;
        /**
         * getUserExtList returns this same list reference, so changes made through it show up in
         * this object.
         */
        private List<UserExtListEntity> userExtList;
        /**
         * idCardNumMd and idCardNum are set independently; nothing here computes one from the
         * other or keeps them in step.
         */
        private String idCardNumMd;
        private String idCardNum;
        private String username;

        public void setTruename(String truename) {
            this.truename = truename;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIsChangeAccount(String isChangeAccount) {
            this.isChangeAccount = isChangeAccount;
        }

        public void setIsNewAccount(String isNewAccount) {
            this.isNewAccount = isNewAccount;
        }

        public void setAuthStatus(String authStatus) {
            this.authStatus = authStatus;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setOtherAccount(List<?> otherAccount) {
            this.otherAccount = otherAccount;
        }

        public void setIsMaster(String isMaster) {
            this.isMaster = isMaster;
        }

        public void setUserExtList(List<UserExtListEntity> userExtList) {
            this.userExtList = userExtList;
        }

        public void setIdCardNumMd(String idCardNumMd) {
            this.idCardNumMd = idCardNumMd;
        }

        public void setIdCardNum(String idCardNum) {
            this.idCardNum = idCardNum;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getTruename() {
            return truename;
        }

        public String getImg() {
            return img;
        }

        public String getIsChangeAccount() {
            return isChangeAccount;
        }

        public String getIsNewAccount() {
            return isNewAccount;
        }

        public String getAuthStatus() {
            return authStatus;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Returns the token exactly as stored, or null if it was never set; nothing in this class
         * refreshes or replaces it.
         */
        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }

        public List<?> getOtherAccount() {
            return otherAccount;
        }

        public String getIsMaster() {
            return isMaster;
        }

        public List<UserExtListEntity> getUserExtList() {
            return userExtList;
        }

        public String getIdCardNumMd() {
            return idCardNumMd;
        }

        public String getIdCardNum() {
            return idCardNum;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Inner class nested two levels deep, so building one needs a DataEntity, which in turn
         * needs a LoginByPhoneSucEntity, as in outer.new DataEntity().new UserExtListEntity().
         */
        public class UserExtListEntity {

            private String userExtId;
            private String orgName;
            private String isMaster;
            private String userTypeName;
            private String userType;
            /**
             * isAdmin and userType are Strings with no allowed-value check; userTypeName is stored
             * alongside userType and is not derived from it.
             */
            private String isAdmin;
            private String orgId;

            public void setUserExtId(String userExtId) {
                this.userExtId = userExtId;
            }

            public void setOrgName(String orgName) {
                this.orgName = orgName;
            }

            public void setIsMaster(String isMaster) {
                this.isMaster = isMaster;
            }

            public void setUserTypeName(String userTypeName) {
                this.userTypeName = userTypeName;
            }

            public void setUserType(String userType) {
                this.userType = userType;
            }

            public void setIsAdmin(String isAdmin) {
                this.isAdmin = isAdmin;
            }

            public void setOrgId(String orgId) {
                this.orgId = orgId;
            }

            public String getUserExtId() {
                return userExtId;
            }

            public String getOrgName() {
                return orgName;
            }

            public String getIsMaster() {
                return isMaster;
            }

            public String getUserTypeName() {
                return userTypeName;
            }

            public String getUserType() {
                return userType;
            }

            public String getIsAdmin() {
                return isAdmin;
            }

            public String getOrgId() {
                return orgId;
            }
        }
    }
}
