/*
 * Downloads a URL into the directory held in MainConstants.DOWNLOAD_SAVE_PATH and reports progress
 * through DownloadListener, using one process-wide OkHttpClient behind a double-checked singleton.
 * downloadFile queues the request, so every listener callback runs on OkHttp's worker thread, not
 * the caller's. A readable 2xx response produces downloadStart, one downloading call per chunk,
 * then downloadSuccess. A request failure, an error status or a read error produces downloadFailed
 * instead. downloadFinish follows either outcome. downloadFileWithDialog asks the user first, and
 * the five-argument overload rewrites the shared static save directory before delegating.
 */
package com.pribetia.picsdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.picsdk.R;
import com.pribetia.picsdk.constants.MainConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @desc 下载管理工具.
 */
public class DownloadUtils {

    /**
     * volatile stops other threads from seeing a reference to a partly constructed instance under
     * double-checked locking.
     */
    private static volatile DownloadUtils instance = null;
    private OkHttpClient okHttpClient;

    private DownloadUtils() {
        // All downloads share this client, and with it one connection pool and dispatcher.
        okHttpClient = new OkHttpClient();
    }

    //双重校验锁单例
    public static DownloadUtils getInstance() {
        // The unlocked check skips synchronization once the instance exists, and the inner check
        // stops two threads that both passed it from each creating one.
        if (instance == null) {
            synchronized (DownloadUtils.class) {
                if (instance == null) {
                    instance = new DownloadUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 下载文件
     *
     * @param context         上下文环境
     * @param url             文件下载地址
     * @param fileName        文件名称(若不传则默认从文件url中截取)
     * @param downloadListener 文件下载监听
     */
    public void downloadFileWithDialog(final Context context, final String url, final String fileName, final DownloadListener downloadListener) {
        // No request is made until the positive button is pressed; the negative button only
        // dismisses. The context must be able to host a dialog, such as an Activity.
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile(context, url, fileName, downloadListener);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setTitle(R.string.download_tips)
                .show();
    }


    /**
     * 下载文件
     * 1、fileName为空，默认为从Url中获取的文件名称
     * 2、 fileName 有名称值
     * 3、fileName 为""空值
     * @param context          上下文环境
     * @param url              文件下载地址
     * @param fileName         文件名称(若不传则默认从文件url中截取)
     * @param downloadListener 文件下载监听
     */
    public void downloadFile(final Context context, final String url, final String fileName, final DownloadListener downloadListener) {
        // Without a listener nothing is requested and no error is raised.
        if (downloadListener == null) {
            return;
        }
        // A null, empty or whitespace-only name falls back to the URL's last segment. For example,
        // "  " with a URL ending in /files/a.zip saves as a.zip. isEmpty short-circuits, so trim
        // is never called on null.
        final String saveFileName = TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.trim()) ? getFileNameFromUrl(url) : fileName;
        // HttpUrl.get throws IllegalArgumentException for a malformed URL on the caller's thread,
        // before any callback.
        Request request = new Request.Builder().url(RetrofitFactory.redirect(HttpUrl.get(url))).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The message is the exception's toString followed by a space.
                downloadListener.downloadFailed(e.toString() + " ");
                downloadListener.downloadFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FileOutputStream fos = null;

                // A non-2xx status or a missing body reports downloadFailed then downloadFinish,
                // without any downloadStart.
                if (response.isSuccessful() && response.body() != null) {
                    // Start is reported only once a 2xx response with a body is ready to be read.
                    downloadListener.downloadStart();
                    // try-with-resources closes the body stream, which releases the response.
                    try (InputStream is = response.body().byteStream()) {

                        byte[] buf = new byte[2048];
                        int len, progress = 0;
                        // Creates the save directory on first use.
                        String storagePath = checkFileExist();
                        File file = new File(storagePath, saveFileName);
                        // FileOutputStream replaces any earlier file with the same name.
                        fos = new FileOutputStream(file);
                        // 获取文件总长度
                        long total = response.body().contentLength();
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            progress += len;
                            //计算进度值
                            float rate = (1.0f * progress / total) * 100;
                            Log.d("进度值", String.valueOf(rate));
                            downloadListener.downloading(rate, total, progress);
                        }
                        // Reached only after read returns -1, so the whole body has been written.
                        downloadListener.downloadSuccess(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while reading or writing ends up here, and the partly
                        // written file stays on disk.
                        downloadListener.downloadFailed(e + "");
                    } finally {
                        // fos is still null if the failure happened before the file was opened.
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        downloadListener.downloadFinish();
                    }
                } else {
                    // The body is never read here, so closing the response frees its connection.
                    response.close();
                    // For example, a 404 is reported as "HTTP 404 ".
                    downloadListener.downloadFailed("HTTP " + response.code() + " ");
                    downloadListener.downloadFinish();
                }
            }
        });
    }

    /**
     * 下载文件到指定保存目录
     */
    public void downloadFile(Context context, String savePath, String url, String fileName, DownloadListener downloadListener) {
        // The field is static, so the new path also applies to every later download from any
        // caller.
        MainConstants.DOWNLOAD_SAVE_PATH = savePath;
        downloadFile(context, url, fileName, downloadListener);
    }

    /**
     * 检测文件是否存在
     */
    private String checkFileExist() throws IOException {
        File dir = new File(MainConstants.DOWNLOAD_SAVE_PATH);
        // mkdirs returns false when the directory already exists, and createNewFile then returns
        // false without touching it.
        if (!dir.mkdirs()) {
            dir.createNewFile();

        }
        return dir.getAbsolutePath();
    }

    /**
     * 从下载连接中解析出文件名
     */
    private String getFileNameFromUrl(String url) {
        // Everything after the last slash is kept, so ".../a.zip?x=1" yields "a.zip?x=1". A URL
        // with no slash is returned whole.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public interface DownloadListener {

        /**
         * 开始下载
         */
         void downloadStart();

        /**
         * 下载进度百分比率
         */
         void downloading(float rate, long total, long cur);

        /**
         * 下载成功状态
         */
         void downloadSuccess(String filePath);

        /**
         * 下载失败状态
         */
         void downloadFailed(String msg);

        /**
         * 下载完成后转状态
         */
        void downloadFinish();
    }

}
