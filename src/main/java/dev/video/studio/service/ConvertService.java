/*
 * Runs an FFmpeg command as a foreground service, driven by intents: a convert action copies the
 * command and output details into fields and hands them to FfmpegRunner, and a stop action cancels
 * it. The runner's callbacks turn FFmpeg progress text into a percent for MainActivity's static
 * handler and the notification, and on success register the output with the media scanner and
 * MediaDbHelper. Fields such as stopped, success, convertType and the durations link the intent
 * handling to those callbacks. onFinish and the start-failure path broadcast whether a file was
 * made, then drop the foreground notification and stop the service.
 */
package dev.video.studio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import add_music_to_video.maker.video.mp3.R;
import app.database.MediaDbHelper;
import app.editor.util.FileUtils;
import app.editor.util.Logger;
import app.editor.util.MediaScanner;
import app.editor.util.toast.ToastUtils;
import app.ffmpeg.FfmpegCallback;
import app.ffmpeg.FfmpegRunner;
import app.ffmpeg.exception.FfmpegException;

import dev.video.studio.activity.MainActivity;

import java.io.File;

/**
 * Service convert video
 */

public class ConvertService extends Service {

    /**
     * Conversion kinds read from the intent; they pick the progress formula, how the result is
     * saved and which tab onFinish reports.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_VIDEO_RESIZE = 2;
    public static final int TYPE_VIDEO_SPEED = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_MUTE = 5;

    /**
     * Defaults to TYPE_VIDEO, as does the intent extra when it is absent.
     */
    private int convertType = TYPE_VIDEO;
    /**
     * Shared by startForeground and every progress update, so each update replaces the one
     * foreground notification.
     */
    private static final int NOTIFICATION_ID = 2232;
    private String channelId = "chanel_id_convert_video";
    private FfmpegRunner converter;
    private String[] command;
    private String outputPath;
    private String sourcePath;
    private String resolution, title;
    private static final String CHANNEL_NAME = "video editor notification";
    private static final String CHANNEL_DESCRIPTION = "video editor ";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    /**
     * destinationDuration is multiplied by 1000 for display while duration is divided by 1000
     * before being compared with parsed progress, so the two are held in different units.
     */
    private int destinationDuration = 0;
    private long duration = 0;   // duration time video original

    /**
     * Both default to 1.0, which makes the speed formulas equal to plain duration; pts scales the
     * total shown and used as the divisor, tempo the limit passed to parseProgressTime.
     */
    private float tempo = 1.0f;
    private float pts = 1.0f;

    /**
     * stopped is set by stopConversion and cleared in onStart, and while it is set onProgress and
     * onSuccess do nothing; success is what onFinish reports.
     */
    private boolean stopped = false;
    private boolean success = false;

    @Override
    public void onCreate() {
        super.onCreate();
        converter = FfmpegRunner.getInstance(getApplicationContext());
        // Goes foreground before any command arrives, so the notification already exists when
        // progress updates start.
        showForegroundNotification();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is refused by returning null.
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.log("xxx desssssssssssssssssssssssssssstroyyyyyyyyyyyy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action is ignored, and in every case the system is asked not to
        // recreate the service after killing it.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "action_convert":
                    // Every run parameter is copied into fields because the callbacks read them
                    // later; missing numeric extras fall back to 0, or 1.0 for tempo and pts.
                    command = intent.getStringArrayExtra("extra_command_execute");
                    convertType = intent.getIntExtra("extra_type_convert", TYPE_VIDEO);
                    sourcePath = intent.getStringExtra("extra_video_path");
                    title = intent.getStringExtra("extra_video_title");
                    outputPath = intent.getStringExtra("extra_new_video_path");
                    resolution = intent.getStringExtra("extra_video_resolution");
                    destinationDuration = intent.getIntExtra("extra_duration_destination_file", 0);
                    duration = intent.getLongExtra("extra_duration", 0);
                    tempo = intent.getFloatExtra("extra_video_tempo", 1.0f);
                    pts = intent.getFloatExtra("extra_video_pts", 1.0f);
                    Logger.log("xxx: " + tempo + "___" + pts);
                    runCommand(command);
                    break;
                // Stopping sets the same flag the callbacks check, so late progress or success
                // events are ignored.
                case "action_stop_convert":
                    stopConversion();
                    break;
            }
        }

        return START_NOT_STICKY;
    }

    private void showForegroundNotification() {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel is created before the
        // builder uses its id, at low importance and without vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel;
                notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT replaces the extras of
        // an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // The export icon is used from Lollipop on, the launcher icon below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setSmallIcon(R.drawable.ic_export);
        else notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(getString(R.string.convert));
        notificationBuilder.setContentText(getString(R.string.progress_dialog_saving));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentIntent(pendingIntent);

        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void stopConversion() {
        stopped = true;
        // Only a running process is stopped, and the partial output file is then deleted so no
        // incomplete result remains.
        if (converter.isRunning()) {
            converter.stop();
        }
        if (outputPath != null) {
            // xoa file tam thoi
            new File(outputPath).delete();
        }
        // onFailure also ends here, so a failed run deletes its output and ends the service too.
        stopForeground(true);
        stopSelf();
    }


    /**
     * Builds elapsed / total (percent%) text; the total is the original duration for resize and
     * mute-like types, destinationDuration for video, GIF and audio, and duration times pts for
     * speed.
     */
    public void updateProgressNotification(String message, int progressVideo) {
        File file = new File(outputPath);
        // No update is posted until FFmpeg has created the output file.
        if (file.exists()) {
            // Parsed progress is multiplied by 1000 before formatDuration, the same scale applied
            // to destinationDuration below.
            int currentDuration = (int) FileUtils.parseProgressTime(message, duration);
            String text;
            if (convertType == TYPE_VIDEO_RESIZE) {
                text = FileUtils.formatDuration(currentDuration * 1000) + " / " + FileUtils.formatDuration(duration) + " (" + progressVideo + "%) ";
            } else if (convertType == TYPE_VIDEO || convertType == TYPE_GIF || convertType == TYPE_AUDIO) {
                text = FileUtils.formatDuration(currentDuration * 1000) + " / " + FileUtils.formatDuration(destinationDuration * 1000) + " (" + progressVideo + "%) ";
            } else if (convertType == TYPE_VIDEO_SPEED) {
                // Example: duration 60000 with pts 0.5 shows a total of formatDuration(30000).
                text = FileUtils.formatDuration(currentDuration * 1000) + " / " + FileUtils.formatDuration((long) (duration * pts)) + " (" + progressVideo + "%) ";
            } else {
                // elapsed time is capped at the original duration
                text = FileUtils.formatDuration((currentDuration * 1000) >= duration ? duration : currentDuration * 1000) + " / " + FileUtils.formatDuration(duration) + " (" + progressVideo + "%) ";
            }
            notificationBuilder.setContentText(text);
            notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Hands the command to FfmpegRunner with callbacks that carry out the rest of the conversion.
     */
    private void runCommand(String[] command) {
        try {
            converter.execute(command, new FfmpegCallback() {
                @Override
                public void onStart() {
                    // Clears any earlier stop so this run's callbacks are not skipped, then tells
                    // listeners the run began.
                    stopped = false;
                    getApplication().sendBroadcast(new Intent("action_convert_started"));     // Loading progress
                }

                @Override
                public void onProgress(String message) {
                    Logger.log("xxx", "progress " + message);
                    // After a stop, progress lines are ignored so nothing is posted while the
                    // service is ending.
                    if (stopped) {
                        return;
                    }
                    double percent = 0;
                    if (convertType == TYPE_VIDEO
                            || convertType == TYPE_AUDIO
                            || convertType == TYPE_GIF) {
                        // Parsed time over destinationDuration; for example 5 of 20 gives 0.25,
                        // shown as 25%.
                        percent = (int) FileUtils.parseProgressTime(message, destinationDuration) / (double) destinationDuration;
                    } else if (convertType == TYPE_VIDEO_SPEED) {
                        // Parsing is bounded by duration*tempo/1000 but divided by
                        // duration*pts/1000 truncated to int; with duration 60000 and pts 0.5 the
                        // divisor is 30, so 15 parsed gives 0.5.
                        double currentDuration = (int) FileUtils.parseProgressTime(message, (long) (duration * tempo / 1000));
                        percent = currentDuration / (int) (duration * pts / 1000);
                        Logger.log("xxx duration :" + currentDuration + "___" + percent + "___" + (long) (duration * pts) / 1000 + "___" + duration + "___" + tempo);
                    } else {
                        if (convertType == TYPE_VIDEO_RESIZE) {
                            // Progress over the original length in seconds; with duration 90000,
                            // 45 parsed gives 0.5.
                            double currentDuration = (int) FileUtils.parseProgressTime(message, duration / 1000);
                            percent = currentDuration / (duration / 1000.0);
                            Logger.log("xxx: " + currentDuration + "___" + percent);
                        } else {
                            // Other types such as TYPE_MUTE use the same ratio as resize, without
                            // logging.
                            percent = (int) FileUtils.parseProgressTime(message, duration / 1000) / (duration / 1000.0);
                        }
                    }

                    // The static handler is created here when MainActivity has not set one;
                    // messages carry what = 1 and the percent as obj.
                    if (MainActivity.progressHandler == null) {
                        MainActivity.progressHandler = new Handler();
                    }
                    int progressVideo = (int) (percent * 100);
                    // Only 2 to 100 reach the UI, so 0, 1 and any overshoot are dropped; a zero
                    // total makes the ratio infinite or NaN, which casts to a value outside this
                    // range.
                    if (progressVideo > 1 && progressVideo <= 100) { // Notification Progress
                        MainActivity.progressHandler.sendMessage(MainActivity.progressHandler.obtainMessage(1, progressVideo));
                        updateProgressNotification(message, progressVideo);
                    }
                    Logger.log("xxx percent: " + percent);
                }

                @Override
                public void onSuccess(String message) {
                    Logger.log("xxx", "Success sss " + message);
                    // A stopped run saves nothing and leaves success unchanged.
                    if (stopped)
                        return;
                    success = true;
                    // Video kinds are saved only when FFmpeg's log has an Output # section;
                    // without one nothing is scanned, stored or toasted, though success stays
                    // true.
                    if (convertType == TYPE_VIDEO || convertType == TYPE_VIDEO_SPEED || convertType == TYPE_VIDEO_RESIZE || convertType == TYPE_MUTE) {
                        String[] outputMsg = message.split("Output #");
                        if (outputMsg.length >= 2) {
                            Logger.log("xxx convert service: " + outputMsg[1]);
                            // xu ly lay thong tin video ket qua
                            String resolution = FileUtils.getVideoResolution(outputMsg[1]);
                            // This local resolution shadows the intent field, so the stored value
                            // comes from FFmpeg's output; empty text leaves data empty and
                            // resolution is stored as it came.
                            String[] data = new String[0];
                            if (!resolution.isEmpty()) {
                                // Drops the first two characters and splits at x, so ', 640x480'
                                // gives 640 and 480.
                                data = resolution.substring(2).split("x");
                            }
                            // Rebuilding through parseInt puts the pair back together as
                            // WIDTHxHEIGHT.
                            if (data.length != 0)
                                resolution = Integer.parseInt(data[0]) + "x" + Integer.parseInt(data[1]);
                            // The file goes to the media scanner before its row is added; video
                            // rows use type 0, the same value onFinish sends as the video tab.
                            MediaScanner.scanVideo(getApplicationContext(), outputPath, title);
                            MediaDbHelper.getInstance(getApplicationContext()).insert(title, outputPath,
                                    FileUtils.getFileDuration(outputPath), String.valueOf(new File(outputPath).length()),
                                    0, resolution, "");
                            ToastUtils.makeText(getApplicationContext(), getString(R.string.save_video_success), ToastUtils.STYLE_DEFAULT, 1).show();            // thong bao save thanh cong
                        }
                    } else if (convertType == TYPE_AUDIO) {
                        // GET INFO FILE AUDIO
                        String audioInfo = FileUtils.getAudioInfo(message);
                        // Takes the second space-separated token; the fallback ', 128 kb/s' splits
                        // into ',', '128' and 'kb/s', giving 128.
                        String bitrate = (audioInfo.equals("") ? ", 128 kb/s" : audioInfo).split(" ")[1];

                        // SCAN FILE AND SAVE TO DATABASE
                        MediaScanner.scanAudio(getApplicationContext(), outputPath, title, null, null);
                        // Audio rows use type 1, no resolution and the parsed bitrate.
                        MediaDbHelper.getInstance(getApplicationContext()).insert(title, outputPath,
                                FileUtils.getFileDuration(outputPath), String.valueOf(new File(outputPath).length()),
                                1, "", bitrate);
                        ToastUtils.makeText(getApplicationContext(), getString(R.string.save_audio_success), ToastUtils.STYLE_DEFAULT, 1).show();            // thong bao save thanh cong
                    } else {
                        // TH convert GIF
                        MediaScanner.scanGif(getApplicationContext(), outputPath, title);
                        // This branch takes TYPE_GIF and any unknown type; GIF rows use type 2, a
                        // duration of 0 and no resolution or bitrate.
                        MediaDbHelper.getInstance(getApplicationContext()).insert(title, outputPath,
                                0L, String.valueOf(new File(outputPath).length()),
                                2, "", "");
                        ToastUtils.makeText(getApplicationContext(), getString(R.string.save_video_success), ToastUtils.STYLE_DEFAULT, 1).show();         // thong bao save thanh cong
                    }
                }

                @Override
                public void onFailure(String message) {
                    // Marks the run failed, then stopConversion deletes the partial output and
                    // ends the service.
                    success = false;
                    Logger.log("xxx faileddddddddddddddddddddddd " + message);
                    // thong bao save that bai
                    ToastUtils.makeText(getApplicationContext(), getString(R.string.can_not_convert), ToastUtils.STYLE_DEFAULT, 3).show();
                    stopConversion();
                }

                @Override
                public void onFinish() {
                    // Maps the type to the tab to open: 0 for video kinds, 1 for audio, 2 for GIF
                    // and anything else.
                    int position = 0;
                    if (convertType == TYPE_VIDEO || convertType == TYPE_VIDEO_RESIZE || convertType == TYPE_VIDEO_SPEED || convertType == TYPE_MUTE) {          // TH convert thanh video
                        position = 0;
                    } else if (convertType == TYPE_AUDIO) {
                        position = 1;           // quay ve tab musics
                    } else {
                        position = 2;           // Quay ve GIF tab
                    }
                    Logger.log("xxx " + convertType + "___" + position);
                    // Receivers get the tab and whether onSuccess recorded a result, then the
                    // notification is dropped and the service ends.
                    getApplication().sendBroadcast(new Intent("acction_convert_stopped").putExtra("extra_open_tab_studio", position).putExtra("extra_is_success_create_file", success));
                    stopForeground(true);
                    stopSelf();
                }
            });
        } catch (FfmpegException e) {
            // A command that can't start ends the run as not created and stops the service.
            e.printStackTrace();
            // This broadcast carries only the failed flag and no tab extra.
            getApplication().sendBroadcast(new Intent("acction_convert_stopped").putExtra("extra_is_success_create_file", false));
            stopForeground(true);
            stopSelf();
        }
    }
}
