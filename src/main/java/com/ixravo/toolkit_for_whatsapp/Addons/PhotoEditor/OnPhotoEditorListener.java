package com.ixravo.toolkit_for_whatsapp.Addons.PhotoEditor;

import android.view.View;

/**
 * Callbacks of PhotoEditor about the views it adds, removes, moves and edits.
 */
public interface OnPhotoEditorListener {

    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
