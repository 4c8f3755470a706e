/*
 * Holds one time point of a media item: its millisecond position, a description, an id, and the
 * screen location last assigned by PointSeekBar. Instances can be passed through a Parcel.
 * Equality and hashing use only position, description and id, so changing the location does not
 * change how the object is found in a hash map.
 */
package com.pribetia.pointseekbar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 功能描述：视频的打点信息
 */
public class VideoPointEntity implements Parcelable {

    public VideoPointEntity() {
    }

    /**
     * 在视频当中的时间位置
     */
    private long millisPoint;
    /**
     * 点的描述
     */
    private String pointDes;
    /**
     * 点的唯一标识
     */
    private int pointId;
    /**
     * 点在屏幕中的位置X
     */
    private float locationX;
    /**
     * 点在屏幕中的位置Y
     */
    private float locationY;

    /**
     * Fields are read in the same order that writeToParcel writes them. Changing one side without
     * the other garbles every field read after the change.
     */
    protected VideoPointEntity(Parcel in) {
        millisPoint = in.readLong();
        pointDes = in.readString();
        pointId = in.readInt();
        locationX = in.readFloat();
        locationY = in.readFloat();
    }

    public long getMillisPoint() {
        return millisPoint;
    }

    public void setMillisPoint(long millisPoint) {
        this.millisPoint = millisPoint;
    }

    public String getPointDes() {
        return pointDes;
    }

    public void setPointDes(String pointDes) {
        this.pointDes = pointDes;
    }

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public float getLocationX() {
        return locationX;
    }

    public void setLocationX(float locationX) {
        this.locationX = locationX;
    }

    public float getLocationY() {
        return locationY;
    }

    public void setLocationY(float locationY) {
        this.locationY = locationY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(millisPoint);
        dest.writeString(pointDes);
        dest.writeInt(pointId);
        dest.writeFloat(locationX);
        dest.writeFloat(locationY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<VideoPointEntity> CREATOR = new Parcelable.Creator<VideoPointEntity>() {
        @Override
        public VideoPointEntity createFromParcel(Parcel in) {
            return new VideoPointEntity(in);
        }

        @Override
        public VideoPointEntity[] newArray(int size) {
            return new VideoPointEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoPointEntity that = (VideoPointEntity) o;
        // locationX and locationY are left out, so two points with the same time, id and
        // description are equal wherever they are drawn.
        return millisPoint == that.millisPoint && pointId == that.pointId && Objects.equals(pointDes, that.pointDes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(millisPoint, pointDes, pointId);
    }
}
