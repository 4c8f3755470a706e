/*
 * Plain holder for the app id and secret that BIMManager.initSDK passes on to the engine's
 * initSDK.
 */
package com.pribetia.message.sdk.config;

public class SDKConfig {
    /**
     * 腾讯SDK参数
     */
    private String sdkAppId;
    private String sdkSecret;

    public String getSdkAppId() {
        return sdkAppId;
    }

    public void setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    public void setSdkSecret(String sdkSecret) {
        this.sdkSecret = sdkSecret;
    }
}
