package dev.video.studio.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for the studio lists.
 */
public class LayoutMangager extends LinearLayoutManager {

    public LayoutMangager(Context context) {
        super(context);
    }
}
