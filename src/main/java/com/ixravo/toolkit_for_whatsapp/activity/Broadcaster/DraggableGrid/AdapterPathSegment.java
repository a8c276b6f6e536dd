/*
 * Pairs a RecyclerView adapter with an arbitrary tag in two final fields, forming one step of an
 * AdapterPath.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterPathSegment {
    public final RecyclerView.Adapter adapter;
    public final Object tag;

    public AdapterPathSegment(RecyclerView.Adapter adapter, Object tag) {
        this.adapter = adapter;
        this.tag = tag;
    }
}
