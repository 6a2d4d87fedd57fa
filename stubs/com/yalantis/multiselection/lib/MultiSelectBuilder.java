/*
 * build() uses the context, container and both adapters, so they must be set first. With
 * allItemsPercent 40, the two lists get weights 40 and 60 in one horizontal row that fills the
 * container.
 */
package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

/**
 * Stand-in for the multi-selection library (not served here): builds the selection. build() puts two
 * lists side by side in the container, all items (the given percent of the width) and selected
 * items (the rest), and returns the MultiSelect that moves items between them.
 */
public class MultiSelectBuilder<T> {
    private Activity activity;
    private ViewGroup container;
    private float allItemsPercent = 50f;
    private BaseLeftAdapter<T, ?> allAdapter;
    private BaseRightAdapter<T, ?> selectedAdapter;

    public MultiSelectBuilder(Class<T> itemClass) {
    }

    public MultiSelectBuilder<T> withContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The view the two lists are added to. */
    public MultiSelectBuilder<T> mountOn(ViewGroup container) {
        this.container = container;
        return this;
    }

    /** The share of the width, in percent, given to the all-items list. */
    public MultiSelectBuilder<T> withAllItemsPercent(float allItemsPercent) {
        this.allItemsPercent = allItemsPercent;
        return this;
    }

    /** The adapter of all items. */
    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T, ?> adapter) {
        allAdapter = adapter;
        return this;
    }

    /** The adapter of the selected items. */
    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter<T, ?> adapter) {
        selectedAdapter = adapter;
        return this;
    }

    public MultiSelect<T> build() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(list(allAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, allItemsPercent));
        row.addView(list(selectedAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100f - allItemsPercent));
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MultiSelect<>(allAdapter, selectedAdapter);
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
