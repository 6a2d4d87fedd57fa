/*
 * initViews reads the videos and their total duration from the arguments and shows them in a
 * RecyclerView. An ItemTouchHelper attached to it lets the user drag the SortAudioAdapter rows,
 * and onStartDrag starts those drags. Saving opens ConvertSettingsDialog, for which this fragment
 * acts as both listener and resolution chooser. A confirmed name goes to startMerge, which probes
 * each video in turn with FfmpegRunner and passes the growing list of probes through recursive
 * callbacks. startConvertService then chooses either a stream-copy join or a re-encoding filter
 * graph and starts ConvertService.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConvertSettingsDialog;
import app.editor.util.FileUtils;
import app.editor.util.toast.ToastUtils;
import app.ffmpeg.FfmpegCallback;
import app.ffmpeg.FfmpegRunner;
import app.ffmpeg.exception.FfmpegException;
import app.listener.AudioListListener;
import app.studio.adapter.SortAudioAdapter;
import app.studio.adapter.SwipeDragCallback;

import dev.video.studio.model.VideoModel;
import dev.video.studio.service.ConvertService;

import video.maker.app.listener.VideoListStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Merger screen: the chosen videos ("list_video") in a list the user orders by dragging, saved as
 * one .mp4 in that order through ConvertService.
 */
public class VideoMergerFragment extends BaseFragment implements VideoListStore, AudioListListener,
        SortAudioAdapter.OnStartDragListener, ConvertSettingsDialog.ResolutionChooser {

    /**
     * This is the list that is shown and reordered, and save() replaces it. Its order at the
     * moment of saving is the merge order, and its first element is the size reference.
     */
    private List<VideoModel> videos;
    /**
     * Sum of the videos' durations in ms ("duration_video_merger").
     */
    private long duration;
    /**
     * Kept in a field because onStartDrag needs it to start drags from adapter rows.
     */
    private ItemTouchHelper itemTouchHelper;
    private ConvertSettingsDialog settingsDialog;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public static VideoMergerFragment newInstance(Bundle bundle) {
        VideoMergerFragment fragment = new VideoMergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_merger;
    }

    @Override
    public void initViews() {
        // The same list object goes to the adapter, so the adapter and this field start out
        // sharing one list.
        videos = getArguments().getParcelableArrayList("list_video");
        duration = getArguments().getLong("duration_video_merger");
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_video_merger);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        SortAudioAdapter adapter = new SortAudioAdapter(videos, getContext(), this, this);
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new SwipeDragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        getToolbar().setTitle(getString(R.string.merger));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_save);
        // Only item_save reacts, and returning true consumes every menu click.
        getToolbar().setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.item_save) {
                showSaveDialog();
            }
            return true;
        });
    }

    private void showSaveDialog() {
        // The first video becomes the dialog's model, so an empty list would throw here.
        settingsDialog = new ConvertSettingsDialog(getContext(), this, videos.get(0), this);
        // Every video is scaled to the first one's size, so there is no resolution to choose.
        settingsDialog.getView().findViewById(R.id.view_choose_resolution).setVisibility(View.GONE);
        ((EditText) settingsDialog.getView().findViewById(R.id.edt_file_name))
                .setText("VM_" + simpleDateFormat.format(System.currentTimeMillis()));
        settingsDialog.show();
    }

    @Override
    public void save(List<VideoModel> videos) {
        // The reordered list that arrives here becomes the order that startMerge uses.
        this.videos = videos;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onChooseResolution() {
    }

    @Override
    public void onCancel() {
        if (settingsDialog == null) return;
        settingsDialog.dismiss();
        // Broadcasts close_keyboard so that the soft keyboard opened for the name field can be
        // hidden.
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    @Override
    public void onEmptyName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastUtils.TYPE_INFO, 3).show();
    }

    @Override
    public void onInvalidName() {
        ToastUtils.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtils.TYPE_INFO, 3).show();
    }

    @Override
    public void onNameConfirmed(String name, String path) {
        // When settingsDialog.isSlow() is true, the re-encoding path is used even if all the
        // inputs match.
        startMerge(name, settingsDialog.isSlow());
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    /**
     * Output goes to the chosen folder (or the default one) as name.mp4; an existing file is never
     * overwritten. The videos are probed first, in the order shown now.
     */
    private void startMerge(String name, boolean slow) {
        String savePath = FileUtils.getSaveFolder() + name + ".mp4";
        if (new File(savePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both lists are fresh copies. Drags made during probing cannot change the order, and
        // probes starts empty, so the first call probes index 0.
        probeVideos(getContext().getApplicationContext(), new ArrayList<>(videos), new ArrayList<>(), name, savePath, slow);
    }

    /**
     * "ffmpeg -i file" of each video in turn (its description arrives as failure output); when all
     * are in, the merge command is built.
     */
    private void probeVideos(final Context context, final List<VideoModel> order, final List<String> probes,
                             final String name, final String savePath, final boolean slow) {
        // probes.size() is both the number of probes done and the index of the next video. With
        // three videos, sizes 0, 1 and 2 probe order[0], order[1] and order[2], and size 3 ends
        // the chain.
        if (probes.size() == order.size()) {
            startConvertService(context, order, probes, name, savePath, slow);
            return;
        }
        try {
            FfmpegRunner.getInstance(context).execute(new String[]{"-i", order.get(probes.size()).getPath()}, new FfmpegCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onFailure(String message) {
                    // Each probe appends its output before recursing, so probes[i] always
                    // describes order[i].
                    probes.add(message);
                    probeVideos(context, order, probes, name, savePath, slow);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FfmpegException e) {
            e.printStackTrace();
        }
    }

    private void startConvertService(Context context, List<VideoModel> order, List<String> probes,
                                     String name, String savePath, boolean slow) {
        // sameFormat stays true only if every probe's size, video codec and audio codec equal
        // those of probes[0]. For example, a 320x240 h264/aac clip followed by a 640x480 h264/aac
        // clip makes it false.
        boolean sameFormat = true;
        for (String probe : probes) {
            // A probe with no video size means the file was not read as video, so the whole merge
            // stops with a toast.
            if (FileUtils.getVideoResolution(probe).isEmpty()) {
                ToastUtils.makeText(context, context.getString(R.string.not_support_this_file), ToastUtils.ERROR, 0).show();
                return;
            }
            sameFormat &= FileUtils.getVideoResolution(probe).equals(FileUtils.getVideoResolution(probes.get(0)))
                    && FileUtils.getVideoCodec(probe).equals(FileUtils.getVideoCodec(probes.get(0)))
                    && FileUtils.getAudioCodec(probe).equals(FileUtils.getAudioCodec(probes.get(0)));
        }

        String[] command;
        if (!slow && sameFormat) {
            // Fast: the concat demuxer joins the files as they are, which needs one codec and size.
            File listFile = new File(context.getCacheDir(), "merger_list.txt");
            try (FileWriter writer = new FileWriter(listFile)) {
                for (VideoModel video : order) {
                    // Each line reads file '<path>', and any single quote inside the path is
                    // closed, escaped and reopened: /sd/a'b.mp4 becomes file '/sd/a'\''b.mp4'.
                    writer.write("file '" + video.getPath().replace("'", "'\\''") + "'\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // -safe 0 lets the demuxer accept absolute paths. -c copy joins the files without
            // re-encoding, which is why this path takes only matching inputs.
            command = new String[]{
                    "-f", "concat",
                    "-safe", "0",
                    "-i", listFile.getAbsolutePath(),
                    "-c", "copy",
                    savePath
            };
        } else {
            // Slow (or fast with mixed inputs): every video is fitted into the first one's size (even
            // numbers for the encoder) and joined by the concat filter. A video without sound gets
            // silence of its length, e.g. for 320x240 and a silent second clip of 2000 ms:
            // [0:v]scale=...,pad=...,setsar=1[v0];[1:v]...[v1];anullsrc=...,atrim=duration=2.0[a1];
            // [v0][0:a][v1][a1]concat=n=2:v=1:a=1[v][a]
            String[] size = FileUtils.getVideoResolution(probes.get(0)).substring(2).split("x");
            // Halving and then doubling rounds each side down to an even number: 1279x719 gives
            // 1278:718.
            String scale = Integer.parseInt(size[0]) / 2 * 2 + ":" + Integer.parseInt(size[1]) / 2 * 2;
            List<String> args = new ArrayList<>();
            StringBuilder filter = new StringBuilder();
            StringBuilder inputs = new StringBuilder();
            for (int i = 0; i < order.size(); i++) {
                args.add("-i");
                args.add(order.get(i).getPath());
                // force_original_aspect_ratio=decrease fits each video inside the box, and pad
                // centres it by splitting the spare width and height. setsar=1 gives every segment
                // the same pixel shape, which concat requires.
                filter.append("[").append(i).append(":v]scale=").append(scale)
                        .append(":force_original_aspect_ratio=decrease,pad=").append(scale)
                        .append(":(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
                inputs.append("[v").append(i).append("]");
                // anullsrc produces endless silence, so atrim cuts it to the model's duration in
                // seconds.
                if (FileUtils.getAudioStream(probes.get(i)).isEmpty()) {
                    filter.append("anullsrc=r=44100:cl=stereo,atrim=duration=")
                            .append(Long.parseLong(order.get(i).getDuration()) / 1000.0).append("[a").append(i).append("];");
                    inputs.append("[a").append(i).append("]");
                } else {
                    inputs.append("[").append(i).append(":a]");
                }
            }
            // The labels are listed in input order, alternating video and audio as concat expects
            // for v=1:a=1, and n is the number of videos.
            filter.append(inputs).append("concat=n=").append(order.size()).append(":v=1:a=1[v][a]");
            args.add("-filter_complex");
            args.add(filter.toString());
            // Only the concat outputs are mapped, so none of the input streams are copied into the
            // file as they are.
            args.add("-map");
            args.add("[v]");
            args.add("-map");
            args.add("[a]");
            args.add("-preset");
            args.add("ultrafast");
            args.add(savePath);
            command = args.toArray(new String[0]);
        }

        // The first video stands in as the source path. extra_duration is the summed duration in
        // ms, and the destination duration is the same value in whole seconds: 95500 ms gives 95.
        context.startService(new Intent(context, ConvertService.class)
                .setAction("action_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_video_path", order.get(0).getPath())
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", savePath)
                .putExtra("extra_duration", duration)
                .putExtra("extra_type_convert", ConvertService.TYPE_VIDEO)
                .putExtra("extra_duration_destination_file", (int) (duration / 1000))
        );
    }
}
