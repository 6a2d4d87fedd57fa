package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Natural order is by path alone, so two models with the same path compare as equal whatever their
 * other fields hold.
 */
public class VideoModel extends AbsModel implements Comparable<VideoModel> {

    private String format;

    private String thumbnail;

    private String resolution;

    private long duration;

    private boolean selected;

    /**
     * Argument order puts format before name, unlike the parent's (title, path, name).
     */
    public VideoModel(String title, String path, String format, String name, String thumbnail, long duration, String resolution) {
        super(title, path, name);
        this.format = format;
        this.thumbnail = thumbnail;
        this.duration = duration;
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getFormat() {
        return format;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getDuration() {
        return duration;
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
     * After the parent's strings it reads format, thumbnail, duration, selected and resolution,
     * the order writeToParcel uses.
     */
    protected VideoModel(Parcel in) {
        super(in);
        this.format = in.readString();
        this.thumbnail = in.readString();
        this.duration = in.readLong();
        this.selected = in.readByte() != 0;
        this.resolution = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.format);
        dest.writeString(this.thumbnail);
        dest.writeLong(this.duration);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.resolution);
    }

    @Override
    public int compareTo(@NonNull VideoModel o) {
        // A null path on either side throws NullPointerException.
        return getPath().compareTo(o.getPath());
    }
}
