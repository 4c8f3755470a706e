/*
 * Compresses images with Luban and leaves out files under the ignoreBy(200) threshold of 200 KB.
 * Each compressImg overload stores a listener and sets the mode counters. luBanCompress then
 * builds the Luban request, whose OnCompressListener routes results. In single mode each result
 * goes straight to the listener. In list mode results are collected in outputImgList and delivered
 * once the finished count reaches the list size. The File, Uri and String overloads fit the
 * caller's typed listener into one that takes a File. All run state lives in fields, so starting a
 * new run replaces the listener and counters of one still in progress.
 */
package com.pribetia.picsdk.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @描述:图片压缩
 */
public class ImgCompressUtils {

    /**
     * Passed to Luban.with for each request.
     */
    private Context context;

    /**
     * Raw type: it holds a File listener in single mode and a List<File> listener in list mode.
     */
    private LuBanCompressListener luBanCompressListener;
    /**
     * hasCompressCount counts finished files (success or error) in the current run.
     * animCompressCount is the expected total, and singleCompress marks single-file mode.
     */
    private volatile int hasCompressCount = 0;
    private int animCompressCount = 1;
    private boolean singleCompress = true;

    /**
     * Created fresh by each list run; single-file runs leave it as it was.
     */
    private List<File> outputImgList;

    public ImgCompressUtils(Context context) {
        this.context = context;
    }

    /**
     * Puts the instance back into single-file mode before a one-image run.
     */
    private void initCompress() {
        hasCompressCount = 0;
        animCompressCount = 1;
        singleCompress = true;
    }

    /**
     * synchronized so increments from callbacks on different threads are not lost.
     */
    private synchronized void addCompressCount() {
        hasCompressCount++;
    }

    public void compressImg(File file, LuBanCompressListener<File> luBanCompressListener) {
        this.luBanCompressListener = luBanCompressListener;
        initCompress();

        luBanCompress()
                .load(file)
                .launch();

    }

    public void compressImg(Uri uri, final LuBanCompressListener<Uri> luBanCompressListener) {
        this.luBanCompressListener = new LuBanCompressListener<File>() {
            @Override
            public void compressSuccess(File file) {
                // A null file is passed on as a null Uri rather than failing in Uri.fromFile.
                luBanCompressListener.compressSuccess(file == null ? null : Uri.fromFile(file));
            }
        };
        initCompress();

        luBanCompress()
                .load(uri)
                .launch();
    }

    public void compressImg(String filePath, final LuBanCompressListener<String> luBanCompressListener) {
        this.luBanCompressListener = new LuBanCompressListener<File>() {
            @Override
            public void compressSuccess(File file) {
                luBanCompressListener.compressSuccess(file == null ? null : file.getAbsolutePath());
            }
        };
        initCompress();

        luBanCompress()
                .load(filePath)
                .launch();
    }


    /**
     * The counters are set directly, not through initCompress, because list mode needs the list
     * size as its target. They must be set before launch because the callbacks read them. With an
     * empty list the target is 0, which the count passes at its first increment.
     */
    public void compressImg(List<File> fileList, LuBanCompressListener<List<File>> luBanCompressListener) {
        this.luBanCompressListener = luBanCompressListener;
        animCompressCount = fileList.size();
        hasCompressCount = 0;
        singleCompress = false;
        outputImgList = new ArrayList<>();

        luBanCompress()
                .load(fileList)
                .launch();
    }


    private Luban.Builder luBanCompress() {
        return Luban.with(context)
                .ignoreBy(200)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }


                    @Override
                    public void onSuccess(File file) {
                        if (singleCompress) {
                            luBanCompressListener.compressSuccess(file);
                        } else {
                            if (outputImgList == null) {
                                outputImgList = new ArrayList<>();
                            }
                            addCompressCount();
                            outputImgList.add(file);
                            // Example: with 3 files, the listener fires after the third result,
                            // whether that result was a success or an error.
                            if (hasCompressCount == animCompressCount) {
                                luBanCompressListener.compressSuccess(outputImgList);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors also count toward the total, so the list is still delivered. If 1
                        // of 3 files fails, the listener receives 2 files, in the order they
                        // finished.
                        addCompressCount();
                        if (hasCompressCount == animCompressCount) {
                            luBanCompressListener.compressSuccess(outputImgList);
                        }
                    }
                });
    }

    /**
     * 图片压缩监听
     *
     * @param <T> 泛型主要就是选择 集合还是单张 不同情况
     */
    public interface LuBanCompressListener<T> {

        void compressSuccess(T t);

    }


}
