/* Stand-in for AndroidPdfViewer's DefaultScrollHandle (not served): the page scroll handle, drawn by nobody here. */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
