/* Stand-in for AndroidPdfViewer's listener OnPageErrorListener (com.github.barteksc.pdfviewer, not served). */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
