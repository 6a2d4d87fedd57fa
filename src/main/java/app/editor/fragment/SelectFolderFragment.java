/*
 * Lets the user pick a save folder from a tree of external storage folders. initViews first calls
 * loadFolders, which fills the parallel folderPaths and folderNames lists from the storage root.
 * loadChildNodes then turns those lists into tree nodes under one node labelled with the used and
 * total space of the first storage path, so it must run after loadFolders. Tapping a node, using
 * the default button or creating a folder through CreateFolderDialog sets selectedPath.
 * confirmSelection saves selectedPath under "local_save_file", broadcasts it with action
 * "action_choose_folder" and pops this screen off the back stack.
 */
package app.editor.fragment;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.editor.config.AppConstants;
import app.dialog.CreateFolderDialog;
import app.editor.holder.FolderNodeBinder;
import app.listener.AudioListListener;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import app.editor.util.Logger;
import app.editor.util.Preferences;
import app.editor.util.StorageUtils;
import app.editor.util.ViewUtils;
import app.editor.util.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SelectFolderFragment
    extends BaseFragment
    implements TreeNode.TreeNodeClickListener, AudioListListener, View.OnClickListener {

  /**
   * Assigned in initViews but not read by the code here.
   */
  String filePathKey;
  String rootPath;
  /**
   * Path chosen by the user, always stored with a trailing "/"; null until a choice is made, and
   * readers then fall back to AppConstants.DEFAULT_SAVE_DIR + "/".
   */
  String selectedPath;
  /**
   * folderPaths and folderNames are parallel lists: index i of each describes the same top-level
   * folder. Both are only appended to, so a second loadFolders call would duplicate entries.
   */
  List<String> folderPaths = new ArrayList<>();
  List<String> childPaths = new ArrayList<>();
  List<String> folderNames = new ArrayList<>();
  List<String> childNames = new ArrayList<>();
  /**
   * When this is null, Arrays.sort falls back to File's natural order, which compares pathnames.
   */
  Comparator<? super File> fileComparator;
  private AndroidTreeView treeView;
  private TextView showPathView;
  private TextView selectButton, previewFolderView;
  private TextView defaultPathButton;
  private CreateFolderDialog createFolderDialog;
  private static final String FOLDER_NAME_HINT = "Very long name for folder";

  TreeNode rootNode;

  private void bindViews() {

    showPathView = (TextView) findView(R.id.tv_show);
    selectButton = (TextView) findView(R.id.tv_select);
    defaultPathButton = (TextView) findView(R.id.tv_default);

    previewFolderView = (TextView) findView(R.id.tv_preview_folder);

    showPathView.setText("[" + AppConstants.DEFAULT_SAVE_DIR + ": " + getString(R.string.show_preview_folder) + "]");

    defaultPathButton.setOnClickListener(this);
    selectButton.setOnClickListener(this);

    ViewUtils.applyStyle(showPathView);
  }

  private class FolderAdapter extends ArrayAdapter<String> {
    /**
     * getItemId returns the position itself, so each row's id equals its index in the list.
     */
    public FolderAdapter(Context context, List<String> folderPaths) {
      super(context, android.R.layout.simple_list_item_1, folderPaths);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }

  public static SelectFolderFragment newInstance() {
    Bundle args = new Bundle();
    SelectFolderFragment fragment = new SelectFolderFragment();
    fragment.setArguments(args);
    return fragment;
  }
  /**
   * listFiles returns null when rootPath is not a readable directory, and nothing is added in that
   * case. Only visible directories that are both readable and writable are kept, in sorted order.
   */
  private void loadFolders(String rootPath) {
    File directory = new File(rootPath);
    File[] files = directory.listFiles();
    if (files != null) {
      Arrays.sort(files, fileComparator);
      for (File file : files) {

        if (file.isHidden()
            || !file.canRead()
            || !file.canWrite()
            || file.isFile()
            || !file.isDirectory()) {

          continue;

        } else {
          folderPaths.add(file.getPath());
          folderNames.add(file.getName());
        }
      }
    }
  }
  /**
   * Returns true so the toolbar reports the menu click as handled.
   */
  private boolean showCreateFolderDialog() {
    // Gives the dialog a starting path when the user has not tapped any node yet.
    if (selectedPath == null) {
      selectedPath = AppConstants.DEFAULT_SAVE_DIR + "/";
    }


    createFolderDialog = new CreateFolderDialog(getContext(), this, "BsVideoEditor", getString(R.string.create_folder), selectedPath);
    createFolderDialog.build();
    createFolderDialog.show();

    return true;
  }

  @Override
  public void onCancel() {
    dismissDialog();
  }

  @Override
  public void onInvalidName() {
    ToastUtils.makeText(getContext(),
        getString(R.string.name_file_can_not_contain_character), ToastUtils.TOAST_ICON, 2).show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.tv_default:
        // Builds a fixed folder under the external storage root; mkdirs creates any missing
        // parents, and its result is not checked before the path is confirmed.
        selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/BsVideoEditor/";

        File dir = new File(selectedPath);
        if(!dir.exists()) {
          dir.mkdirs();
        }

        confirmSelection();
        break;
      case R.id.tv_select:
        confirmSelection();
        break;
    }
  }

  @Override
  public void onEmptyName() {
    ToastUtils.makeText(getContext(),
        getString(R.string.input_name_folder), ToastUtils.TOAST_ICON, 2).show();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_select_folder;
  }

  @Override
  public void setupToolbar() {
    super.setupToolbar();
    getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().inflateMenu(R.menu.menu_add_folder);
    getToolbar().getMenu().findItem(R.id.item_add).setOnMenuItemClickListener(item -> showCreateFolderDialog());

  }

  @Override
  public void initViews() {


    bindViews();

    // containerView is the layout that receives the tree view at the end of this method.
    ViewGroup containerView = (ViewGroup) getView().findViewById(com.karumi.dexter.R.id.container);
    TreeNode root = TreeNode.root();
    filePathKey = "File_Path";
    rootPath = Environment.getExternalStorageDirectory().toString();
    loadFolders(rootPath);
    ArrayList<String> storagePaths = StorageUtils.getStoragePaths(getContext());

    // Assumes getStoragePaths returns at least one entry; get(0) throws on an empty list. Example:
    // 64 GB total and 20 GB free gives 44 GB used, which formatFileSize turns into readable text
    // for the label.
    long totalSpace = StorageUtils.getTotalSpace(storagePaths.get(0));
    long freeSpace = StorageUtils.getFreeSpace(storagePaths.get(0));

    long totalUsed = totalSpace - freeSpace;

    String totalUsedString = Formatter.formatFileSize(getContext(), totalUsed);
    String totalSpaceString = Formatter.formatFileSize(getContext(), totalSpace);
    String storage = getString(R.string.internal_storage) + "(" + totalUsedString + "/" + totalSpaceString + ")";

    rootNode = new TreeNode(
        new FolderNodeBinder.FolderNodeInfo(R.string.ic_phone2,
            storage, rootPath));
    // Fills rootNode before it is attached under the invisible tree root and before the tree view
    // is built, so the tree opens with every loaded node in place.
    loadChildNodes(rootNode);
    root.addChildren(new TreeNode[]{rootNode});
    treeView = new AndroidTreeView(getActivity(), root);
    treeView.setDefaultAnimation(true);
    treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
    treeView.setDefaultViewHolder(FolderNodeBinder.class);
    // Routes node taps to onClick(TreeNode, Object) below.
    treeView.setDefaultNodeClickListener(this);
    View treeViewRoot = treeView.getView();
    containerView.addView(treeViewRoot);

  }

  public void dismissDialog() {
    if (createFolderDialog != null) {
      createFolderDialog.dismiss();
    }
  }

  public void showDialog() {
    if (createFolderDialog != null) {
      createFolderDialog.show();
    }
  }

  public void confirmSelection() {
    // Same fallback as showCreateFolderDialog, so a confirm without any tap still saves a usable
    // path.
    if(selectedPath == null) {
      selectedPath = AppConstants.DEFAULT_SAVE_DIR+"/";
    }

    Preferences.getInstance().put("local_save_file", selectedPath);

    // SettingFragment listens for this action and shows the path from the "path_save_file" extra.
    getContext().sendBroadcast(new Intent("action_choose_folder").putExtra("path_save_file", selectedPath));
    getFragmentManager().popBackStack();

  }
  @Override
  public void onClick(TreeNode treeNode, Object o) {
    // The cast assumes the tapped node was built with a FolderNodeInfo value, as every node made
    // in this class is.
    FolderNodeBinder.FolderNodeInfo des = (FolderNodeBinder.FolderNodeInfo) o;
    // Example: a node whose path is "/storage/emulated/0/DCIM" gives selectedPath
    // "/storage/emulated/0/DCIM/", and the preview shows the same text.
    selectedPath = des.path+"/";
    previewFolderView.setText(des.path+"/");
  }

  @Override
  public void onNameConfirmed(String folderName, String newFolderPath) {

    Logger.log("xxx  " + newFolderPath);
    File folder = new File(newFolderPath);
    if (!folder.exists()) {
      Logger.log("xxx 1111111");
      folder.mkdirs();
    } else {
      Logger.log("xxx 22222222");
    }

    previewFolderView.setText(newFolderPath);
    selectedPath = newFolderPath + "/";
    confirmSelection();
  }


  // Adds each top-level folder with up to two levels of visible, writable subfolders.
  private void loadChildNodes(TreeNode rootNode) {
      // Each top-level node is attached to rootNode only when its own listing is non-null. Each
      // second-level node is attached only when its listing is non-null, even if it has no
      // subfolders. Example: a readable folder holding one empty subfolder yields a top-level node
      // with one childless subnode.
      for (int i = 0; i < folderNames.size(); i++) {
        TreeNode treeNode = new TreeNode(new FolderNodeBinder.FolderNodeInfo(R.string.ic_folder, folderNames.get(i), folderPaths.get(i)));

        List<String> childFolderNames = new ArrayList<>();
        List<String> childFolderPaths = new ArrayList<>();
        File directory = new File(folderPaths.get(i));
        File[] files = directory.listFiles();
        if (files != null) {
          Arrays.sort(files, fileComparator);
          for (File file : files) {
            boolean isFile = file.isFile();
            // Uses the same filter as loadFolders, so only visible, readable and writable
            // directories appear at every level.
            if(file.isHidden() || !file.canRead() || !file.canWrite() || isFile || !file.isDirectory()) {
              //không lưu
              continue;
            } else {
              childFolderPaths.add(file.getPath());
              childFolderNames.add(file.getName());
              TreeNode subFolderNode = new TreeNode(new FolderNodeBinder.FolderNodeInfo(R.string.ic_folder, file.getName(), file.getPath()));
              File subDirectory = new File(file.toString());
              File[] subFiles = subDirectory.listFiles();
              if (subFiles != null) {
                Arrays.sort(subFiles, fileComparator);
                for (File subFile : subFiles) {
                  boolean isSubFile = subFile.isFile();
                  if (subFile.isHidden() || !subFile.canRead() || !subFile.canWrite() || isSubFile || !subFile.isDirectory()) {
                    //không lưu
                    continue;
                  } else {
                    TreeNode childNode = new TreeNode(new FolderNodeBinder.FolderNodeInfo(R.string.ic_folder, subFile.getName(), subFile.getPath()));
                    subFolderNode.addChild(childNode);

                  }
                }
                 treeNode.addChild(subFolderNode);
              }


            }
          }
          rootNode.addChildren(new TreeNode[]{treeNode});
        }
      }
    }
}
