package com.yalantis.multiselection.lib.f;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-selection library (not served here): the base adapter of the list of
 * all items. It holds the items; subclasses make and fill the rows. g(position) is the item,
 * h(position) takes it out, a(item, first) puts one in, f() is the item list.
 */
public abstract class b_2<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Items<T> items = new Items<>();

    public b_2(Class<T> itemClass) {
    }

    /** Replaces all items. */
    public void a(List<T> list) {
        items.list.clear();
        items.list.addAll(list);
        notifyDataSetChanged();
    }

    /** Adds one item, at the top when first is set, else at the end. */
    public void a(T item, boolean first) {
        int position = first ? 0 : items.list.size();
        items.list.add(position, item);
        notifyItemInserted(position);
    }

    public T g(int position) {
        return items.list.get(position);
    }

    /** Removes the item at position and returns it. */
    public T h(int position) {
        T item = items.list.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public Items<T> f() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.list.size();
    }

    /** The adapter's items: d() is the count, a(index) an item. */
    public static class Items<T> {
        final List<T> list = new ArrayList<>();

        public int d() {
            return list.size();
        }

        public T a(int index) {
            return list.get(index);
        }
    }
}
