package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.graphics.Bitmap;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sticker picker sheet. Unfinished until "Photo editor" (PLAN item 12): the sheet is empty and
 * reports nothing yet.
 */
public class StickerBSFragment extends BottomSheetDialogFragment {

    public void setStickerListener(StickerListener stickerListener) {
    }

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }
}
