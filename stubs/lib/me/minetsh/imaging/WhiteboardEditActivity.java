/*
 * Stand-in for the whiteboard of the customised Imaging library (me.minetsh.imaging, not served):
 * IMGEditActivity's drawing on a blank white board, saved as JPEG to the extra IMAGE_SAVE_PATH.
 */
package me.minetsh.imaging;

import android.graphics.Bitmap;

public class WhiteboardEditActivity extends IMGEditActivity {

    @Override
    protected Bitmap loadImage() {
        return blank(720, 1080);
    }
}
