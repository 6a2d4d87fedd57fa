/*
 * Sets up settings, an interstitial ad, a main-thread progress handler and a broadcast receiver,
 * then shows the home screen. ConvertService's start and stop broadcasts drive a saving dialog
 * whose cancel button sends the service a stop action. A successful stop replaces the shown screen
 * with the studio on the requested tab. progressHandler is static, so progress messages posted to
 * it reach the dialog of the latest activity created.
 */
package dev.video.studio.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bsoft.core.InterstitialAd;

import add_music_to_video.maker.video.mp3.R;
import app.editor.fragment.HomeFragment;
import app.editor.fragment.StudioFragment;
import app.editor.util.Preferences;
import dev.video.studio.service.ConvertService;

/**
 * The activity Android starts: hosts every screen in R.id.container, shows ConvertService's
 * progress and opens the studio when a save ends.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * message what 1 with an Integer obj sets the dialog's progress; it is replaced each time an
     * activity is created.
     */
    public static Handler progressHandler;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these three actions can arrive, because they are the only ones the filter in
            // onCreate registers.
            switch (intent.getAction()) {
                case "action_convert_started":
                    // A new dialog is built for each start.
                    showProgressDialog();
                    break;
                case "acction_convert_stopped":
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The dialog is dismissed on every stop, whether the save worked or not; the
                    // studio opens only when the success extra is true.
                    if (intent.getBooleanExtra("extra_is_success_create_file", false)) {
                        // The tab is 0 when the extra is missing.
                        openStudio(intent.getIntExtra("extra_open_tab_studio", 0));
                    }
                    break;
                case "action_back_video_editor":
                    getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and every screen, so Preferences.getInstance() is ready for them.
        Preferences.init(this);
        setContentView(R.layout.activity_main);
        interstitialAd = new InterstitialAd(this, getString(R.string.admod_interstitial_id));
        // Progress that arrives before any start broadcast finds no dialog and is dropped.
        progressHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1 && progressDialog != null) {
                progressDialog.setProgress((Integer) msg.obj);
            }
            // Returning true marks every message as handled, including other what codes.
            return true;
        });
        IntentFilter filter = new IntentFilter("action_convert_started");
        filter.addAction("acction_convert_stopped");
        filter.addAction("action_back_video_editor");
        // Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
        // of the activity, even while it is stopped.
        registerReceiver(receiver, filter);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // shown screen itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, HomeFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for this request code is rebroadcast so that a listening screen can go on;
        // other codes go only to super.
        if (requestCode == 323) {
            sendBroadcast(new Intent("allow_request_permission_write_setting"));
        }
    }

    public void showInterstitialAd(boolean showAds) {
        if (showAds) {
            interstitialAd.show();
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.progress_dialog_saving));
        // Back and outside taps cannot close the dialog, so cancelling goes only through the
        // button.
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) ->
                startService(new Intent(this, ConvertService.class).setAction("action_stop_convert")));
        progressDialog.show();
    }

    private void openStudio(int tab) {
        Bundle args = new Bundle();
        // The tab goes to StudioFragment under the open_fragment key.
        args.putInt("open_fragment", tab);
        // Added to the back stack, so back returns from the studio to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, StudioFragment.newInstance(args)).addToBackStack(null).commit();
    }
}
