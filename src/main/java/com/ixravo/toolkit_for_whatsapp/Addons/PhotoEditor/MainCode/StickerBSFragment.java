/*
 * Shows the STICKERS drawables in a three-column grid built in code, each cell an ImageView. A tap
 * decodes the tapped drawable to a bitmap, hands it to the listener if one is set, and then closes
 * the sheet.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixravo.toolkit_for_whatsapp.R;

/**
 * Sticker picker sheet over the bundled stickers. A tap reports the sticker's picture and closes
 * it.
 */
public class StickerBSFragment extends BottomSheetDialogFragment {

    /**
     * The grid position is the index into this array, both for showing a cell and for handling a
     * tap.
     */
    private static final int[] STICKERS = {R.drawable.pe_sticker_heart, R.drawable.pe_sticker_star, R.drawable.pe_sticker_sun};
    private StickerListener mStickerListener;

    public void setStickerListener(StickerListener stickerListener) {
        mStickerListener = stickerListener;
    }

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return STICKERS.length;
            }

            @Override
            public Object getItem(int position) {
                return STICKERS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one, resetting only its image, so no
                // cell keeps state beyond that image.
                ImageView sticker = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                sticker.setImageResource(STICKERS[position]);
                return sticker;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (mStickerListener != null) {
                // The bitmap is decoded only on tap, so only the picked sticker is ever turned
                // into a bitmap. The decode runs even though the result is discarded when no
                // listener is set.
                mStickerListener.onStickerClick(BitmapFactory.decodeResource(getResources(), STICKERS[position]));
            }
            dismiss();
        });
        return grid;
    }
}
