/*
 * Records a chain of adapter-and-tag segments in the order they are appended, for example from the
 * result of unwrapping a position through nested RecyclerView adapters. append and clear return
 * this same instance, so calls can be chained.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.adapter.UnwrapPositionResult;

import java.util.ArrayList;
import java.util.List;

public class AdapterPath {
    private final List<AdapterPathSegment> mSegments = new ArrayList<>();

    public AdapterPath append(UnwrapPositionResult unwrapResult) {
        return append(unwrapResult.adapter, unwrapResult.tag);
    }

    public AdapterPath append(RecyclerView.Adapter adapter, Object tag) {
        return append(new AdapterPathSegment(adapter, tag));
    }

    public AdapterPath append(AdapterPathSegment segment) {
        mSegments.add(segment);
        return this;
    }

    public AdapterPath clear() {
        mSegments.clear();
        return this;
    }

    public boolean isEmpty() {
        return mSegments.isEmpty();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it change this path.
     */
    public List<AdapterPathSegment> segments() {
        return mSegments;
    }

    /**
     * Returns null when no segment has been appended, or after clear.
     */
    public AdapterPathSegment firstSegment() {
        return (!mSegments.isEmpty()) ? mSegments.get(0) : null;
    }

    /**
     * Also null on an empty path; with a single segment it is the same object as firstSegment.
     */
    public AdapterPathSegment lastSegment() {
        return (!mSegments.isEmpty()) ? mSegments.get(mSegments.size() - 1) : null;
    }
}
