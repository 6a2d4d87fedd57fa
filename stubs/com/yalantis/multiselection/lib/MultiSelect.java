/*
 * Moves an item in one step and appends it to the end of the other list, with no animation between
 * the lists as in the library.
 */
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;

/**
 * Stand-in for the multi-selection library (not served here): the selection made of two lists,
 * all items and selected items. select(position) moves an item from all to selected,
 * deselect(position) moves it back; positions outside a list are ignored.
 */
public class MultiSelect<T> {
    private final BaseLeftAdapter<T, ?> allAdapter;
    private final BaseRightAdapter<T, ?> selectedAdapter;

    MultiSelect(BaseLeftAdapter<T, ?> allAdapter, BaseRightAdapter<T, ?> selectedAdapter) {
        this.allAdapter = allAdapter;
        this.selectedAdapter = selectedAdapter;
    }

    /** Selects the item at position in the all-items list. */
    public void select(int position) {
        move(allAdapter, selectedAdapter, position);
    }

    /** Deselects the item at position in the selected list. */
    public void deselect(int position) {
        move(selectedAdapter, allAdapter, position);
    }

    public ArrayList<T> getSelectedItems() {
        ArrayList<T> selected = new ArrayList<>();
        for (int n = 0; n < selectedAdapter.getItems().size(); n++) {
            selected.add(selectedAdapter.getItems().get(n));
        }
        return selected;
    }

    private static <T> void move(BaseLeftAdapter<T, ?> from, BaseLeftAdapter<T, ?> to, int position) {
        if (position < 0 || position >= from.getItemCount()) {
            return;
        }
        to.add(from.removeItemAt(position), false);
    }
}
