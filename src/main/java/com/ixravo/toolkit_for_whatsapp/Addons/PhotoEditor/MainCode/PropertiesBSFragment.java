package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor.MainCode;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Brush colour, opacity and size sheet. Unfinished until "Photo editor" (PLAN item 12): the sheet
 * is empty and reports nothing yet.
 */
public class PropertiesBSFragment extends BottomSheetDialogFragment {

    public void setPropertiesChangeListener(Properties properties) {
    }

    public interface Properties {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }
}
