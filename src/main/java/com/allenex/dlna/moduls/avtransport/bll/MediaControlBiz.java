/*
 * Sends UPnP actions to one renderer through the shared control point. Each call is asynchronous:
 * success comes back to the handler as a message, and failure is only logged. setPlayUri chains
 * into play, so one call loads and starts the media.
 */
package com.allenex.dlna.moduls.avtransport.bll;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allenex.dlna.upnp.UpnpServiceBiz;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

/**
 * Controls playback on one renderer (AVTransport and RenderingControl, instance id as given) and
 * reports to the handler: UPDATE_VOLUME with the volume in arg2, PLAY_STATE_PLAYING after Play,
 * PLAY_STATE_STOPPED after Stop.
 */
public class MediaControlBiz {
    /**
     * Message "what" codes. 15 and 16 equal MediaEventBiz's play states, so one handler switch can
     * serve both classes.
     */
    public static final int UPDATE_VOLUME = 12;
    public static final int PLAY_STATE_PLAYING = 15;
    public static final int PLAY_STATE_STOPPED = 16;
    private static final String TAG = MediaControlBiz.class.getSimpleName();

    private final Device device;
    private final Handler handler;
    private final UnsignedIntegerFourBytes instanceId;
    /**
     * Taken once at construction from the process-wide UPnP stack; every action here goes through
     * it.
     */
    private final ControlPoint controlPoint = UpnpServiceBiz.newInstance().getControlPoint();

    public MediaControlBiz(Device device, Handler handler, long instanceId) {
        this.device = device;
        this.handler = handler;
        this.instanceId = new UnsignedIntegerFourBytes(instanceId);
    }

    /**
     * Looked up on each call, not cached. A device without AVTransport version 1 yields null,
     * which is passed on to the action.
     */
    private Service avTransport() {
        return device.findService(new UDAServiceType("AVTransport", 1));
    }

    /**
     * Hands the renderer the media URI, then plays it.
     */
    public void setPlayUri(String uri) {
        controlPoint.execute(new SetAVTransportURI(instanceId, avTransport(), uri) {
            @Override
            public void success(ActionInvocation invocation) {
                // Play is sent only after the renderer has accepted the URI, so it is told to play
                // once it holds the new media.
                play();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // On failure nothing is played and the handler hears nothing; only the log records
                // it.
                Log.e(TAG, "setPlayUri: " + defaultMsg);
            }
        });
    }

    public void play() {
        controlPoint.execute(new Play(instanceId, avTransport()) {
            @Override
            public void success(ActionInvocation invocation) {
                // Sent only when the renderer confirms the action; the renderer's events may
                // report later state changes separately.
                handler.sendEmptyMessage(PLAY_STATE_PLAYING);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "play: " + defaultMsg);
            }
        });
    }

    public void stop() {
        controlPoint.execute(new Stop(instanceId, avTransport()) {
            @Override
            public void success(ActionInvocation invocation) {
                handler.sendEmptyMessage(PLAY_STATE_STOPPED);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "stop: " + defaultMsg);
            }
        });
    }

    public void getVolume() {
        // Volume is read from RenderingControl version 1, not from AVTransport.
        controlPoint.execute(new GetVolume(instanceId, device.findService(new UDAServiceType("RenderingControl", 1))) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                Message msg = handler.obtainMessage(UPDATE_VOLUME);
                // arg2 carries the level; arg1 stays 0 in the obtained message.
                msg.arg2 = currentVolume;
                // Runs on the library's callback thread; sendToTarget moves the result onto the
                // handler's looper.
                msg.sendToTarget();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "getVolume: " + defaultMsg);
            }
        });
    }
}
