/*
 * Keeps the items in a plain list and sends the matching RecyclerView change notice after each
 * change.
 */
package com.yalantis.multiselection.lib.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-selection library (not served here): the base adapter of the list of
 * all items. It holds the items; subclasses make and fill the rows. getItemAt(position) is the
 * item, removeItemAt(position) takes it out, add(item, first) puts one in, getItems() is the item
 * list.
 */
public abstract class BaseLeftAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Items<T> items = new Items<>();

    public BaseLeftAdapter(Class<T> itemClass) {
    }

    /** Replaces all items. */
    public void addAll(List<T> list) {
        items.list.clear();
        items.list.addAll(list);
        notifyDataSetChanged();
    }

    /** Adds one item, at the top when first is set, else at the end. */
    public void add(T item, boolean first) {
        int position = first ? 0 : items.list.size();
        items.list.add(position, item);
        notifyItemInserted(position);
    }

    public T getItemAt(int position) {
        return items.list.get(position);
    }

    /** Removes the item at position and returns it. */
    public T removeItemAt(int position) {
        T item = items.list.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public Items<T> getItems() {
        return items;
    }

    /**
     * Binds nothing by default, so a subclass must override it to fill the rows.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.list.size();
    }

    /** The adapter's items: size() is the count, get(index) an item. */
    public static class Items<T> {
        final List<T> list = new ArrayList<>();

        public int size() {
            return list.size();
        }

        public T get(int index) {
            return list.get(index);
        }
    }
}
