/*
 * Stand-in for Cling's org.fourthline.cling.controlpoint.SubscriptionCallback (Cling isn't
 * served): subscribes to a service's GENA events (through a CyberLink stand-in control point of its
 * own) and hands each evented value to eventReceived, until end().
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

public abstract class SubscriptionCallback implements Runnable {
    protected final Service service;
    protected final int requestedDurationSeconds;
    private final org.cybergarage.upnp.ControlPoint events = new org.cybergarage.upnp.ControlPoint();

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() {
        return service;
    }

    @Override
    public void run() {
        GENASubscription subscription = new GENASubscription(service);
        events.addEventListener((sid, seq, varName, value) -> {
            subscription.update(varName, value);
            eventReceived(subscription);
        });
        if (events.subscribe(service.getCyberLinkService())) {
            established(subscription);
        } else {
            failed(subscription, null, null, "Subscription failed: " + service.getServiceType());
        }
    }

    /** Ends the subscription: the service is unsubscribed and no more events arrive. */
    public synchronized void end() {
        events.stop();
    }

    protected abstract void established(GENASubscription subscription);

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                                   String defaultMsg);

    protected abstract void eventReceived(GENASubscription subscription);
}
