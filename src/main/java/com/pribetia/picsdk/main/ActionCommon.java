/*
 * Routes picker, camera, edit, scan, video, file and download requests to command objects that are
 * created on first use, and routes their results back out. A command is built with the Activity
 * last passed to initActivity and is then reused. The shared outputType field remembers the format
 * of the latest request. When a result arrives through setData, the command tied to the action
 * code converts it in that format. Converted data leaves through getData, which hands it to the
 * callback registered in PicCommand.
 */
package com.pribetia.picsdk.main;

import android.app.Activity;

import com.pribetia.picsdk.command.ChooseFileCommand;
import com.pribetia.picsdk.command.ChoosePicCommand;
import com.pribetia.picsdk.command.ChooseVideoCommand;
import com.pribetia.picsdk.command.DownloadFileCommand;
import com.pribetia.picsdk.command.EditPhotoCommand;
import com.pribetia.picsdk.command.SweepCodeCommand;
import com.pribetia.picsdk.command.TakePhotoCommand;

import java.util.Map;

public class ActionCommon implements ActionInterface {

    /**
     * Set by initActivity and read only when a command is first created, so it must be set before
     * the first request.
     */
    private Activity context;
    private ChoosePicCommand choosePhotoCommon;
    private TakePhotoCommand takePhotoCommand;
    private EditPhotoCommand editPhotoCommand;
    private ChooseVideoCommand chooseVideoCommand;
    private SweepCodeCommand sweepCodeCommon;
    private ChooseFileCommand chooseFileCommand;
    private DownloadFileCommand downloadFileCommand;
    /**
     * Only the choose, take, edit, video and file methods overwrite this value; sweepCode and
     * downloadFile leave the previous one in place, and later setData calls still read it.
     */
    private int outputType = PicCommand.BYTEARRAY_TYPE;// 输出类型，默认是 byte[] 类型

    /**
     * Holder-class idiom: the instance is created when getInstance first loads this nested class.
     */
    private static class ActionCommonHolder {
        public static ActionCommon actionCommon = new ActionCommon();
    }

    public static ActionCommon getInstance() {
        return ActionCommonHolder.actionCommon;
    }

    public void initActivity(Activity context) {
        this.context = context;
    }

    /**
     * 选择图片
     *
     * @param inputType 输出类型
     * @param maxNum    用户选择数量的限制
     */
    @Override
    public void choosePhoto(int inputType, int maxNum) {
        // Negative limits become 9; zero is passed on unchanged.
        if (maxNum < 0) {
            maxNum = 9;
        }
        if (choosePhotoCommon == null) {
            choosePhotoCommon = new ChoosePicCommand(context, this);
        }
        // Stored before the call, so a result that arrives later is converted in this format.
        outputType = inputType;
        choosePhotoCommon.choosePhoto(inputType, maxNum);
    }

    /**
     * 拍照
     *
     * @param outputType 输出类型
     */
    @Override
    public void takePhoto(int outputType) {
        if (takePhotoCommand == null) {
            takePhotoCommand = new TakePhotoCommand(context, this);
        }
        this.outputType = outputType;
        takePhotoCommand.takePhoto(outputType);
    }

    /**
     * 涂鸦
     *
     * @param outputType 输出类型
     */
    @Override
    public void editPic(int outputType) {
        if (editPhotoCommand == null) {
            editPhotoCommand = new EditPhotoCommand(context, this);
        }
        this.outputType = outputType;
        editPhotoCommand.editPhoto(outputType);
    }

    @Override
    public void chooseVideo(int outputType) {
        if (chooseVideoCommand == null) {
            chooseVideoCommand = new ChooseVideoCommand(context, this);
        }
        this.outputType = outputType;
        chooseVideoCommand.chooseVideo(outputType);
    }

    @Override
    public void sweepCode() {
        if (sweepCodeCommon == null) {
            sweepCodeCommon = new SweepCodeCommand(context, this);
        }
        sweepCodeCommon.sweepCode();
    }

    public void chooseFile(int outputType, String[] types) {
        if (chooseFileCommand == null) {
            chooseFileCommand = new ChooseFileCommand(context, this);
        }
        this.outputType = outputType;
        chooseFileCommand.chooseFile(outputType, types);
    }

    public void downloadFile(int outputType, Map downloadMap) {
        if (downloadFileCommand == null) {
            downloadFileCommand = new DownloadFileCommand(context, this);
        }
        // outputType is passed straight through and is not stored in the shared field.
        downloadFileCommand.downloadFile(outputType, downloadMap);
    }

    /**
     * Single exit for results: forwards the value unchanged, null included, to PicCommand, whose
     * callback must already be registered.
     */
    @Override
    public Object getData(Object picData) {
        PicCommand.getInstance().setHandleData(picData);
        return picData;
    }

    @Override
    public void setData(int actionType, Object data) {
        // Null results entering here stop at once, so no callback fires for them.
        if (data == null) {
            return;
        }
        // Each case drops the result if its command was never created, and otherwise converts it
        // using the stored outputType. Scan and download results are forwarded raw. Unknown action
        // codes are ignored.
        switch (actionType) {
            case PicCommand.TAKE_PIC_ACTION:    //拍照
                if (takePhotoCommand == null) {
                    return;
                }
                takePhotoCommand.setData(data, outputType);
                break;
            case PicCommand.EDIT_PIC_ACTION:     //涂鸦
                if (editPhotoCommand == null) {
                    return;
                }
                editPhotoCommand.setData(data, outputType);
                break;
            case PicCommand.SWEEP_CODE_ACTION:       //二维码扫码
                if (sweepCodeCommon == null) {
                    return;
                }
                getData(data);
                break;
            case PicCommand.CHOOSE_PIC_ACTION:   //选择图片
                if (choosePhotoCommon == null) {
                    return;
                }
                choosePhotoCommon.setData(data, outputType);
                break;
            case PicCommand.CHOOSE_FILE_ACTION:
                if (chooseFileCommand == null) {
                    return;
                }
                chooseFileCommand.setData(data, outputType);
                break;
            case PicCommand.CHOOSE_VIDEO_ACTION:
                if (chooseVideoCommand != null) {
                    chooseVideoCommand.setData(data, outputType);
                }
                break;
            case PicCommand.DOWNLOAD_FILE_ACTION:
                getInstance().getData(data);
                break;
        }
    }

}
