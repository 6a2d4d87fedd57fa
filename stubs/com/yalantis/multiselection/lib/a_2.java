package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.f.c_2;

import java.util.ArrayList;

/**
 * Stand-in for the multi-selection library (not served here): the selection made of two lists,
 * all items and selected items. b(position) moves an item from all to selected, a(position)
 * moves it back; positions outside a list are ignored.
 */
public class a_2<T> {
    private final com.yalantis.multiselection.lib.f.b_2<T, ?> allAdapter;
    private final c_2<T, ?> selectedAdapter;

    a_2(com.yalantis.multiselection.lib.f.b_2<T, ?> allAdapter, c_2<T, ?> selectedAdapter) {
        this.allAdapter = allAdapter;
        this.selectedAdapter = selectedAdapter;
    }

    /** Selects the item at position in the all-items list. */
    public void b(int position) {
        move(allAdapter, selectedAdapter, position);
    }

    /** Deselects the item at position in the selected list. */
    public void a(int position) {
        move(selectedAdapter, allAdapter, position);
    }

    public ArrayList<T> getSelectedItems() {
        ArrayList<T> selected = new ArrayList<>();
        for (int n = 0; n < selectedAdapter.f().d(); n++) {
            selected.add(selectedAdapter.f().a(n));
        }
        return selected;
    }

    private static <T> void move(com.yalantis.multiselection.lib.f.b_2<T, ?> from,
                                 com.yalantis.multiselection.lib.f.b_2<T, ?> to, int position) {
        if (position < 0 || position >= from.getItemCount()) {
            return;
        }
        to.a(from.h(position), false);
    }
}
