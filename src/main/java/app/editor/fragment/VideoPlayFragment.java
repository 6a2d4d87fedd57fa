package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.bsoft.core.t;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.a_2;

import dev.video.studio.model.VideoModel;

import java.io.File;

/**
 * Full-screen player for the VideoModel passed under "video_model". It starts playing as soon as
 * the source is set.
 */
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

        // Clears full screen and sets SOFT_INPUT_ADJUST_RESIZE for the screen shown next.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        t.b();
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
        this.getToolbar().setTitle(this.videoModel.getPath());
    }

    @Override
    public void initViews() {

        this.getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.videoModel = this.getArguments().getParcelable("video_model");

        // getName is used as the file path, while getPath supplies the toolbar title.
        Uri uri = Uri.fromFile(new File(this.videoModel.getName()));

        this.videoPlayer = (BetterVideoPlayer) this.findView(R.id.bvp);
        this.videoPlayer.setAutoPlay(true);
        this.videoPlayer.setSource(uri);
        this.videoPlayer.setHideControlsOnPlay(true);
        this.videoPlayer.a(getActivity().getWindow());
        this.videoPlayer.setCallback(new a_2() {
            @Override
            public void a(boolean toolbarVisible) {
            }

            @Override
            public void f(BetterVideoPlayer player) {
            }

            @Override
            public void a(BetterVideoPlayer player) {
            }

            @Override
            public void d(BetterVideoPlayer player) {
            }

            @Override
            public void a(BetterVideoPlayer player, boolean isBooting) {
            }

            @Override
            public void c(BetterVideoPlayer player) {
            }

            @Override
            public void b(BetterVideoPlayer player) {
            }

            @Override
            public void a(BetterVideoPlayer player, Exception e) {
            }

            @Override
            public void a(int percent) {
            }

            @Override
            public void a(int seekTime, BetterVideoPlayer player) {
            }

            @Override
            public void e(BetterVideoPlayer player) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }
}
