/*
 * Passes null as the item class.
 */
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the multi-selection library (not served here): the base adapter of the selected
 * items. It is the same item-holding adapter as BaseLeftAdapter.
 */
public abstract class BaseRightAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseLeftAdapter<T, VH> {
    public BaseRightAdapter() {
        super(null);
    }
}
