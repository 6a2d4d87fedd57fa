package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsModel implements Parcelable {

    private String title;

    private String path;

    private String name;

    public AbsModel(String title, String path, String name) {
        this.title = title;
        this.path = path;
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Subclasses call this first and then append their own fields, so these three strings must
     * stay first and in this order for every subclass's Parcel constructor to line up.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeString(this.name);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AbsModel() {
    }

    /**
     * Reads title, path and name in exactly the order writeToParcel writes them.
     */
    protected AbsModel(Parcel in) {
        this.title = in.readString();
        this.path = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
