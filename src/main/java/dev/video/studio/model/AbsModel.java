/*
 * Holds the id, title and path that the shown media models share, with getters, setters and Parcel
 * support. Subclasses write these three strings first through super.writeToParcel and read them
 * back through the Parcel constructor, so their own fields always follow in the same Parcel.
 */
package dev.video.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsModel implements Parcelable {

    private String id;

    private String title;

    private String path;

    public AbsModel(String id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, title, path here is the order the Parcel constructor reads, and subclass
        // fields are appended right after.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.path);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves id, title and path null until the setters run.
     */
    public AbsModel() {
    }

    /**
     * Reads id, title and path in exactly the order writeToParcel writes them.
     */
    protected AbsModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
