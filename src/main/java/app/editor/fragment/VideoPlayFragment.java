/*
 * Plays one video file full screen with BetterVideoPlayer, using a VideoModel passed under
 * "video_model". initViews sets the full-screen flag, builds a file Uri from the model's path and
 * starts the player with autoplay. setupToolbar titles the toolbar from the same model, onStop
 * pauses the player, and onDestroy restores the window and calls CoreActions.onPlayerClosed. The
 * player callbacks are all empty, so player events do not change this fragment.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.bsoft.core.CoreActions;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.BetterVideoCallback;

import dev.video.studio.model.VideoModel;

import java.io.File;

public class VideoPlayFragment extends BaseFragment {

    private VideoModel videoModel;
    private BetterVideoPlayer videoPlayer;

    public VideoPlayFragment() {
    }

    public static VideoPlayFragment newInstance(Bundle args) {

        VideoPlayFragment fragment = new VideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {

        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On leaving, the soft-input mode is set to ADJUST_RESIZE, whatever mode was in place
        // before this fragment opened.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CoreActions.onPlayerClosed();
        super.onDestroy();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Pauses whenever the fragment stops. videoPlayer is assigned in initViews.
        this.videoPlayer.pause();
    }

    @Override
    public void setupToolbar() {

        super.setupToolbar();
        this.getToolbar().getMenu().clear();
        this.getToolbar().setNavigationIcon(R.drawable.ic_back);
        this.getToolbar().setNavigationOnClickListener(v -> this.getFragmentManager().popBackStack());
        // videoModel is assigned in initViews, so that must run before this line.
        this.getToolbar().setTitle(this.videoModel.getTitle());
    }

    @Override
    public void initViews() {

        this.getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Requires arguments that hold a VideoModel under this key; without one, the Uri line
        // below throws.
        this.videoModel = this.getArguments().getParcelable("video_model");

        // Uri.fromFile turns the local path into a file Uri for the player.
        Uri uri = Uri.fromFile(new File(this.videoModel.getPath()));

        this.videoPlayer = (BetterVideoPlayer) this.findView(R.id.bvp);
        // With autoplay on, playback starts as soon as the player has prepared the source, with no
        // tap needed.
        this.videoPlayer.setAutoPlay(true);
        this.videoPlayer.setSource(uri);
        this.videoPlayer.setHideControlsOnPlay(true);
        this.videoPlayer.setWindow(getActivity().getWindow());
        this.videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onPlayStateChanged(boolean playing) {
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
            }

            @Override
            public void onStopped(BetterVideoPlayer player) {
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean controlsVisible) {
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
            }

            @Override
            public void onBuffering(int percent) {
            }

            @Override
            public void onPositionChanged(int position, BetterVideoPlayer player) {
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }
}
