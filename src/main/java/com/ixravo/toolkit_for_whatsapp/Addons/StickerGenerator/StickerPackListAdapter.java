/*
 * Binds each StickerPack to a recycled row: title, publisher, an add button and a strip of preview
 * ImageViews that is rebuilt on every bind from files under STICKERS_DIRECTORY_PATH plus the pack
 * identifier. When getIsWhitelisted is true the button reads "ADDED" and is disabled; otherwise
 * its click goes to the listener given at construction. setImageRowSpec sets how many previews a
 * row gets and the gap between them, and rebinds every row only when either value changes.
 * setStickerPackList swaps the list without notifying, so a caller must call a notify method after
 * it before rows reflect the new list.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.StickerGenerator;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.R;
import com.ixravo.toolkit_for_whatsapp.Utils.Constants;

import java.io.File;
import java.util.List;

/**
 * The packs, each with up to numColumns sticker previews and an add button that shows when the
 * pack is already in WhatsApp. A tap on a row opens the pack's details.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    private List<StickerPack> stickerPacks;
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    /**
     * Rows show five previews until setImageRowSpec gives the real column count.
     */
    private int maxNumberOfStickersInARow = 5;
    /**
     * Left margin in pixels before every preview except the first; zero until setImageRowSpec is
     * called.
     */
    private int minMarginBetweenImages;

    StickerPackListAdapter(List<StickerPack> stickerPacks, OnAddButtonClickedListener onAddButtonClickedListener) {
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    @NonNull
    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new StickerPackListItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sg_sticker_pack_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackListItemViewHolder viewHolder, int index) {
        StickerPack pack = stickerPacks.get(index);
        viewHolder.titleView.setText(pack.name);
        viewHolder.publisherView.setText(pack.publisher);
        viewHolder.addButton.setText(pack.getIsWhitelisted() ? "ADDED" : "ADD");
        viewHolder.addButton.setEnabled(!pack.getIsWhitelisted());
        // The lambda captures this bind's pack, so a recycled holder always reports the pack it
        // currently shows.
        viewHolder.addButton.setOnClickListener(v -> onAddButtonClickedListener.onAddButtonClicked(pack));
        viewHolder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), StickerPackDetailsActivity.class).putExtra("IDENTIFIER", pack.identifier)));
        // Holders are recycled, so without clearing, the previews of earlier packs would pile up
        // in the row.
        viewHolder.imageRowView.removeAllViews();
        int size = viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // The row holds the smaller of the column count and the sticker count, e.g. with five
        // columns a 3-sticker pack gets 3 previews and an 8-sticker pack gets 5.
        for (int i = 0; i < Math.min(maxNumberOfStickersInARow, pack.stickers.size()); i++) {
            ImageView preview = new ImageView(viewHolder.itemView.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // With a gap of 8 and three previews the margins are 0, 8, 8, so the strip starts
            // flush with the row.
            params.leftMargin = i == 0 ? 0 : minMarginBetweenImages;
            preview.setLayoutParams(params);
            preview.setImageURI(Uri.fromFile(new File(Constants.STICKERS_DIRECTORY_PATH + pack.identifier,
                    pack.stickers.get(i).imageFileName)));
            viewHolder.imageRowView.addView(preview);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return stickerPacks == null ? 0 : stickerPacks.size();
    }

    void setImageRowSpec(int numColumns, int paddingHorizontal) {
        // Repeated calls with the same values skip the full rebind.
        if (numColumns != maxNumberOfStickersInARow || paddingHorizontal != minMarginBetweenImages) {
            maxNumberOfStickersInARow = numColumns;
            minMarginBetweenImages = paddingHorizontal;
            notifyDataSetChanged();
        }
    }

    void setStickerPackList(List<StickerPack> stickerPackList) {
        this.stickerPacks = stickerPackList;
    }

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }
}
