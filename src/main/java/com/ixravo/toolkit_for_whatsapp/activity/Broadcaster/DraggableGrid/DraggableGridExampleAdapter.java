/*
 * Binds each data provider item to a grid cell and lets the drag-drop manager reorder the cells.
 * Each cell loads the item's image with Glide and picks play-button and caption visibility from
 * the file extension. A click either toggles selection or opens Broadcast_Viewer at that position.
 * Moves go to the provider, and when a drag ends every cell is rebound and the provider of the
 * hosting Broadcaster_ViewFiles is saved. Selection is a list of positions that is shared with the
 * OnGridClickListener.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.DraggableGrid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.App;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcast_Viewer;
import com.ixravo.toolkit_for_whatsapp.activity.Broadcaster.Broadcaster_Slider_Adapter;
import com.ixravo.toolkit_for_whatsapp.activity.CrashReport;

import java.util.ArrayList;

class DraggableGridExampleAdapter
        extends RecyclerView.Adapter<DraggableGridExampleAdapter.MyViewHolder>
        implements DraggableItemAdapter<DraggableGridExampleAdapter.MyViewHolder> {
    private static final String TAG = "MyDraggableItemAdapter";
    /**
     * Holds adapter positions of the selected cells, not item ids. After setSelectedArray it is
     * the caller's own list.
     */
    ArrayList<Integer> mSelectedArray;
    /**
     * Must be a Broadcaster_ViewFiles, because getDataProvider casts it.
     */
    Context mContext;
    private AbstractDataProvider mProvider;
    /**
     * Decides whether onMoveItem shifts the item (moveItem) or exchanges two items (swapItem).
     */
    private int mItemMoveMode = RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT;
    private OnGridClickListener mOnGridClickListener;
    private boolean select = false;

    public DraggableGridExampleAdapter(AbstractDataProvider dataProvider, OnGridClickListener listener, Context context) {
        mProvider = dataProvider;
        mOnGridClickListener = listener;
        mContext = context;
        // Replaces the process-wide default uncaught exception handler each time an adapter is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(mContext));
        // Stable ids taken from the provider's items let the RecyclerView and the drag manager
        // follow a cell while its position changes.
        setHasStableIds(true);
        mSelectedArray = new ArrayList<>();

    }

    public void setItemMoveMode(int itemMoveMode) {
        mItemMoveMode = itemMoveMode;
    }

    @Override
    public long getItemId(int position) {
        return mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.getItem(position).getViewType();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for every view type that getItemViewType reports.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dg_list_grid_item, parent, false);
        return new MyViewHolder(v, mOnGridClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            final AbstractDataProvider.Data item = mProvider.getItem(position);

            // Stays empty when the item is null or the extension lookup throws. An empty value
            // matches none of the lists below, so the cell is treated as a non-media file.
            String fileExt = "";
            if (item != null) {
                Glide.with(holder.mImageView.getContext())
                        .load(item.getImageUri())
                        .placeholder(R.drawable.image_placeholder)
                        .centerCrop()
                        .into(holder.mImageView);
                try {
                    fileExt = Broadcaster_Slider_Adapter.getMimeType(App.getAppContext(), item.getImageUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Video extensions get the play overlay, so "3gp" shows it and "jpg" hides it.
            if (fileExt.equals("mp4") || fileExt.equals("3gp") || fileExt.equals("3gpp") || fileExt.equals("wmv")) {
                holder.mPlayButton.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayButton.setVisibility(View.GONE);
            }

            // Images and videos show only the thumbnail. Any other extension, such as "pdf", also
            // shows the caption with the item's text.
            if (fileExt.equals("mp4") || fileExt.equals("3gp") || fileExt.equals("3gpp") || fileExt.equals("wmv")
                    || fileExt.equals("jpg") || fileExt.equals("jpeg") || fileExt.equals("gif") || fileExt.equals("png") || fileExt.equals("webp")) {
                holder.fileName_layout.setVisibility(View.GONE);
            } else {
                holder.fileName_layout.setVisibility(View.VISIBLE);
                holder.mCaption.setText(item.getText());
            }


            holder.getDragState();
            System.out.println("Hello123" + position);
            // Check select Mode
            if (select) {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                if (mSelectedArray.contains(position)) {
                    holder.selectCheckBox.setChecked(true);
                } else
                    holder.selectCheckBox.setChecked(false);
            } else
                holder.selectCheckBox.setVisibility(View.GONE);

            // The listener captures the position at bind time. Drag start and drag finish call
            // notifyDataSetChanged, which rebinds the cells and refreshes these captured
            // positions.
            holder.mClickListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (select) {
                        if (holder.selectCheckBox.isChecked()) {
                            // Boxing makes this remove(Object), which deletes the value equal to
                            // position. With [5, 2] and position 2 the list becomes [5], whereas
                            // remove(int) would target index 2.
                            mSelectedArray.remove(new Integer(position));
                            holder.selectCheckBox.setChecked(false);
                            // The same list instance is passed on every click, so the listener
                            // also sees later changes to it.
                            holder.onGridClickListener.sendSelectedArray(mSelectedArray);
                        } else {
                            mSelectedArray.add(position);
                            holder.selectCheckBox.setChecked(true);
                            holder.onGridClickListener.sendSelectedArray(mSelectedArray);
                        }
                    } else {
                        // On Click of an Item
                        System.out.println("Clicked : " + position);
                        // The viewer gets the static broadcaster id, the viewer mode and the
                        // position in the provider's current order.
                        Intent intent = new Intent(holder.itemView.getContext(), Broadcast_Viewer.class);
                        intent.putExtra("broadcaster_id", Broadcaster_ViewFiles.BROADCASTER_ID);
                        intent.putExtra("mode", Broadcast_Viewer.MODE_BROADCAST_VIEWER);
                        intent.putExtra("position", position);
                        holder.itemView.getContext().startActivity(intent);

                    }
                }
            });
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, mContext);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Forwards the move to the provider, either as a shift or as an exchange, depending on the
        // mode set through setItemMoveMode.
        if (mItemMoveMode == RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT) {
            mProvider.moveItem(fromPosition, toPosition);
        } else {
            mProvider.swapItem(fromPosition, toPosition);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds all cells so click listeners and checkboxes use the new positions, then saves
        // the order so it survives leaving the screen.
        notifyDataSetChanged();
        try {
            getDataProvider().saveSourceJsonArray();
        } catch (Exception e) {
            CrashReport.convertAndWriteExceptionToCrashReport(e, mContext);
            e.printStackTrace();
        }
    }

    public AbstractDataProvider getDataProvider() {

        // Throws ClassCastException if the adapter was built with any other kind of context.
        final Broadcaster_ViewFiles activity = (Broadcaster_ViewFiles) mContext;
        return activity.getDataProvider();
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSelectedArray(ArrayList<Integer> mSelectedArray) {
        // Keeps the reference instead of copying it, so later clicks change the caller's list
        // directly.
        this.mSelectedArray = mSelectedArray;
    }

    public interface OnGridClickListener {
        void sendSelectedArray(ArrayList<Integer> selectedArray);
    }

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public RelativeLayout mContainer;
        public TextView mCaption;
        public ImageView mImageView, mPlayButton;
        public View mDragHandle;
        public CheckBox selectCheckBox;
        public ArrayList<Integer> selectedArray;
        public RelativeLayout mClickListener;
        OnGridClickListener onGridClickListener;
        RelativeLayout fileName_layout;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public MyViewHolder(View v, OnGridClickListener onGridClickListener) {
            super(v);
            selectedArray = new ArrayList<>();
            mContainer = v.findViewById(R.id.container);
            mCaption = v.findViewById(R.id.caption);
            selectCheckBox = v.findViewById(R.id.select_check_box);
            mImageView = v.findViewById(R.id.grid_image);
            mClickListener = v.findViewById(R.id.clickListener);
            this.onGridClickListener = onGridClickListener;
            mPlayButton = v.findViewById(R.id.play_btn);
            fileName_layout = v.findViewById(R.id.fileName_layout);
        }
    }

}
