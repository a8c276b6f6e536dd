/*
 * Abstract contract with two operations: return an available RecyclerView view holder, and clear
 * whatever refers to a given holder.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemAnimationInfo {
    public abstract RecyclerView.ViewHolder getAvailableViewHolder();
    public abstract void clear(@NonNull RecyclerView.ViewHolder holder);
}
