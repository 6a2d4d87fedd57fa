package com.yalantis.multiselection.lib.f;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the multi-selection library (not served here): the base adapter of the selected
 * items. It is the same item-holding adapter as b_2.
 */
public abstract class c_2<T, VH extends RecyclerView.ViewHolder> extends b_2<T, VH> {
    public c_2() {
        super(null);
    }
}
