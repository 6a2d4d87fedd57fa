/*
 * A persistence hook whose one method receives the whole reordered video list each time.
 */
package video.maker.app.listener;

import dev.video.studio.model.VideoModel;

import java.util.List;

/**
 * Where SortAudioAdapter writes the list in its new order after every move or removal.
 */
public interface VideoListStore {

    void save(List<VideoModel> videos);
}
