package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of the pack list. Unfinished until "Sticker maker" (PLAN item 13): the row views are not
 * looked up yet.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {

    View imageRowView;

    StickerPackListItemViewHolder(View itemView) {
        super(itemView);
    }
}
