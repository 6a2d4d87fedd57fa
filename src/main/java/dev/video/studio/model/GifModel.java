/*
 * Extends the shared id, title and path model with a GIF's size, date and selection flag, and
 * parcels them after the parent's strings. CREATOR rebuilds an instance through the Parcel
 * constructor, which reads the fields in the order writeToParcel writes them.
 */
package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GifModel extends AbsModel {

    private boolean selected;

    private long size;

    private String date;

    /**
     * Size stays 0, date null and selected false until their setters run.
     */
    public GifModel(String id, String title, String path) {
        super(id, title, path);
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDate() {
        return date;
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

    public void setDate(String date) {
        this.date = date;
    }

    public GifModel() {
    }

    /**
     * Android's Parcelable lookup uses this static field to rebuild single GifModel objects and
     * arrays of them from a Parcel.
     */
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
     * Reads the parent's three strings first, then size, date and the selected byte, mirroring
     * writeToParcel; reordering either side shifts every later field.
     */
    protected GifModel(Parcel in) {
        super(in);
        this.size = in.readLong();
        this.date = in.readString();
        this.selected = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags); // in parent in have write 3 attr
        dest.writeLong(this.size);
        dest.writeString(this.date);
        // The boolean goes out as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

}
