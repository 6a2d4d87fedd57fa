/*
 * A power menu adapter that fills the platform's one-line list row with the item's string and
 * centres it.
 */
package app.popup.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skydoves.powermenu.MenuBaseAdapter;

/**
 * Power menu adapter that shows each item as one centred line of text.
 */
public class TitleMenuAdapter extends MenuBaseAdapter<String> {

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; only its gravity and text are set again.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        TextView title = view.findViewById(android.R.id.text1);
        title.setGravity(Gravity.CENTER);
        title.setText((String) getItem(index));
        return super.getView(index, view, viewGroup);
    }
}
