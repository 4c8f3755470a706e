/*
 * Tests how RequirePermissionActivity finishes: with OK after a full launch, and cancelled when
 * one of the two permissions it asks for is denied.
 */
package com.pribetia.live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The camera permission screen a host starts for a result before the camera is used. */
@RunWith(RobolectricTestRunner.class)
public class RequirePermissionActivityTest {

    @Test
    public void aCameraThatOpensFinishesAtOnceWithOk() {
        // setup() runs the whole launch, and the activity must already be finishing with
        // RESULT_OK.
        RequirePermissionActivity activity = Robolectric.buildActivity(RequirePermissionActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedStoragePermissionFinishesCancelled() {
        // Only the activity is built and nothing is started, so the result comes from this direct
        // permission callback alone. The camera is granted and storage denied, which must give
        // RESULT_CANCELED.
        RequirePermissionActivity activity = Robolectric.buildActivity(RequirePermissionActivity.class).get();
        activity.onRequestPermissionsResult(10011, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
