/*
 * Keeps, for each registered observer, its public @Network methods that take exactly one NetType.
 * init hooks one connectivity broadcast receiver onto the Application, and each broadcast works
 * out the current NetType and passes it to post, which calls the matching methods. Nothing is
 * delivered until init has run, and registering the same observer again replaces its method list.
 */
package com.pribetia.netlibrary;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pribetia.netlibrary.annotation.Network;
import com.pribetia.netlibrary.type.NetType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the device's connectivity and, on each change, calls the registered observers'
 * {@link Network} methods whose type matches the new network (AUTO methods on every change).
 */
public class NetworkManager {

    private static final NetworkManager DEFAULT = new NetworkManager();

    /**
     * Guarded by this; a LinkedHashMap, so post calls observers in registration order.
     */
    private final Map<Object, List<Method>> observers = new LinkedHashMap<>();
    private Application application;

    public static NetworkManager getDefault() {
        return DEFAULT;
    }

    /** Starts watching; later calls keep the first registration. */
    public synchronized void init(Application application) {
        // A later init, even with another Application, returns here, so at most one receiver is
        // registered.
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                post(netType(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void registerObserver(Object observer) {
        List<Method> methods = new ArrayList<>();
        // getMethods sees public methods only, inherited ones included; other @Network methods are
        // skipped silently, and an observer without any is kept with an empty list.
        for (Method method : observer.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(Network.class) && params.length == 1 && params[0] == NetType.class) {
                methods.add(method);
            }
        }
        observers.put(observer, methods);
    }

    public synchronized void unRegisterObserver(Object observer) {
        observers.remove(observer);
    }

    /** The network the device is on now. */
    public static NetType netType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet for one, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }

    private void post(NetType netType) {
        Map<Object, List<Method>> now;
        synchronized (this) {
            // Copying under the lock and calling outside it lets an observer register or
            // unregister from its callback without changing this pass.
            now = new LinkedHashMap<>(observers);
        }
        for (Map.Entry<Object, List<Method>> entry : now.entrySet()) {
            for (Method method : entry.getValue()) {
                NetType wanted = method.getAnnotation(Network.class).netType();
                if (wanted == NetType.AUTO || wanted == netType) {
                    try {
                        method.invoke(entry.getKey(), netType);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown inside an observer method arrives as
                        // InvocationTargetException and is rethrown here, so later observers miss
                        // this change.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
