/*
 * Modal dialog that downloads one file through DownloadUtils and shows its progress. onCreate
 * inflates the layout, binds the views, starts the download at once and makes the dialog
 * non-cancelable. Progress and failure updates are posted to the UI thread of the context cast to
 * Activity, so the context must be an Activity. Success and finish go straight to
 * DownloadFinishListener on whatever thread DownloadUtils uses, and show() stretches the window to
 * full width.
 */
package com.pribetia.picsdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.utils.DownloadUtils;

import java.util.Locale;

/**
 * 下载文件Dialog
 *
 */
public class DownloadDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView tvPercent;
    private TextView tvTotal;

    /**
     * Path from the last successful download.
     */
    private String outputFilePath;

    private DownloadFinishListener downloadFinishListener;

    private Context context;

    private String url;

    private String fileName;

    public DownloadDialog(Context context, String url, String fileName, DownloadFinishListener downloadFinishListener) {
       // Uses the DownloadDialog style; the listener, url and name are stored only by this
       // constructor.
       this(context, R.style.DownloadDialog);
       this.downloadFinishListener = downloadFinishListener;
       this.context = context;
       this.url = url;
       this.fileName = fileName;
    }

    public DownloadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DownloadDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initViews();
        initEvents();
        // With cancelling disabled, only the listener's finish path closes the dialog.
        setCancelable(false);
    }

    private void initViews() {
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        tvTotal = (TextView) findViewById(R.id.tv_download_length);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        progressBar.setMax(100);
    }

    private void initEvents() {
        // The download starts when the dialog is first created, which happens on its first show;
        // showing it again does not restart the download.
        DownloadUtils.getInstance().downloadFile(getContext(), url, fileName, new DownloadUtils.DownloadListener() {
            @Override
            public void downloading(float progress, long total, long current) {
                // progress is truncated to an int and is expected to be between 0 and 100,
                // matching the bar's maximum.
                Log.d("progress值", (int) progress +" ");
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 24){
                            progressBar.setProgress((int) progress, true);
                        }else {
                            progressBar.setProgress((int) progress);
                        }
                        // Bytes are shown as megabytes. For example, 5242880 of 10485760 appears
                        // as "5.00M / 10.00M"; Locale.CHINA keeps '.' as the decimal point.
                        tvTotal.setText(String.format(Locale.CHINA, "%.2fM / %.2fM",current / 1024f / 1024f, total / 1024f / 1024f));
                    }
                });
            }

            @Override
            public void downloadStart() {

            }

            @Override
            public void downloadSuccess(String filePath) {
                outputFilePath = filePath;
                // Runs on the downloader's thread, not the UI thread.
                downloadFinishListener.downloadFinished(filePath);
            }

            @Override
            public void downloadFailed(final String errorMsg) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "下载失败！" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void downloadFinish() {
                // In DataActivity this dismisses the dialog and closes the activity.
                downloadFinishListener.finish();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show(), giving a centred window at full
        // width whose height wraps its content.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

    public interface DownloadFinishListener {
        void downloadFinished(String filePath);

        void finish();
    }
}
