/*
 * Stand-in for SoulPermission (com.qw.soul:soulpermission, not served). Checks the framework's
 * permission state; what is not granted yet is asked for through the activity on top (a headless
 * fragment calls requestPermissions), and the answer comes from the result the framework gives.
 * The application is the process's current one; the top activity is followed from the first call
 * on, which InitProvider (in the manifest) makes when the application starts.
 */
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class SoulPermission {
    private static final SoulPermission INSTANCE = new SoulPermission();
    private Application application;
    private Activity top;

    public static SoulPermission getInstance() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null && app != INSTANCE.application) {
                INSTANCE.application = app;
                INSTANCE.top = null;
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, Bundle b) { INSTANCE.top = a; }
                    public void onActivityStarted(Activity a) { }
                    public void onActivityResumed(Activity a) { INSTANCE.top = a; }
                    public void onActivityPaused(Activity a) { }
                    public void onActivityStopped(Activity a) { }
                    public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                    public void onActivityDestroyed(Activity a) { if (INSTANCE.top == a) INSTANCE.top = null; }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return INSTANCE;
    }

    public void checkAndRequestPermission(String name, final CheckRequestPermissionListener listener) {
        checkAndRequestPermissions(Permissions.build(name), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] all) {
                listener.onPermissionOk(all[0]);
            }

            @Override
            public void onPermissionDenied(Permission[] refused) {
                listener.onPermissionDenied(refused[0]);
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        String[] names = permissions.getPermissionsString();
        Context context = top != null ? top : application;
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = context == null ? PackageManager.PERMISSION_DENIED : context.checkSelfPermission(names[i]);
        }
        if (allGranted(results) || top == null) {
            answer(names, results, listener);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.names = names;
        fragment.listener = listener;
        top.getFragmentManager().beginTransaction().add(fragment, "soul_permission").commitAllowingStateLoss();
    }

    private static boolean allGranted(int[] results) {
        for (int r : results) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static void answer(String[] names, int[] results, CheckRequestPermissionsListener listener) {
        Permission[] all = new Permission[names.length];
        List<Permission> refused = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            all[i] = new Permission(names[i], results[i]);
            if (!all[i].isGranted()) {
                refused.add(all[i]);
            }
        }
        if (refused.isEmpty()) {
            listener.onAllPermissionOk(all);
        } else {
            listener.onPermissionDenied(refused.toArray(new Permission[0]));
        }
    }

    /** Asks the user on behalf of the caller and answers with the framework's result. */
    public static class RequestFragment extends Fragment {
        String[] names;
        CheckRequestPermissionsListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (names == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(names, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (grantResults.length != names.length) {
                grantResults = new int[names.length];
                java.util.Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            }
            answer(names, grantResults, listener);
        }
    }

    /** Opens this app's page in the system settings, where the user grants what was refused. */
    public void goPermissionSettings() {
        Context context = top != null ? top : application;
        android.content.Intent intent = new android.content.Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", context.getPackageName(), null));
        if (top == null) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
