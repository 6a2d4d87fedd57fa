/*
 * Shows the settings screen: the current save path plus rows that open the folder chooser, an
 * about dialog, a feedback email and the store rating page. initViews binds the views, registers
 * chooseFolderReceiver and then shows the path saved under "local_save_file". That preference and
 * the "action_choose_folder" broadcast both come from SelectFolderFragment.confirmSelection, so a
 * confirmed folder updates pathView right away. onDestroy unregisters the receiver.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.editor.util.Logger;
import app.editor.util.Preferences;

public class SettingFragment
    extends BaseFragment {

  private TextView pathView;
  /**
   * Writes to pathView, so it relies on bindViews having run; initViews registers it only after
   * binding.
   */
  private BroadcastReceiver chooseFolderReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (intent == null || intent.getAction() == null) {
        return;
      }

      String action = intent.getAction();
      switch (action) {

        case "action_choose_folder":
          Logger.log("xxx    " + intent.getStringExtra("path_save_file"));
          pathView.setText(intent.getStringExtra("path_save_file"));
          break;

      }

    }

  };

  public static SettingFragment newInstance() {

    Bundle args = new Bundle();
    SettingFragment fragment = new SettingFragment();
    fragment.setArguments(args);
    return fragment;

  }

  @Override
  public void onDestroy() {

    // unregisterReceiver throws IllegalArgumentException if the receiver was never registered, for
    // example when initViews did not run.
    try {
      getContext().unregisterReceiver(chooseFolderReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();

  }

  @Override
  public void setupToolbar() {

    super.setupToolbar();
    getToolbar().getMenu().clear();
    getToolbar().setTitle(getString(R.string.setting));
    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());

  }

  @Override
  protected int getLayoutId() {

    return R.layout.fragment_setting;

  }

  @Override
  public void initViews() {

    // bindViews must come first, since loadSavePath writes to pathView.
    bindViews();
    registerFolderReceiver();
    loadSavePath();

  }

  private void loadSavePath() {

    // A missing preference returns the default, which TextUtils.isEmpty treats as unset, so the
    // screen then shows the BsVideoEditor folder under external storage, the same path
    // SelectFolderFragment's default button uses.
    String path = Preferences.getInstance().get("local_save_file", String.class, "");
    if (TextUtils.isEmpty(path)) {

      pathView.setText(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BsVideoEditor/");

    } else {

      pathView.setText(path);

    }

  }

  private void registerFolderReceiver() {

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_choose_folder");
    getContext().registerReceiver(chooseFolderReceiver, intentFilter);

  }

  private void openFolderChooser() {

    // Opens the chooser in this fragment's container; its broadcast reaches chooseFolderReceiver
    // while this fragment is still alive.
    openFragment(SelectFolderFragment.newInstance(), containerId);

  }

  private void showAboutDialog() {

    // The catch also covers the NameNotFoundException that getPackageInfo may throw. The dialog is
    // shown before the version text is set.
    try {

      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      View layoutAbout = getLayoutInflater().inflate(R.layout.dialog_about, null);
      builder.setView(layoutAbout);

      AlertDialog dialog = builder.create();
      dialog.show();

      View okButton = layoutAbout.findViewById(R.id.tv_ok);
      okButton.setOnClickListener(v -> dialog.dismiss());

      TextView versionName = (TextView) layoutAbout.findViewById(R.id.tv_version);
      versionName.setText(getString(R.string.version) + ": "
          + getActivity().getPackageManager().getPackageInfo(getActivity()
          .getPackageName(), 0).versionName);

    } catch (Exception e) {

      e.printStackTrace();

    }

  }

  private void sendFeedback() {

    // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject combines the
    // app name and the feedback label.
    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
    sendIntent.setData(Uri.fromParts("mailto", "support@mail.example", null));
    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
        getString(com.karumi.dexter.R.string.app_name) + ": " + getString(R.string.feedback));

    startActivity(Intent.createChooser(sendIntent, getString(R.string.feedback)));

  }

  private void rateApp() {

    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
    // opens it as a separate task.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY|
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    try {

      getContext().startActivity(intent);

    } catch (ActivityNotFoundException e) {

      // Reached when no installed app handles the market: scheme, so the store page opens in a
      // browser instead.
      getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri
          .parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));

    }

  }

  private void bindViews() {

    pathView = (TextView) findView(R.id.tv_show_path);
    findView(R.id.view_path).setOnClickListener(v -> openFolderChooser());
    findView(R.id.view_version).setOnClickListener(v -> showAboutDialog());
    findView(R.id.view_share).setOnClickListener(v -> sendFeedback());
    findView(R.id.view_rate).setOnClickListener(v -> rateApp());

  }

}
