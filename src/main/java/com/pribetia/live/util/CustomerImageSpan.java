package com.pribetia.live.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * The image span that stands for one emoji in chat text.
 */
public class CustomerImageSpan extends ImageSpan {

    public CustomerImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }
}
