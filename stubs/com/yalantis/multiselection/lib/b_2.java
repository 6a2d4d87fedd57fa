package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.f.c_2;

/**
 * Stand-in for the multi-selection library (not served here): builds the selection. a() puts two
 * lists side by side in the container, all items (the given percent of the width) and selected
 * items (the rest), and returns the a_2 that moves items between them.
 */
public class b_2<T> {
    private Activity activity;
    private ViewGroup container;
    private float allItemsPercent = 50f;
    private com.yalantis.multiselection.lib.f.b_2<T, ?> allAdapter;
    private c_2<T, ?> selectedAdapter;

    public b_2(Class<T> itemClass) {
    }

    public b_2<T> a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The view the two lists are added to. */
    public b_2<T> a(ViewGroup container) {
        this.container = container;
        return this;
    }

    /** The share of the width, in percent, given to the all-items list. */
    public b_2<T> a(float allItemsPercent) {
        this.allItemsPercent = allItemsPercent;
        return this;
    }

    /** The adapter of all items. */
    public b_2<T> a(com.yalantis.multiselection.lib.f.b_2<T, ?> adapter) {
        allAdapter = adapter;
        return this;
    }

    /** The adapter of the selected items. */
    public b_2<T> a(c_2<T, ?> adapter) {
        selectedAdapter = adapter;
        return this;
    }

    public a_2<T> a() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(list(allAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, allItemsPercent));
        row.addView(list(selectedAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100f - allItemsPercent));
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new a_2<>(allAdapter, selectedAdapter);
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
