package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Natural order is by title alone, so two models with the same title compare as equal whatever
 * their other fields hold.
 */
public class VideoModel extends AbsModel implements Comparable<VideoModel> {

    private String duration;

    private String resolution;

    private String date;

    private long size;

    private boolean selected;

    /**
     * Argument order puts duration before path, unlike the parent's (id, title, path).
     */
    public VideoModel(String id, String title, String duration, String path, String resolution, long size, String date) {
        super(id, title, path);
        this.duration = duration;
        this.resolution = resolution;
        this.size = size;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public VideoModel() {
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    /**
     * After the parent's strings it reads duration, resolution, size, selected and date,
     * the order writeToParcel uses.
     */
    protected VideoModel(Parcel in) {
        super(in);
        this.duration = in.readString();
        this.resolution = in.readString();
        this.size = in.readLong();
        this.selected = in.readByte() != 0;
        this.date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.duration);
        dest.writeString(this.resolution);
        dest.writeLong(this.size);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.date);
    }

    @Override
    public int compareTo(@NonNull VideoModel o) {
        // A null title on either side throws NullPointerException.
        return getTitle().compareTo(o.getTitle());
    }
}
