package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GifModel extends AbsModel {

    private boolean selected;

    private long duration;

    private String url;

    public GifModel(String title, String path, String name) {
        super(title, path, name);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public GifModel() {
    }

    public static final Parcelable.Creator<GifModel> CREATOR = new Parcelable.Creator<GifModel>() {
        @Override
        public GifModel createFromParcel(Parcel source) {
            return new GifModel(source);
        }

        @Override
        public GifModel[] newArray(int size) {
            return new GifModel[size];
        }
    };

    /**
     * Reads the parent's three strings first, then duration, url and the selected byte, mirroring
     * writeToParcel; reordering either side shifts every later field.
     */
    protected GifModel(Parcel in) {
        super(in);
        this.duration = in.readLong();
        this.url = in.readString();
        this.selected = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags); // in parent in have write 3 attr
        dest.writeLong(this.duration);
        dest.writeString(this.url);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero value.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

}
