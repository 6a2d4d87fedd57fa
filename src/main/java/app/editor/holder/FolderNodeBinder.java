/*
 * TreeNode calls createNodeView for each node and passes the FolderNodeInfo that node holds. The
 * binder inflates item_folder_node and fills its two labels from that value. The path is carried
 * in the value but is not shown.
 */
package app.editor.holder;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

/**
 * One folder row of SelectFolderFragment's tree: its icon (a string resource) and its name.
 */
public class FolderNodeBinder extends TreeNode.BaseNodeViewHolder<FolderNodeBinder.FolderNodeInfo> {

    public FolderNodeBinder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, FolderNodeInfo value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder_node, null, false);
        ((TextView) view.findViewById(R.id.tv_icon)).setText(value.icon);
        ((TextView) view.findViewById(R.id.tv_name)).setText(value.text);
        return view;
    }

    public static class FolderNodeInfo {
        /**
         * A string resource id passed to setText(int), so it must refer to a string resource.
         */
        public int icon;
        public String text;
        public String path;

        public FolderNodeInfo(int icon, String text, String path) {
            this.icon = icon;
            this.text = text;
            this.path = path;
        }
    }
}
