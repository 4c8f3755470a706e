/*
 * Returns a permission outcome to its caller through setResult. onCreate immediately calls
 * requirePermission, which finishes with RESULT_OK when PermissionsChecker.checkIsCameraOpen()
 * returns true and otherwise requests camera and storage permissions under code 10011.
 * onRequestPermissionsResult turns the answer to that code into RESULT_OK or RESULT_CANCELED and
 * finishes.
 */
package com.pribetia.live.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class RequirePermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requirePermission();
    }

    public void requirePermission() {
        if (PermissionsChecker.checkIsCameraOpen()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 10011);
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first two results, camera and write storage in request order, decide the
        // outcome, and the read-storage result is not checked. Any other request code leaves the
        // activity open.
        if (requestCode == 10011) {
            // 请求被中断时结果数组可能为空
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
