/*
 * Displays a PDF stored on external storage using PDFView. start passes a file name as the
 * FILE_URL extra, and onCreate reads it in initData. initViews then binds the views, joins the
 * name onto a fixed download folder and hands the File to displayFromFile, which configures and
 * starts the load. The activity registers itself as the page-change, load and page-error listener.
 * The back icon finishes the activity.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetia.basecomponent.utils.StatusBarUtil;
import com.pribetia.life.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class CommonPdfViewerActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, View.OnClickListener {

    /**
     * 待查看pdf的文件路径
     */
    public static final String FILE_URL = "fileUrl";
    // PDFView
    private PDFView pdfView;

    /**
     * File name read from the FILE_URL extra. It is appended to a folder path, not used as a URL.
     */
    private String pdfUrl;
    private LinearLayout toolbaractivityaddetail;
    private ImageView ivadback;
    private TextView tvwebtitle;
    private ImageView ivsearch;
    private ImageView ivshare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_activity_common_pdfviewer);

        // Runs before initViews because initViews builds the file path from pdfUrl.
        initData();
        initViews();
        // Needs toolbaractivityaddetail, which initViews assigns, so this call cannot move
        // earlier.
        StatusBarUtil.setPaddingSmart(this, toolbaractivityaddetail);
        initEvents();
    }

    private void initViews() {
        ivadback = (ImageView) findViewById(R.id.iv_ad_back);
        tvwebtitle = (TextView) findViewById(R.id.tv_web_title);
        ivsearch = (ImageView) findViewById(R.id.iv_search);
        ivshare = (ImageView) findViewById(R.id.iv_share);
        toolbaractivityaddetail = (LinearLayout) findViewById(R.id.toolbar_activity_ad_detail);
        pdfView = (PDFView) findViewById(R.id.pdfView);

        // Replaces this thread's StrictMode policy with one that permits every operation, so
        // nothing done on the main thread afterwards is flagged or penalised by StrictMode.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Example: a pdfUrl of report.pdf resolves to the external storage root followed by
        // /yjrc/DOWNLOAD/report.pdf.
        String urlString = Environment.getExternalStorageDirectory() + "/yjrc/DOWNLOAD/" + pdfUrl;
        File file = new File(urlString);
        displayFromFile(file);
    }

    private void initData() {
        pdfUrl = getIntent().getStringExtra(FILE_URL);
    }

    /**
     * 显示本地的pdf文件
     */
    private void displayFromFile(File file) {
        try {
            // Opens at page 0 with swiping off, annotations rendered, a scroll handle and 10 dp
            // between pages. The catch only prints exceptions thrown while configuring or starting
            // the load.
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableSwipe(false)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    // in dp
                    .onPageError(this)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void initEvents() {
        ivadback.setOnClickListener(view -> finish());
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    public static void start(Context context, String pdfUrl) {
        Intent intent = new Intent(context, CommonPdfViewerActivity.class);
        intent.putExtra(FILE_URL, pdfUrl);
        context.startActivity(intent);
    }
}
