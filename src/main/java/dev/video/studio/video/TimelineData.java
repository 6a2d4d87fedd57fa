/*
 * Holds the timeline model: one VideoSource and an ordered, mutable list of VideoClip entries.
 * Both types extend TimelineItem, so each carries a public offset. The clip list is created once
 * and returned as the same instance, so callers edit it in place, while getClipArray hands out a
 * separate array of the same clip objects.
 */
package dev.video.studio.video;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class TimelineData {

    private VideoSource source;
    /**
     * Created once and never reassigned, so a reference obtained from getClips stays valid for the
     * life of this object.
     */
    private List<VideoClip> clips = new ArrayList<>();

    /**
     * Common base whose only member is a public, freely writable offset shared by sources and
     * clips.
     */
    public static abstract class TimelineItem {
        public int offset;
    }

    public static class VideoSource extends TimelineItem {
        private String path;

        public VideoSource(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * One clip on the timeline. Index has no setter, so it is fixed at construction, while
     * position, duration, path, title and thumbnail can change later.
     */
    public static class VideoClip extends TimelineItem {
        public String label;
        public float value;
        private String title;
        private int position;
        private long duration;
        private String sourcePath;
        private Bitmap thumbnail;
        /**
         * New clips start unselected; only setSelected changes this.
         */
        private boolean selected = false;
        private int index;

        public VideoClip(int position, long duration, String sourcePath, Bitmap thumbnail, String title, int index) {
            this.position = position;
            this.duration = duration;
            this.sourcePath = sourcePath;
            this.thumbnail = thumbnail;
            this.title = title;
            this.index = index;
        }

        public long getDuration() {
            return duration;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIndex() {
            return index;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public String getTitle() {
            return title;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getPosition() {
            return position;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    public VideoSource getSource() {
        return source;
    }

    /**
     * The array is sized to the list, so toArray fills and returns it. Reordering the array leaves
     * the list alone, but its elements are the same clip objects.
     */
    public VideoClip[] getClipArray() {
        VideoClip[] arr = new VideoClip[clips.size()];
        return clips.toArray(arr);
    }

    /**
     * Returns the live list, not a copy; adding or removing here changes this timeline directly.
     */
    public List<VideoClip> getClips() {
        return clips;
    }

    public void setSource(VideoSource source) {
        this.source = source;
    }
}
