package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

/**
 * Reorder contract for a grid adapter. A drag starts only when onCheckCanStartDrag allows it, and
 * onGetItemDraggableRange may limit the touch area. Each step of the move then reaches onMoveItem,
 * and onItemDragFinished reports whether the sort succeeded. All positions are adapter positions.
 */
public interface DraggableItemAdapter<VH extends RecyclerView.ViewHolder> extends com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<VH> {
    // --- Interface for using the reordering feature --

    /**
     * (required) Checks that the specified position is able to drag.
     *
     * @param holder    The ViewHolder to drag.
     * @param position  The position to check drag-ability
     * @param x         Touched X position on the view holder
     * @param y         Touched Y position on the view holder
     * @return True if the specified item is draggable. False if not draggable.
     */
    boolean onCheckCanStartDrag(VH holder, int position, int x, int y);

    /**
     * (required) Returns an item range to be able to drag.
     * <p>
     * NOTE: Return "null" in order to indicate that the entire item is draggable.
     *
     * @param holder    The ViewHolder to drag.
     * @param position  The position to check drag-ability
     * @return A draggable item range object if the item can be drag. Return null if the entire item can be drag.
     */
    ItemDraggableRange onGetItemDraggableRange(VH holder, int position);

    /**
     * (required) This method is called after the drag-sorting is completed.
     *
     * @param fromPosition  Original item position
     * @param toPosition    Target item position
     * @param sort_successful  Whether the drag operation succeeded
     */
    void onItemDragFinished(int fromPosition, int toPosition, boolean sort_successful);

    /**
     * (required) This method is called after the drag-sorting is started.
     *
     * @param fromPosition  Original item position
     */
    void onItemDragStarted(int fromPosition);

    /**
     * (required) Called when the dragging item entered a droppable area.
     *
     * @param dragPosition The position being dragged.
     * @param dropPosition The position to be dropped.
     * @return True if the target item be able to drop. False if cannot drop.
     */
    boolean onCheckCanDrop(int dragPosition, int dropPosition);

    /**
     * (required) This method is called when requesting start/continue a drag-sorting.
     *
     * @param fromPosition Original item position
     * @param toPosition   Target item position
     */
    void onMoveItem(int fromPosition, int toPosition);
}
