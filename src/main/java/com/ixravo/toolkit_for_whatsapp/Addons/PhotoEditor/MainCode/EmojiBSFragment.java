/*
 * Builds its emoji grid in code on each onCreateView, with no layout file. A tap passes the tapped
 * emoji string to the listener, if one is set, and then closes the sheet.
 */
package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji picker sheet: the emoticons block of Unicode. A tap reports the emoji and closes it.
 */
public class EmojiBSFragment extends BottomSheetDialogFragment {

    private EmojiListener mEmojiListener;

    public void setEmojiListener(EmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> emojis = new ArrayList<>();
        // The range is inclusive: 0x1F64F - 0x1F600 + 1 = 80 emojis, so six per row gives 14 rows,
        // the last holding 2. Each code point lies above the 16-bit range, so toChars returns a
        // surrogate pair.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emojis.add(new String(Character.toChars(codePoint)));
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (mEmojiListener != null) {
                mEmojiListener.onEmojiClick(emojis.get(position));
            }
            // The sheet is dismissed even when no listener is set.
            dismiss();
        });
        return grid;
    }
}
