/*
 * Runs one media or file action chosen by the launching intent: picking pictures or a video,
 * scanning a code, taking a photo, choosing any file, picking and cropping one picture, or
 * downloading a file behind a progress dialog. initViews reads the action code and options from
 * the bundle stored under "actionName", and initEvents then opens the matching screen using the
 * action code as request code. onActivityResult routes each answer: single pictures and photos
 * pass through crop, while crops and multi-picks are compressed first. Results go to
 * ActionCommon.setData keyed by action code, and then the activity finishes. currentImageFile
 * links capture, crop and compression, so getImageFile must run before each of those steps.
 */
package com.pribetia.picsdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.blankj.utilcode.util.UriUtils;
import com.pribetia.picsdk.R;
import com.pribetia.picsdk.bean.CommandParamsBean;
import com.pribetia.picsdk.main.ActionCommon;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.utils.FileProviderUtils;
import com.pribetia.picsdk.utils.ImgCompressUtils;
import com.pribetia.picsdk.view.dialog.DownloadDialog;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照，选择图片，图片编辑，获取二维码，选择文件
 *
 */
public class DataActivity extends Activity {

    /**
     * Stays -1 when no bundle supplies a code; initEvents then opens nothing, and the activity
     * waits until it is touched or closed.
     */
    private int actionCode = -1;

    /**
     * If the bundle is present, this default is replaced by Bundle.getInt, which yields 0 for a
     * missing key.
     */
    private int outputDataType = PicCommand.BYTEARRAY_TYPE;

    /**
     * Shared by camera capture, crop output and crop compression; every getImageFile call points
     * it at a new timestamp-named file.
     */
    private File currentImageFile;

    /**
     * Null unless the bundle or the params bean supplies it.
     */
    private String[] chooseType;

    /**
     * Upper limit for the multi-picture gallery.
     */
    private int chooseCount = 9;

    private ImgCompressUtils imgCompressUtils;

    /**
     * When present, its values replace every value read from the plain bundle keys, including
     * chooseCount and chooseType.
     */
    private CommandParamsBean commandParamsBean;

    /**
     * Created on the first downloadFile call and reused afterwards.
     */
    private DownloadDialog downloadDialog;

    /**
     * Download source and target name; only the params bean sets them.
     */
    private String fileUrl;

    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        // Parameters must be read before initEvents, because the screen it opens depends on
        // actionCode.
        initViews();
        initEvents();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press anywhere on this activity's own window closes it; returning false leaves the
        // event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return false;
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        imgCompressUtils = new ImgCompressUtils(this);
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("actionName")) {
                Bundle b = intent.getBundleExtra("actionName");
                if (b != null) {
                    actionCode = b.getInt("actionCode");
                    outputDataType = b.getInt("outputDataType");
                    // Passing the current value as the default keeps 9 when the key is absent,
                    // unlike the two getInt calls above, which fall back to 0.
                    chooseCount = b.getInt("chooseCount", chooseCount);
                    if (b.containsKey("chooseType")) {
                        chooseType = b.getStringArray("chooseType");
                    }
                    if (b.containsKey(CommandParamsBean.getKey())) {
                        commandParamsBean = (CommandParamsBean) b
                                .getParcelable(CommandParamsBean.getKey());
                        if (commandParamsBean != null) {
                            // The bean wins over the plain keys. For example, a bundle with
                            // actionCode 1 and a bean carrying 2 runs action 2.
                            actionCode = commandParamsBean.getActionCode();
                            outputDataType = commandParamsBean.getOutputDateType();
                            chooseCount = commandParamsBean.getChooseCount();
                            fileUrl = commandParamsBean.getDownloadUrl();
                            fileName = commandParamsBean.getDownloadFileName();
                            chooseType = commandParamsBean.getChooseType();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each branch passes actionCode as its request code so onActivityResult can route the answer;
     * the capture branch passes TAKE_PIC_ACTION, which equals actionCode there.
     */
    private void initEvents() {
        if (actionCode != -1) {
            if (actionCode == PicCommand.CHOOSE_PIC_ACTION) {
                Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .maxSelectable(chooseCount)
                        .thumbnailScale(0.85f)
                        .imageEngine(new PicassoEngine())
                        .forResult(actionCode);
            } else if (actionCode == PicCommand.SWEEP_CODE_ACTION) {
                Intent ca = new Intent(this, CaptureActivity.class);
                startActivityForResult(ca, actionCode);
            } else if (actionCode == PicCommand.TAKE_PIC_ACTION) {
                Intent t = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image into the new file from getImageFile, shared
                // through a content Uri, and the TAKE_PIC_ACTION result later crops
                // currentImageFile.
                t.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(this, getImageFile()));
                startActivityForResult(t, PicCommand.TAKE_PIC_ACTION);
            } else if (actionCode == PicCommand.CHOOSE_FILE_ACTION) {
                chooseFile();
            }
            if (actionCode == PicCommand.EDIT_PIC_ACTION) {
                choosePicAndEdit();
            } else if (actionCode == PicCommand.DOWNLOAD_FILE_ACTION) {
                downloadFile();
            } else if (actionCode == PicCommand.CHOOSE_VIDEO_ACTION) {
                Matisse.from(this)
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .maxSelectable(1)
                        .thumbnailScale(0.85f)
                        .imageEngine(new PicassoEngine())
                        .forResult(actionCode);
            }
        }
    }

    /**
     * 调用系统文件选择器（不限文件类型）
     */
    private void chooseFile() {
        Intent mime = new Intent(Intent.ACTION_GET_CONTENT);
        mime.addCategory(Intent.CATEGORY_OPENABLE);
        mime.setType("*/*");

        // chooseType 目前未用于过滤文件类型
        String[] mimeTypes = new String[chooseType == null ? 0 : chooseType.length];

        for (int i = 0; i < mimeTypes.length; i++) {
        }

        // If no app can handle the intent, startActivityForResult throws; the toast is shown and
        // the activity stays open.
        try {
            startActivityForResult(mime, PicCommand.CHOOSE_FILE_ACTION);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择图片并编辑
     */
    private void choosePicAndEdit() {
        // One selection only, because the EDIT_PIC_ACTION result crops just the first Uri.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(1)
                .thumbnailScale(0.85f)
                .imageEngine(new PicassoEngine())
                .forResult(actionCode);
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        if (downloadDialog == null) {
            // downloadFinished stores the path under actionCode, and finish dismisses the dialog
            // and closes this activity, so the caller receives the data before the screen goes
            // away.
            downloadDialog = new DownloadDialog(this, fileUrl, fileName, new DownloadDialog.DownloadFinishListener() {
                @Override
                public void downloadFinished(String filePath) {
                    ActionCommon.getInstance().setData(actionCode, filePath);
                }

                @Override
                public void finish() {
                    downloadDialog.dismiss();
                    DataActivity.this.finish();
                }
            });
        }
        downloadDialog.show();
    }

    /**
     * 裁切图片
     *
     * @param uri 源Uri
     */
    private void crop(Uri uri) {
        // The crop output goes to a new file, which replaces currentImageFile. For example, after
        // a photo is saved to A.jpg, crop makes B.jpg, and the crop result compresses B.jpg rather
        // than A.jpg.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(getImageFile()));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        options.setHideBottomCrop(true);//隐藏底部裁切按钮
        options.setHideBottomScale(true);
        // The crop frame cannot be resized freely.
        options.setFreeStyleCropEnabled(false);
        uCrop.withOptions(options);
        // Starts the crop screen with request code UCrop.REQUEST_CROP, which onActivityResult
        // handles.
        uCrop.start(this);
    }

    /**
     * 图片文件
     *
     * @return File
     */
    private File getImageFile() {
        // Creates the file in the external storage root. A failed createNewFile is only printed,
        // and the file is still returned; when storage is not mounted, null is returned and
        // currentImageFile keeps its previous value.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            currentImageFile = new File(Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis() + ".jpg");
            try {

                currentImageFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return currentImageFile;
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any answer that matches no branch, including a cancelled one, just finishes the
        // activity.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PicCommand.CHOOSE_PIC_ACTION && resultCode == RESULT_OK && data != null) {
            List<Uri> list = Matisse.obtainResult(data);
            // One picture is cropped and, after compression, reported under actionCode; several
            // are converted to files, compressed together and reported as a list under
            // CHOOSE_PIC_ACTION.
            if (list.size() == 1) {
                crop(list.get(0));
            } else {
                List<File> files = new ArrayList<>();
                for (Uri uri : list) {
                    files.add(UriUtils.uri2File(uri));
                }
                imgCompressUtils.compressImg(files, new ImgCompressUtils.LuBanCompressListener<List<File>>() {
                    @Override
                    public void compressSuccess(List<File> filePaths) {
                        ActionCommon.getInstance().setData(PicCommand.CHOOSE_PIC_ACTION, filePaths);
                        DataActivity.this.finish();
                    }
                });
            }
        } else if (requestCode == PicCommand.SWEEP_CODE_ACTION && resultCode == RESULT_OK && data != null) { //扫码返回
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                // With no extras, the method returns without finishing.
                return;
            }

            // The scanner's text is read from the "result" key, and an empty string is used when
            // the key is missing.
            String qrcode = bundle.getString("result", "");
            Log.d("二维码资源_1", qrcode);
            ActionCommon.getInstance().setData(PicCommand.SWEEP_CODE_ACTION, qrcode);
            finish();
        } else if (requestCode == PicCommand.TAKE_PIC_ACTION && resultCode == RESULT_OK) {
            // data is not checked, since with EXTRA_OUTPUT the image is already in
            // currentImageFile.
            crop(Uri.fromFile(currentImageFile));
        } else if (requestCode == PicCommand.EDIT_PIC_ACTION && resultCode == RESULT_OK && data != null) { //图片编辑
            List<Uri> list = Matisse.obtainResult(data);
            crop(list.get(0));

        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) { //图片裁切
            // Compresses the crop output held in currentImageFile and reports the absolute path of
            // the compressed file.
            imgCompressUtils.compressImg(currentImageFile, new ImgCompressUtils.LuBanCompressListener<File>() {
                @Override
                public void compressSuccess(File t) {
                    ActionCommon.getInstance().setData(actionCode, t.getAbsolutePath());
                    DataActivity.this.finish();
                }
            });
        } else if (requestCode == PicCommand.CHOOSE_FILE_ACTION && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Hands on a File object, not a path string.
            ActionCommon.getInstance().setData(actionCode, UriUtils.uri2File(data.getData()));
            finish();
        } else if (requestCode == PicCommand.CHOOSE_VIDEO_ACTION && resultCode == RESULT_OK && data != null) {
            List<Uri> list = Matisse.obtainResult(data);
            // Handed on as a path, like the picture results, so that every output type converts it.
            File video = UriUtils.uri2File(list.get(0));
            ActionCommon.getInstance().setData(actionCode, video == null ? null : video.getAbsolutePath());
            finish();
        } else {
            finish();
        }
    }

    public class MimeTypes {
        public static final String APK = "application/vnd.android.package-archive";
        public static final String EXE = "application/octet-stream";

        public static final String PDF = "application/pdf";

        /**
         * Holds two type strings separated by a space.
         */
        public static final String XLS = "application/vnd.ms-excel application/x-excel";
        public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

        public static final String DOC = "application/msword";
        public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

        public static final String PPT = "application/vnd.ms-powerpoint";
        public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    }
}
