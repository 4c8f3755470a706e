/*
 * Stand-in for uCrop (com.yalantis.ucrop; the served 2.2.0 lacks setHideBottomCrop and
 * setHideBottomScale): carries the source, the destination and the options the callers set to
 * UCropActivity, which crops the image into the destination file.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Intent intent = new Intent();
    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    /**
     * The options travel in the intent, but UCropActivity here reads only the two Uris, so
     * gestures, hidden controls and free-style cropping have no effect, unlike uCrop, whose crop
     * screen applies them.
     */
    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static class Options {
        public static final String EXTRA_ALLOWED_GESTURES = "com.yalantis.ucrop.AllowedGestures";
        public static final String EXTRA_HIDE_BOTTOM_CROP = "com.yalantis.ucrop.HideBottomCrop";
        public static final String EXTRA_HIDE_BOTTOM_SCALE = "com.yalantis.ucrop.HideBottomScale";
        public static final String EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop";

        final Bundle bundle = new Bundle();

        public void setAllowedGestures(int scale, int rotate, int all) {
            bundle.putIntArray(EXTRA_ALLOWED_GESTURES, new int[]{scale, rotate, all});
        }

        public void setHideBottomCrop(boolean hide) {
            bundle.putBoolean(EXTRA_HIDE_BOTTOM_CROP, hide);
        }

        public void setHideBottomScale(boolean hide) {
            bundle.putBoolean(EXTRA_HIDE_BOTTOM_SCALE, hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled);
        }
    }
}
