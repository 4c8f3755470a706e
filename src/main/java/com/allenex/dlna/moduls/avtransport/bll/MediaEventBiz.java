/*
 * Subscribes to a renderer's GENA events for RenderingControl and AVTransport. It pulls the
 * LastChange XML out of each event, flattens it into name/value pairs, and turns those into
 * handler messages. Each add call makes at most one subscription and records its callback, so
 * removeEvents can end them. A service the device lacks is skipped without notice. The play-state
 * codes match MediaControlBiz's, so both classes can feed one handler.
 */
package com.allenex.dlna.moduls.avtransport.bll;

import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.allenex.dlna.moduls.avtransport.entity.RenderingControlInfo;
import com.allenex.dlna.upnp.UpnpServiceBiz;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.UDAServiceType;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows one renderer's events: RenderingControl changes reach the handler as
 * RENDERING_CHANGE_EVENT with a RenderingControlInfo; AVTransport states as PLAY_STATE_PAUSED,
 * PLAY_STATE_PLAYING or PLAY_STATE_STOPPED.
 */
public class MediaEventBiz {
    public static final int PLAY_STATE_PAUSED = 14;
    public static final int PLAY_STATE_PLAYING = 15;
    public static final int PLAY_STATE_STOPPED = 16;
    public static final int RENDERING_CHANGE_EVENT = 100;
    private static final String TAG = MediaEventBiz.class.getSimpleName();
    /**
     * Duration, in seconds, asked of the renderer for each subscription.
     */
    private static final int SUBSCRIPTION_SECONDS = 600;

    private final Device device;
    private final Handler handler;
    /**
     * Every subscription made, in order, so removeEvents can reach them.
     */
    private final List<SubscriptionCallback> callbacks = new ArrayList<>();

    public MediaEventBiz(Device device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public void addRenderingEvent() {
        subscribe("RenderingControl", new LastChangeListener() {
            @Override
            public void onLastChange(Map<String, String> values) {
                // A fresh info per event. Only the fields present in the event are set, so
                // getValueIsChange tells the handler which ones to apply.
                RenderingControlInfo info = new RenderingControlInfo();
                if (values.containsKey("Volume")) {
                    try {
                        // For example, val="35" gives volume 35. A non-number is logged and leaves
                        // Volume marked unchanged.
                        info.setVolume(Integer.parseInt(values.get("Volume")));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Volume: " + values.get("Volume"));
                    }
                }
                if (values.containsKey("Mute")) {
                    // "1", or "true" in any case, means muted; any other value, such as "0", is
                    // taken as unmuted.
                    info.setMute("1".equals(values.get("Mute")) || "true".equalsIgnoreCase(values.get("Mute")));
                }
                handler.obtainMessage(RENDERING_CHANGE_EVENT, info).sendToTarget();
            }
        });
    }

    public void addAVTransportEvent() {
        subscribe("AVTransport", new LastChangeListener() {
            @Override
            public void onLastChange(Map<String, String> values) {
                // An event without TransportState, such as one carrying only other variables,
                // sends nothing. States other than the three below, such as TRANSITIONING, are
                // ignored too.
                String state = values.get("TransportState");
                if ("PLAYING".equals(state)) {
                    handler.sendEmptyMessage(PLAY_STATE_PLAYING);
                } else if ("PAUSED_PLAYBACK".equals(state)) {
                    handler.sendEmptyMessage(PLAY_STATE_PAUSED);
                } else if ("STOPPED".equals(state)) {
                    handler.sendEmptyMessage(PLAY_STATE_STOPPED);
                }
            }
        });
    }

    /**
     * Ends the subscriptions the add methods made; the renderer's later events no longer reach the
     * handler.
     */
    public void removeEvents() {
        for (SubscriptionCallback callback : callbacks) {
            callback.end();
        }
    }

    private interface LastChangeListener {
        void onLastChange(Map<String, String> values);
    }

    private void subscribe(String serviceType, final LastChangeListener listener) {
        // Only version 1 of the service is looked for.
        Service service = device.findService(new UDAServiceType(serviceType, 1));
        // With the service missing, no subscription is made and no callback is recorded.
        if (service == null) {
            return;
        }
        SubscriptionCallback callback = new SubscriptionCallback(service, SUBSCRIPTION_SECONDS) {
            @Override
            protected void established(GENASubscription subscription) {
                Log.d(TAG, "subscribed " + serviceType);
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                                  String defaultMsg) {
                Log.e(TAG, defaultMsg);
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                // Only the LastChange variable is read; other evented variables in the same
                // notification are ignored.
                StateVariableValue lastChange = subscription.getCurrentValues().get("LastChange");
                if (lastChange != null) {
                    listener.onLastChange(parseLastChange(lastChange.toString()));
                }
            }
        };
        // Recorded before it is executed, so removeEvents reaches it even while the subscription
        // is still pending.
        callbacks.add(callback);
        // Runs asynchronously. established, failed and eventReceived are called on a library
        // thread, so results reach the UI through the handler.
        UpnpServiceBiz.newInstance().getControlPoint().execute(callback);
    }

    /**
     * The "val" of each variable in a LastChange document; of channelled ones, the Master channel.
     */
    static Map<String, String> parseLastChange(String xml) {
        // On malformed XML the exception is logged, and any pairs parsed before the error are
        // still returned.
        Map<String, String> values = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Depth 3 skips the Event root (depth 1) and InstanceID (depth 2). For example,
                // <Event><InstanceID val="0"><Volume channel="Master"
                // val="30"/></InstanceID></Event> yields Volume=30.
                if (type != XmlPullParser.START_TAG || parser.getDepth() < 3) {
                    continue;
                }
                String channel = parser.getAttributeValue(null, "channel");
                String value = parser.getAttributeValue(null, "val");
                // A channel other than Master, such as LF, is dropped. A name that appears twice
                // keeps its last value.
                if (value != null && (channel == null || "Master".equals(channel))) {
                    values.put(parser.getName(), value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "LastChange: " + xml, e);
        }
        return values;
    }
}
