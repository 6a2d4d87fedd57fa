/*
 * initViews reads the path, the model and the silent flag from the arguments, fills the speed
 * spinner and points the player at the file without starting it. The toolbar's save item pauses
 * playback and opens RenameFileDialog with a time-stamped name. This fragment is that dialog's
 * listener: onNameConfirmed starts the conversion, and the other callbacks dismiss the dialog or
 * warn the user. startConvertService builds the ffmpeg argument list and sends it to
 * ConvertService in an intent, together with the speed values and the source duration.
 */
package app.editor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import add_music_to_video.maker.video.mp3.R;
import app.dialog.RenameFileDialog;
import app.editor.util.FileUtils;
import app.editor.util.toast.ToastUtils;
import app.listener.AudioListListener;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import dev.video.studio.model.VideoModel;
import dev.video.studio.service.ConvertService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Speed screen: previews the video and saves it at the chosen speed through ConvertService.
 * The video's timestamps are scaled by pts (1 / speed) and, unless the video is silent, its sound
 * is played at tempo (speed).
 */
public class AudioTrimFragment extends BaseFragment implements AudioListListener {

    /**
     * Runs parallel to SPEEDS. The spinner shows these labels and its selected position indexes
     * SPEEDS, so both arrays must keep the same length and order.
     */
    private static final String[] SPEED_LABELS = {"0.25x", "0.5x", "0.75x", "1.5x", "2x"};
    private static final float[] SPEEDS = {0.25f, 0.5f, 0.75f, 1.5f, 2.0f};

    /**
     * Builds default names: "VS_" followed by the current local time as yyyyMMdd_HHmmss.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private VideoModel videoModel;
    private String videoPath;
    private boolean isSilentVideo;
    private BetterVideoPlayer betterVideoPlayer;
    private Spinner spinnerSpeed;
    private RenameFileDialog saveDialog;

    /**
     * The bundle carries path_video, video_model and extra_is_silent_video.
     */
    public static AudioTrimFragment newInstance(Bundle bundle) {
        AudioTrimFragment fragment = new AudioTrimFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    public void initViews() {
        // Arguments must come from newInstance; if getArguments() returned null, this line would
        // throw.
        videoModel = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");
        isSilentVideo = getArguments().getBoolean("extra_is_silent_video");

        spinnerSpeed = (Spinner) findView(R.id.spinner_speed);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, SPEED_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSpeed.setAdapter(adapter);

        betterVideoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        betterVideoPlayer.setAutoPlay(false);
        betterVideoPlayer.setSource(Uri.fromFile(new File(videoPath)));
        betterVideoPlayer.setWindow(getActivity().getWindow());
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The menu is cleared before menu_save is inflated, so a second run of setupToolbar does
        // not add a second save item.
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.speed));
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        getToolbar().inflateMenu(R.menu.menu_save);
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> {
            betterVideoPlayer.pause();
            String name = "VS_" + simpleDateFormat.format(System.currentTimeMillis());
            saveDialog = new RenameFileDialog(getContext(), this, name, getString(R.string.save));
            saveDialog.build();
            return true;
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback pauses when the screen leaves view. The null check covers a stop that happens
        // before initViews has assigned the player.
        if (betterVideoPlayer != null && betterVideoPlayer.isPlaying()) {
            betterVideoPlayer.pause();
        }
    }

    private void startConvertService(String name) {
        // The video is re-encoded, so the output is always MP4.
        String savePath = FileUtils.getSaveFolder() + name + ".mp4";
        // An existing file is never overwritten: the user gets a toast and has to confirm another
        // name.
        if (new File(savePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // 2x gives setpts=0.5*PTS and atempo=2.0. atempo takes 0.5 to 2.0, so 0.25x chains two
        // filters: atempo=0.5,atempo=0.5.
        float tempo = SPEEDS[spinnerSpeed.getSelectedItemPosition()];
        // pts is the inverse of the speed. For example, 0.75x gives about 1.3333334, which
        // stretches the timestamps so the video runs slower, while 2x gives 0.5.
        float pts = 1 / tempo;
        String[] command;
        // A silent video has no audio stream for an audio filter to act on, so the command leaves
        // the audio filter out.
        if (isSilentVideo) {
            command = new String[]{
                    "-i", videoPath,
                    "-filter:v", "setpts=" + pts + "*PTS",
                    "-preset", "ultrafast",
                    savePath
            };
        } else {
            // Among SPEEDS, only 0.25 is below 0.5. Every other speed gives a single filter, for
            // example "atempo=1.5".
            String atempo = tempo < 0.5f ? "atempo=0.5,atempo=" + (tempo / 0.5f) : "atempo=" + tempo;
            command = new String[]{
                    "-i", videoPath,
                    "-filter:v", "setpts=" + pts + "*PTS",
                    "-filter:a", atempo,
                    "-preset", "ultrafast",
                    savePath
            };
        }

        // The service gets the finished command, the source path, the title, the target path and
        // the speed values. The duration is parsed from the model's string, so a value that is not
        // numeric throws NumberFormatException before the service starts.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_video_path", videoPath)
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", savePath)
                .putExtra("extra_duration", Long.parseLong(videoModel.getDuration()))
                .putExtra("extra_type_convert", ConvertService.TYPE_VIDEO_SPEED)
                .putExtra("extra_video_tempo", tempo)
                .putExtra("extra_video_pts", pts)
        );
    }

    @Override
    public void onNameConfirmed(String name, String path) {
        startConvertService(name);
    }

    @Override
    public void onCancel() {
        // saveDialog is set only by the save item, so a cancel before that does nothing.
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    @Override
    public void onEmptyName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastUtils.TYPE_INFO, 3).show();
    }

    @Override
    public void onInvalidName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtils.TYPE_INFO, 3).show();
    }
}
