package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicModel extends AbsModel {

    private boolean selected;

    private long duration;

    private long fileSize;

    private String artist;

    private String album;

    /**
     * fileSize, artist and album start at 0 or null and are only filled through their setters.
     */
    public MusicModel(String title, String path, String name, long duration) {
        super(title, path, name);
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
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
     * The field order differs from GifModel: duration, fileSize, artist, selected, album. It must
     * match writeToParcel exactly, and a new field has to go at the same position in both methods.
     */
    protected MusicModel(Parcel in) {
        super(in);
        this.duration = in.readLong();
        this.fileSize = in.readLong();
        this.artist = in.readString();
        this.selected = in.readByte() != 0;
        this.album = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeLong(this.fileSize);
        dest.writeString(this.artist);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.album);
    }

}
