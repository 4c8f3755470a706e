/*
 * Keeps four SDK settings (partner id, app key, base URL and join code) in a lazily created
 * singleton. Each setter writes through to SharedPreferences via SPUtils, so values outlive the
 * process. Getters return the in-memory field when it holds a usable value and otherwise read the
 * stored one, which covers the first reads after a restart. The stored value is not copied back
 * into the field, so those reads go to SPUtils every time.
 */
package com.pribetia.message.sdk.config;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

public class IMSettingConfig {

    private static final String SP_KEY_PARTNER_ID = "IM_SETTING_PARTNER_ID";
    private static final String SP_KEY_APP_KEY = "IM_SETTING_APP_KEY";
    private static final String SP_KEY_BASE_URL = "IM_SETTING_BASE_URL";
    private static final String SP_KEY_JOIN_CODE = "IM_SETTING_JOIN_CODE";

    private int partnerId;
    private String appKey;
    private String baseUrl;
    private String joinCode;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile IMSettingConfig sInstance;

    public static IMSettingConfig getInstance() {
        if (sInstance == null) {
            synchronized (IMSettingConfig.class) {
                if (sInstance == null) {
                    sInstance = new IMSettingConfig();
                }
            }
        }
        return sInstance;
    }

    private IMSettingConfig() {
    }

    public int getPartnerId() {
        // Zero or negative counts as unset. With nothing stored the result is -1, while after
        // setPartnerId(0) the stored 0 comes back.
        if (partnerId <= 0) {
            return SPUtils.getInstance().getInt(SP_KEY_PARTNER_ID, -1);
        }
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
        SPUtils.getInstance().put(SP_KEY_PARTNER_ID, partnerId);
    }

    public String getAppKey() {
        // Null or empty means unset; the stored value is used instead, or an empty string if none
        // was saved.
        if (TextUtils.isEmpty(appKey)) {
            return SPUtils.getInstance().getString(SP_KEY_APP_KEY, "");
        }
        return appKey;
    }

    public void setAppKey(String appKey) {
        // The field and the stored value are set together, so an empty string passed here is also
        // persisted.
        this.appKey = appKey;
        SPUtils.getInstance().put(SP_KEY_APP_KEY, appKey);
    }

    public String getBaseUrl() {
        if (TextUtils.isEmpty(baseUrl)) {
            return SPUtils.getInstance().getString(SP_KEY_BASE_URL, "");
        }
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        SPUtils.getInstance().put(SP_KEY_BASE_URL, baseUrl);
    }

    public String getJoinCode() {
        if (TextUtils.isEmpty(joinCode)) {
            return SPUtils.getInstance().getString(SP_KEY_JOIN_CODE, "");
        }
        return joinCode;
    }

    public void setJoinCode(String joinCode) {
        this.joinCode = joinCode;
        SPUtils.getInstance().put(SP_KEY_JOIN_CODE, joinCode);
    }
}
