/*
 * Starts the image preview from a plain activity and checks that the address travels in the
 * intent's imgUrl extra. It then builds the preview from that same intent and checks that a click
 * on the photo view finishes it.
 */
package com.pribetia.live.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pribetia.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat image preview: opened with an image address, closed by a tap on the image. */
@RunWith(RobolectricTestRunner.class)
public class ImgPreviewActivityTest {

    @Test
    public void aTapOnTheImageClosesThePreview() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ImgPreviewActivity.start(chat, "http://127.0.0.1:9/live/chat/img1.png");
        // Robolectric records activities started from the chat instead of launching them, so the
        // preview is built from the recorded intent.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/live/chat/img1.png", intent.getStringExtra("imgUrl"));
        ImgPreviewActivity activity = Robolectric.buildActivity(ImgPreviewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.photo_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
