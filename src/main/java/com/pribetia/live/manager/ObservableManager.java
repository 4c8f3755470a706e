/*
 * Shared registry mapping flag strings to sets of ObserversResultCall callbacks, with all access
 * guarded by one static lock. Callbacks register under one or more flags, and notifyObserver
 * passes parameters to a registered callback and returns its result. Each flag holds a HashSet, so
 * the same callback added twice under a flag is stored once.
 */
package com.pribetia.live.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ObservableManager<Param, Result> implements ObservableInterface<ObserversResultCall, Param, Result> {

    /**
     * Static, so every ObservableManager instance shares this one lock.
     */
    private static final Object OBJ_LOCK = new Object();
    private HashMap<String, Set<ObserversResultCall>> observableMap = new HashMap<>();
    private static ObservableManager sInstance;

    public static ObservableManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObservableManager();
        }
        return sInstance;

    }


    @Override
    public void registerObserver(String flag, ObserversResultCall observersResultCall) {
        synchronized (OBJ_LOCK) {
            Set<ObserversResultCall> observables;
            // The first registration for a flag creates its set; later ones add to it.
            if (!observableMap.containsKey(flag)) {

                observables = new HashSet<>();
                observableMap.put(flag, observables);
            } else {
                observables = observableMap.get(flag);
            }
            observables.add(observersResultCall);
        }

    }

    @Override
    public void registerObserver(ObserversResultCall observersResultCall, String... flags) {
        synchronized (OBJ_LOCK) {
            Set<ObserversResultCall> observables;


            // Each flag gets the same callback; an empty flags array registers nothing.
            for (int i = 0; i < flags.length; i++) {
                if (!observableMap.containsKey(flags[i])) {

                    observables = new HashSet<>();
                    observableMap.put(flags[i], observables);
                } else {
                    observables = observableMap.get(flags[i]);
                }
                observables.add(observersResultCall);

            }
        }

    }

    @Override
    public void removeObserver(String flag) {
        synchronized (OBJ_LOCK) {
            // Drops the flag together with every callback under it.
            if (observableMap.containsKey(flag)) {
                observableMap.remove(flag);
            }
        }

    }

    @Override
    public void removeObserver(ObserversResultCall observersResultCall) {
        synchronized (OBJ_LOCK) {
            Iterator<String> iterator = observableMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Emptied sets stay in the map, so notifyObserver for that flag then returns null.
                observableMap.get(key).remove(observersResultCall);
            }
        }

    }

    @Override
    public Set<ObserversResultCall> getObserver(String flag) {
        synchronized (OBJ_LOCK) {
            if (observableMap.containsKey(flag)) {
                // Returns the stored set itself, not a copy; null when the flag is absent.
                return observableMap.get(flag);
            }
        }

        return null;
    }

    @Override
    public void clearAllObserver() {
        synchronized (OBJ_LOCK) {
            observableMap.clear();
        }

    }

    @Override
    public Result notifyObserver(String flag, Param... params) {
        synchronized (OBJ_LOCK) {
            if (observableMap.containsKey(flag)) {
                Iterator<ObserversResultCall> observersResultCalls = observableMap.get(flag).iterator();
                // Only one callback runs, the first the HashSet iterator yields, and its result is
                // cast to Result; with several callbacks under a flag, which one runs is not
                // fixed. The call runs while the lock is held.
                if (observersResultCalls.hasNext()) {
                    return (Result) observersResultCalls.next().resultCall(flag, params);
                }
            }
            return null;
        }

    }
}
