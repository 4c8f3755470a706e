/*
 * Keeps live connection settings (app key, partner id, base URL, IM app id, join code) in one
 * lazily created instance, backed by SharedPreferences through SPUtils. Each setter writes the
 * field and the stored copy, and each getter returns the field when it is set, otherwise the
 * stored value. Values therefore survive a process restart, except the live switch, which lives
 * only in memory.
 */
package com.pribetia.live.constants;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

/**
 * 直播设置配置
 */
public class LiveSettingConfig {

  private static final String SP_KEY_APP_KEY = "LIVE_SETTING_APP_KEY";
  private static final String SP_KEY_PARTNER_ID = "LIVE_SETTING_PARTNER_ID";

  private static final String SP_KEY_BASE_URL = "LIVE_SETTING_BASE_URL";
  private static final String SP_KEY_IM_APP_ID = "LIVE_SETTING_IM_APP_ID";
  private static final String SP_KEY_JOIN_CODE = "LIVE_SETTING_JOIN_CODE";

  /**
   * volatile is what makes the double-checked locking in getInstance work: another thread cannot
   * see the reference before the object is fully built.
   */
  private static volatile LiveSettingConfig sInstance;
  private String appKey;
  private int partnerId;
  /**
   * Not stored, so it goes back to false in a new process.
   */
  private boolean isLiveSwitch=false;

  private String baseUrl;
  private String imAppId;
  private String joinCode;

  private LiveSettingConfig() {
  }

  public static LiveSettingConfig getInstance() {
    if (sInstance == null) {
      synchronized (LiveSettingConfig.class) {
        if (sInstance == null) {
          sInstance = new LiveSettingConfig();
        }
      }
    }
    return sInstance;
  }

  public int getPartnerId() {
    // A value of 0 or below counts as unset. After setPartnerId(5) and a restart, the field is 0,
    // so the getter reads 5 from storage. If nothing was ever stored, it returns -1.
    return partnerId <= 0 ? SPUtils.getInstance().getInt(SP_KEY_PARTNER_ID, -1) : partnerId;
  }

  public void setPartnerId(int partnerId) {
    this.partnerId = partnerId;
    SPUtils.getInstance().put(SP_KEY_PARTNER_ID, partnerId);
  }

  public String getAppKey() {
    // TextUtils.isEmpty is true for both null and "", so either one falls back to the stored
    // string, whose default is "".
    if (TextUtils.isEmpty(appKey)) {
      return SPUtils.getInstance().getString(SP_KEY_APP_KEY, "");
    }
    return appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
    SPUtils.getInstance().put(SP_KEY_APP_KEY, appKey);
  }

  public boolean isLiveSwitch() {
    return isLiveSwitch;
  }

  public void setLiveSwitch(boolean liveSwitch) {
    isLiveSwitch = liveSwitch;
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

  public String getImAppId() {
    if (TextUtils.isEmpty(imAppId)) {
      return SPUtils.getInstance().getString(SP_KEY_IM_APP_ID, "");
    }
    return imAppId;
  }

  public void setImAppId(String imAppId) {
    this.imAppId = imAppId;
    SPUtils.getInstance().put(SP_KEY_IM_APP_ID, imAppId);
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
