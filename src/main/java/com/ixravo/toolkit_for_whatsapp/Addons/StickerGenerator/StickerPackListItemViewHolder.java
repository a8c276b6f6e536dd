/*
 * Looks up the four views of sg_sticker_pack_list_item once when the holder is created, so
 * StickerPackListAdapter's bind sets text, state and previews without searching the layout again.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.R;

/**
 * Row of the pack list: name, publisher, the add button and a row of sticker previews.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView publisherView;
    /**
     * Typed as TextView because the adapter only sets its text, enabled state and click listener.
     */
    TextView addButton;
    LinearLayout imageRowView;

    StickerPackListItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
