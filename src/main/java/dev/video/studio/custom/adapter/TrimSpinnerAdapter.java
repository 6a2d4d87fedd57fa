/*
 * An ArrayAdapter subclass that adds no behaviour; each item appears in the given layout as
 * ArrayAdapter renders it.
 */
package dev.video.studio.custom.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter for the save dialog's resolution list ("WIDTHxHEIGHT" entries).
 */
public class TrimSpinnerAdapter<T> extends ArrayAdapter<T> {

    public TrimSpinnerAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
