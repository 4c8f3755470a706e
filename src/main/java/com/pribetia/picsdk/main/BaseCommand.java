/*
 * Base for request commands: it turns a result given as a Uri, a path string, a File or a list of
 * Files into the caller's chosen format and delivers it through ActionCommon.getData. setData
 * picks the conversion by output type: File objects, absolute paths, Base64 strings or byte
 * arrays. Byte arrays are also the fallback for unknown types. Conversion errors are printed and
 * mostly reported as a null delivery. When reading a single file's bytes fails, nothing is
 * delivered.
 */
package com.pribetia.picsdk.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.UriUtils;
import com.pribetia.picsdk.view.activity.DataActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommand implements HandlePicCallback {
    protected Activity context;
    /**
     * Intent aimed at DataActivity, built once per command and exposed to subclasses through this
     * protected field.
     */
    protected Intent intent;

    public BaseCommand(Activity context, ActionInterface actionInterface) {
        this.context = context;
        intent = new Intent(context, DataActivity.class);

    }

    @Override
    public void file2Byte(Object object) {
        // A Uri is resolved through UriUtils; any other object type leaves file null and leads to
        // a null delivery.
        File file = null;
        if (object instanceof Uri) {
            file = UriUtils.uri2File((Uri) object);
        } else if (object instanceof String) {
            file = new File((String) object);
        } else if (object instanceof File) {
            file = (File) object;
        }

        if (file != null && file.exists()) {
            sendData2Js(file);
        } else {
            ActionCommon.getInstance().getData(null);
        }
    }

    @Override
    public void file2Byte(List<File> pathList) {
        // Files that are null, missing or unreadable are skipped, so the delivered list can be
        // shorter than the input, or empty, and it is delivered even then.
        List<byte[]> byteList = new ArrayList<>();
        for (File file : pathList) {
            if (file == null || !file.exists() || TextUtils.isEmpty(file.getPath())) {
                continue;
            }
            try (FileInputStream inputStream = new FileInputStream(file)) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452
                // bytes before read returns -1.
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                byteList.add(outputStream.toByteArray());
                inputStream.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ActionCommon.getInstance().getData(byteList);
        Log.d("选择图片地址", byteList + " ");
    }

    public String fileToBase64(File file) {
        String base64 = null;
        try (InputStream in = new FileInputStream(file)) {
            // Sizes the buffer by available() and encodes the bytes that one read returns; on an
            // exception null is returned, and in list mode it becomes that entry.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * 读取文件字节并回调给调用方
     */
    private void sendData2Js(File file) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            // The timing covers only the getData call, which runs the caller's callback
            // synchronously.
            long pstart = System.currentTimeMillis();
            ActionCommon.getInstance().getData(outputStream.toByteArray());
            inputStream.close();
            outputStream.close();
            Log.d("数据处理完成", "完成" + (System.currentTimeMillis() - pstart));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setData(Object data, int outputType) {
        // Relies on unchecked casts: list elements are checked only when a loop uses them as File,
        // so a wrong element type throws inside the try and leads to a null delivery.
        switch (outputType) {
            case PicCommand.FILE_TYPE:      //文件
                // The list is forwarded as it is, with no element check; a non-list must be a
                // String path, or the cast fails and null is delivered.
                if (data instanceof List) {
                    try {
                        List<File> list = (List) data;
                        ActionCommon.getInstance().getData(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                } else {
                    try {
                        ActionCommon.getInstance().getData(new File((String) data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                }
                break;

            case PicCommand.BYTEARRAY_TYPE:     //字节流
                if (data instanceof List) {
                    // The explicit List<File> cast picks the list overload. Without it, the Object
                    // overload would receive the list, find no matching type and deliver null.
                    file2Byte((List<File>) data);
                } else {
                    file2Byte(data);
                }
                break;
            case PicCommand.PATH_TYPE:          //路径
                if (data instanceof List) {
                    try {
                        List<File> list = (List) data;
                        List resultList = new ArrayList();
                        for (File file : list) {
                            resultList.add(file.getAbsolutePath());
                            Log.d("路径返回类型", file.getAbsolutePath() + " ");
                        }
                        ActionCommon.getInstance().getData(resultList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                } else {
                    // A non-list value is forwarded unchanged, whatever its type.
                    ActionCommon.getInstance().getData(data);
                }
                break;
            case PicCommand.BASE_64:          //base64
                if (data instanceof List) {      //多个文件
                    try {
                        List<File> list = (List) data;
                        List resultList = new ArrayList();
                        for (File file : list) {
                            resultList.add(fileToBase64(file));
                        }
                        ActionCommon.getInstance().getData(resultList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                } else {
                    try {
                        ActionCommon.getInstance().getData(fileToBase64(new File((String) data)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                }
                break;
            // Unknown output types fall back to byte-array delivery.
            default:
                if (data instanceof List) {
                    file2Byte((List<File>) data);
                } else {
                    file2Byte(data);
                }
                break;
        }
    }


    protected void showToast(String content) {
        // Without an Activity there is nothing to show the toast on.
        if (context == null) {
            return;
        }
        // Null or empty text is replaced by a single space.
        if (TextUtils.isEmpty(content)) {
            content = " ";
        }
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
