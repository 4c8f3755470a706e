/*
 * Declares the controls a stream-push helper must provide: setup, starting a push to a URL,
 * stopping it, camera, beauty, mute and stream-mode switches, and lifecycle and orientation hooks.
 */
package com.pribetia.live.util.qn.interfaceCall;

public interface StreamHelpListener {

    void initConfig();

    void startPush(String url);

    void stopPush();

    void switchStreamMode(boolean isManual);

    void switchCamera(boolean isFront);

    void switchBeauty(boolean open);

    void muteVoice(boolean open);

    void onPause();

    void onResume();

    void onDestroy();

    void notifyOrientationChanged();
}
