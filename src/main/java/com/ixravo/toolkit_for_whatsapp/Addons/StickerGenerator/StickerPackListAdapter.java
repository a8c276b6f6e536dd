package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Unfinished until "Sticker maker" (PLAN item 13): the list shows no pack yet.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    StickerPackListAdapter(List<StickerPack> stickerPacks, OnAddButtonClickedListener onAddButtonClickedListener) {
    }

    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackListItemViewHolder viewHolder, int index) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    void setImageRowSpec(int numColumns, int paddingHorizontal) {
    }

    void setStickerPackList(List<StickerPack> stickerPackList) {
    }

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }
}
