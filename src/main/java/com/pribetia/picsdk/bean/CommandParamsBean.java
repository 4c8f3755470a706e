/*
 * Carries the parameters of one picker, scanner or download request across an Intent as a
 * Parcelable. Each command class fills only the fields its action needs and puts the bean into a
 * Bundle under getKey(). The receiving side rebuilds it through CREATOR, which reads the fields
 * back in the same order writeToParcel wrote them.
 */
package com.pribetia.picsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandParamsBean implements Parcelable {
    private int outputDateType;//输出方式
    private int actionCode;//行为码
    //选择文件、照片专用参数
    private String[] chooseType;//选择文件的过滤格式
    private int chooseCount;//选择照片张数
    //请求下载文件专用参数
    private String downloadUrl;//文件下载地址
    private String downloadFileName;//文件名

    public int getOutputDateType() {
        return outputDateType;
    }

    public void setOutputDateType(int outputDateType) {
        this.outputDateType = outputDateType;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public String[] getChooseType() {
        return chooseType;
    }

    public void setChooseType(String[] chooseType) {
        this.chooseType = chooseType;
    }

    public int getChooseCount() {
        return chooseCount;
    }

    public void setChooseCount(int chooseCount) {
        this.chooseCount = chooseCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }


    /**
     * Leaves every field at its default, so an unset int reads 0 and an unset array or string
     * reads null after a round trip.
     */
    public CommandParamsBean() {

    }

    /**
     * Read order must match writeToParcel exactly, because a Parcel has no field names; swapping
     * two lines would shift every later value.
     */
    protected CommandParamsBean(Parcel in) {
        outputDateType = in.readInt();
        actionCode = in.readInt();
        // Yields null when a null array was written, so chooseType stays null for actions that
        // never set it.
        chooseType = in.createStringArray();
        chooseCount = in.readInt();
        downloadUrl = in.readString();
        downloadFileName = in.readString();
    }

    public static final Creator<CommandParamsBean> CREATOR = new Creator<CommandParamsBean>() {
        @Override
        public CommandParamsBean createFromParcel(Parcel in) {
            return new CommandParamsBean(in);
        }

        @Override
        public CommandParamsBean[] newArray(int size) {
            return new CommandParamsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(outputDateType);
        dest.writeInt(actionCode);
        dest.writeStringArray(chooseType);
        dest.writeInt(chooseCount);
        dest.writeString(downloadUrl);
        dest.writeString(downloadFileName);
    }

    /**
     * Bundle key the bean is stored under; it is the simple class name, so renaming the class
     * changes the key every reader must look up.
     */
    public  static String getKey(){
        return CommandParamsBean.class.getSimpleName();
    }
}
