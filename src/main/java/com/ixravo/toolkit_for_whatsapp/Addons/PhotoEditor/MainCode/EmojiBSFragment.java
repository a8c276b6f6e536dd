package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Emoji picker sheet. Unfinished until "Photo editor" (PLAN item 12): the sheet is empty and
 * reports nothing yet.
 */
public class EmojiBSFragment extends BottomSheetDialogFragment {

    public void setEmojiListener(EmojiListener emojiListener) {
    }

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }
}
