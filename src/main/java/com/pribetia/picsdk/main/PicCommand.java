/*
 * Public entry point: the caller passes an action code, an output type or extra argument, an
 * Activity and a callback, and the request is dispatched to ActionCommon. Only one callback is
 * held at a time. Each request replaces it, and every result later delivered through setHandleData
 * goes to the callback of the most recent request.
 */
package com.pribetia.picsdk.main;

import android.app.Activity;

import java.util.Map;

/**
 * 1拍照
 * 2编辑
 * 3扫码
 */
public class PicCommand {

    public static final int TAKE_PIC_ACTION = 1;        //功能类型：拍照
    public static final int EDIT_PIC_ACTION = 2;        //功能类型：编辑
    public static final int SWEEP_CODE_ACTION = 3;      //功能类型：二维码扫码
    public static final int CHOOSE_PIC_ACTION = 4;      //功能类型：图片选择（相册选择）
    public static final int CHOOSE_FILE_ACTION = 5;     //功能类型：文件选择
    public static final int DOWNLOAD_FILE_ACTION = 6;   //功能类型：文件下载
    public static final int CHOOSE_VIDEO_ACTION = 7;    //功能类型：视频选择

    /**
     * Values read by BaseCommand.setData; any other value is treated as a byte array.
     */
    public static final int FILE_TYPE = 10;             //数据回调的类型 文件类型
    public static final int BYTEARRAY_TYPE = 30;        //数据回调的类型 字节数组类型
    public static final int PATH_TYPE = 20;             //数据回调的类型 路径地址类型
    public static final int BASE_64 = 40;               //数据回调的类型 base64类型

    private static class PicSdkHolder {
        private static PicCommand Instance = new PicCommand();
    }

    public static PicCommand getInstance() {
        return PicSdkHolder.Instance;
    }

    /**
     * Must be set before any result arrives, because setHandleData calls it with no null check.
     */
    private PicDataCallback picDataCallback;

    /**
     * 处理请求
     *
     * @param actionType 类型
     */
    public void handleAction(int actionType, Object outputType, Activity activity, PicDataCallback callback) {
        // The Activity and callback are stored before dispatch, so they stay set even when an
        // unknown code then throws.
        ActionCommon.getInstance().initActivity(activity);
        this.picDataCallback = callback;

        if (actionType == TAKE_PIC_ACTION) {
            ActionCommon.getInstance().takePhoto(BYTEARRAY_TYPE);
        } else if (actionType == EDIT_PIC_ACTION) {
            ActionCommon.getInstance().editPic(BYTEARRAY_TYPE);
        } else if (actionType == SWEEP_CODE_ACTION) {
            ActionCommon.getInstance().sweepCode();
        } else if (actionType == CHOOSE_PIC_ACTION) {

            ActionCommon.getInstance().choosePhoto(BYTEARRAY_TYPE, 9);
        } else if (actionType == CHOOSE_FILE_ACTION) {
            ActionCommon.getInstance().chooseFile(BYTEARRAY_TYPE, (String[]) outputType);
        } else if (actionType == DOWNLOAD_FILE_ACTION) {
            ActionCommon.getInstance().downloadFile(BYTEARRAY_TYPE, (Map) outputType);
        } else {
            throw new SecurityException("actionCode 不属于执行范围的值");
        }

    }

    /**
     * An int argument selects this overload over the Object one, because an exact primitive match
     * beats boxing. It passes the output type through but has no file or download branch.
     */
    public void handleAction(int actionType, @DataType int outputType, Activity activity, PicDataCallback callback) {
        ActionCommon.getInstance().initActivity(activity);
        this.picDataCallback = callback;

        if (actionType == TAKE_PIC_ACTION) {
            ActionCommon.getInstance().takePhoto(outputType);
        } else if (actionType == EDIT_PIC_ACTION) {
            ActionCommon.getInstance().editPic(outputType);
        } else if (actionType == SWEEP_CODE_ACTION) {
            ActionCommon.getInstance().sweepCode();
        } else if (actionType == CHOOSE_PIC_ACTION) {

            ActionCommon.getInstance().choosePhoto(outputType, 9);
        } else if (actionType == CHOOSE_VIDEO_ACTION) {
            ActionCommon.getInstance().chooseVideo(outputType);
        } else {
            throw new SecurityException("actionCode 不属于执行范围的值");
        }

    }


    /**
     * A negative count becomes 9 inside ActionCommon.
     */
    public void choosePic(Activity activity,int count,int outputType,PicDataCallback callback){
        this.picDataCallback = callback;
        ActionCommon.getInstance().initActivity(activity);
        ActionCommon.getInstance().choosePhoto(outputType, count);
    }

    /**
     * Package-private; ActionCommon.getData calls it for each delivered result.
     */
    void setHandleData(Object data) {
        picDataCallback.getPicData(data);
    }
}
