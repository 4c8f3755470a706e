/*
 * Stand-in for Cling's org.fourthline.cling.model.gena.GENASubscription (Cling isn't served): a
 * subscription's service and the latest evented values, by variable name.
 */
package org.fourthline.cling.model.gena;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GENASubscription {
    private final Service service;
    private final Map<String, StateVariableValue> currentValues = new ConcurrentHashMap<>();

    public GENASubscription(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }

    public void update(String name, String value) {
        currentValues.put(name, new StateVariableValue(name, value));
    }
}
