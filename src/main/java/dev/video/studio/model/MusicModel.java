package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicModel extends AbsModel {

    private boolean selected;

    private long duration;

    private long fileSize;

    private String date;

    private String bitrate;

    /**
     * fileSize, date and bitrate start at 0 or null and are only filled through their setters.
     */
    public MusicModel(String id, String title, String path, long duration) {
        super(id, title, path);
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MusicModel() {
    }

    public static final Parcelable.Creator<MusicModel> CREATOR = new Parcelable.Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel source) {
            return new MusicModel(source);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    /**
     * The field order differs from GifModel: duration, fileSize, date, selected, bitrate. It must
     * match writeToParcel exactly, and a new field has to go at the same position in both methods.
     */
    protected MusicModel(Parcel in) {
        super(in);
        this.duration = in.readLong();
        this.fileSize = in.readLong();
        this.date = in.readString();
        this.selected = in.readByte() != 0;
        this.bitrate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeLong(this.fileSize);
        dest.writeString(this.date);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.bitrate);
    }

}
